package org.zennora.xtokensmp.utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.zennora.xtokensmp.XTokenSMP;

/**
 * Reads the plugin's config.yml and turns the colour codes in its texts into chat colours.
 */
public class ConfigManager {

    private static final Pattern HEX_COLOR = Pattern.compile("&#([A-Fa-f0-9]{6})");

    private final XTokenSMP plugin;
    private FileConfiguration config;

    public ConfigManager(XTokenSMP plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Takes the plugin's current config, so it must run after reloadConfig().
     */
    public void reload() {
        this.config = plugin.getConfig();
    }

    public String getString(String path, String def) {
        return config.getString(path, def);
    }

    public int getInt(String path, int def) {
        return config.getInt(path, def);
    }

    public List<String> getStringList(String path) {
        return config.getStringList(path);
    }

    /**
     * The colourised text of messages.<key>. A missing message shows its path, so it can be found.
     */
    public String getMessage(String key) {
        return colorize(config.getString("messages." + key, "messages." + key));
    }

    /**
     * Turns "&#RRGGBB" into a hex colour and "&" codes such as "&l" into their section-sign form.
     */
    public static String colorize(String text) {
        Matcher matcher = HEX_COLOR.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(ChatColor.of("#" + matcher.group(1)).toString()));
        }
        matcher.appendTail(result);
        return ChatColor.translateAlternateColorCodes('&', result.toString());
    }
}

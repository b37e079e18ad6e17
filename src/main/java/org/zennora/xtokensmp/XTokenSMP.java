/*
 * Serves as the Bukkit plugin entry point that wires every subsystem together. onEnable writes the
 * default config, builds the config, player-data, token, life, ritual and GUI managers, each given
 * this plugin, and then registers the six event listeners and the token command. Those listeners
 * and the command receive this plugin and can reach the managers through the getters. onDisable
 * saves player data and cancels rituals, and reload re-reads the config file for the config
 * manager.
 */
package org.zennora.xtokensmp;

import java.util.Objects;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.zennora.xtokensmp.commands.TokenCommand;
import org.zennora.xtokensmp.commands.TokenTabCompleter;
import org.zennora.xtokensmp.data.PlayerDataManager;
import org.zennora.xtokensmp.gui.GUIManager;
import org.zennora.xtokensmp.life.LifeManager;
import org.zennora.xtokensmp.listeners.GUIListener;
import org.zennora.xtokensmp.listeners.LifeListener;
import org.zennora.xtokensmp.listeners.PlayerListener;
import org.zennora.xtokensmp.listeners.RitualListener;
import org.zennora.xtokensmp.listeners.TokenAbilityListener;
import org.zennora.xtokensmp.listeners.TokenUpgradeListener;
import org.zennora.xtokensmp.ritual.RitualManager;
import org.zennora.xtokensmp.tokens.TokenManager;
import org.zennora.xtokensmp.utils.ConfigManager;

public class XTokenSMP extends JavaPlugin {

    /**
     * Set at the start of onEnable and read through getInstance by code that has no plugin
     * reference, such as GUIManager.isGUIItem; it is null until the plugin is enabled.
     */
    private static XTokenSMP instance;
    private ConfigManager configManager;
    private TokenManager tokenManager;
    private PlayerDataManager playerDataManager;
    private LifeManager lifeManager;
    private RitualManager ritualManager;
    private GUIManager guiManager;

    @Override
    public void onEnable() {
        instance = this;
        
        // Copies the bundled config.yml to the data folder only when none exists there, so the
        // managers built next find a config file on disk.
        saveDefaultConfig();
        
        this.configManager = new ConfigManager(this);
        this.playerDataManager = new PlayerDataManager(this);
        this.tokenManager = new TokenManager(this);
        this.lifeManager = new LifeManager(this);
        this.ritualManager = new RitualManager(this);
        this.guiManager = new GUIManager(this);
        
        // Listeners and the command are registered only after every manager field is assigned, so
        // no handler or command can run while a getter still returns null.
        registerListeners();
        registerCommands();
        
        getLogger().info("xTokenSMPS2 has been enabled!");
        getLogger().info("Author: ExampleDev | Discord: exampledev.user");
    }

    @Override
    public void onDisable() {
        // Each manager is null-checked because onDisable can run after an onEnable that stopped
        // before constructing it.
        if (playerDataManager != null) {
            playerDataManager.saveAllData();
        }
        if (ritualManager != null) {
            ritualManager.cancelAllRituals();
        }
        
        getLogger().info("xTokenSMPS2 has been disabled!");
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new TokenAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new LifeListener(this), this);
        getServer().getPluginManager().registerEvents(new RitualListener(this), this);
        getServer().getPluginManager().registerEvents(new TokenUpgradeListener(this), this);
    }

    private void registerCommands() {
        TokenCommand tokenCommand = new TokenCommand(this);
        TokenTabCompleter tabCompleter = new TokenTabCompleter(this);
        
        // getCommand returns null when the plugin description does not declare "token", so
        // requireNonNull makes enabling fail at once rather than later.
        Objects.requireNonNull(getCommand("token")).setExecutor(tokenCommand);
        Objects.requireNonNull(getCommand("token")).setTabCompleter(tabCompleter);
    }

    public void reload() {
        // reloadConfig replaces the cached configuration from disk before configManager.reload
        // runs, so anything read through getConfig reflects the file's current contents.
        reloadConfig();
        configManager.reload();
    }

    public static XTokenSMP getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public LifeManager getLifeManager() {
        return lifeManager;
    }

    public RitualManager getRitualManager() {
        return ritualManager;
    }

    public GUIManager getGUIManager() {
        return guiManager;
    }
}

package org.zennora.xtokensmp.data;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.tokens.TokenType;

/**
 * Keeps PlayerData in memory while it is used and in playerdata/<uuid>.yml in the data folder, so
 * lives, bans, token levels, form cooldowns and the first-join reward survive a restart.
 */
public class PlayerDataManager {

    private final XTokenSMP plugin;
    private final File dataFolder;
    private final Map<UUID, PlayerData> cache;

    public PlayerDataManager(XTokenSMP plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");
        this.cache = new HashMap<>();
    }

    /**
     * Loads the player's file on first use. A player without a file gets a new PlayerData.
     */
    public PlayerData getPlayerData(UUID uuid) {
        return cache.computeIfAbsent(uuid, this::loadPlayerData);
    }

    private PlayerData loadPlayerData(UUID uuid) {
        PlayerData data = new PlayerData(uuid);
        File file = new File(dataFolder, uuid + ".yml");
        if (!file.exists()) {
            return data;
        }

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        data.setLives(yaml.getInt("lives", 4));
        data.setBanned(yaml.getBoolean("banned"));
        data.setReceivedFirstJoinReward(yaml.getBoolean("received-first-join-reward"));

        ConfigurationSection tokens = yaml.getConfigurationSection("tokens");
        if (tokens != null) {
            for (String name : tokens.getKeys(false)) {
                TokenType type = TokenType.fromString(name);
                if (type != null) {
                    data.addToken(type, tokens.getInt(name, 0));
                }
            }
        }

        ConfigurationSection forms = yaml.getConfigurationSection("form-cooldowns");
        if (forms != null) {
            for (String name : forms.getKeys(false)) {
                TokenType type = TokenType.fromString(name);
                if (type != null) {
                    data.setFormCooldown(type, forms.getLong(name));
                }
            }
        }
        return data;
    }

    public void savePlayerData(UUID uuid) {
        PlayerData data = cache.get(uuid);
        if (data == null) return;

        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("lives", data.getLives());
        yaml.set("banned", data.isBanned());
        yaml.set("received-first-join-reward", data.hasReceivedFirstJoinReward());
        for (Map.Entry<TokenType, Integer> entry : data.getTokenLevels().entrySet()) {
            yaml.set("tokens." + entry.getKey().name(), entry.getValue());
        }
        for (TokenType type : TokenType.values()) {
            // 0 means no form cooldown was ever set, so it is not written.
            if (data.getFormCooldownEnd(type) > 0) {
                yaml.set("form-cooldowns." + type.name(), data.getFormCooldownEnd(type));
            }
        }

        try {
            yaml.save(new File(dataFolder, uuid + ".yml"));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save the data of " + uuid + ": " + e.getMessage());
        }
    }

    public void saveAllData() {
        for (UUID uuid : cache.keySet()) {
            savePlayerData(uuid);
        }
    }

    /**
     * Saves the player's data, then forgets it until the next getPlayerData.
     */
    public void unloadPlayerData(UUID uuid) {
        savePlayerData(uuid);
        cache.remove(uuid);
    }
}

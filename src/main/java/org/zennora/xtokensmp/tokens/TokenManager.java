package org.zennora.xtokensmp.tokens;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.zennora.xtokensmp.XTokenSMP;

/**
 * Gives tokens and keeps the ability cooldowns, by player, token type and ability name.
 */
public class TokenManager {

    private final XTokenSMP plugin;
    // Cooldown end times in epoch milliseconds, keyed by player, then by "<TYPE>:<ability>".
    private final Map<UUID, Map<String, Long>> cooldowns;

    public TokenManager(XTokenSMP plugin) {
        this.plugin = plugin;
        this.cooldowns = new HashMap<>();
    }

    /**
     * Records the level in the player's data and gives the token item, dropped at the player's
     * feet when the inventory is full.
     */
    public void giveToken(Player player, TokenType type, int level) {
        plugin.getPlayerDataManager().getPlayerData(player.getUniqueId()).addToken(type, level);
        plugin.getPlayerDataManager().savePlayerData(player.getUniqueId());

        ItemStack item = new Token(type, level).toItemStack();
        if (player.getInventory().firstEmpty() != -1) {
            player.getInventory().addItem(item);
        } else {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
    }

    public boolean isOnCooldown(Player player, TokenType type, String ability) {
        return getCooldownEnd(player, type, ability) > System.currentTimeMillis();
    }

    /**
     * Whole seconds left, rounded up, so a running cooldown never shows 0.
     */
    public long getRemainingCooldown(Player player, TokenType type, String ability) {
        long millis = getCooldownEnd(player, type, ability) - System.currentTimeMillis();
        return millis > 0 ? (millis + 999) / 1000 : 0;
    }

    public void setCooldown(Player player, TokenType type, String ability, int seconds) {
        cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
            .put(type.name() + ":" + ability, System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * Clears this token type's ability cooldowns only.
     */
    public void resetCooldowns(Player player, TokenType type) {
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        if (playerCooldowns != null) {
            playerCooldowns.keySet().removeIf(key -> key.startsWith(type.name() + ":"));
        }
    }

    /**
     * The cooldown in seconds from tokens.<type>.abilities.<ability>.cooldown.
     */
    public int getCooldownTime(TokenType type, String ability) {
        return plugin.getConfigManager().getInt("tokens." + type.getConfigPath() + ".abilities." + ability + ".cooldown", 0);
    }

    private long getCooldownEnd(Player player, TokenType type, String ability) {
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        return playerCooldowns == null ? 0 : playerCooldowns.getOrDefault(type.name() + ":" + ability, 0L);
    }
}

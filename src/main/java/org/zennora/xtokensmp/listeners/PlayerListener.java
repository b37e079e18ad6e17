/*
 * Handles player join and quit. On join, a player whose stored data is marked banned is kicked
 * before anything else runs. First-time players get their lives set from config. Anyone without
 * the first-join reward gets a token spin. Max health is then set from the held token, and the
 * player is added to any ritual boss bars. On quit, the player's data is unloaded and they are
 * removed from those bars.
 */
package org.zennora.xtokensmp.listeners;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.data.PlayerData;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.utils.ConfigManager;
import org.zennora.xtokensmp.utils.TokenSpinner;

public class PlayerListener implements Listener {
    
    private final XTokenSMP plugin;
    
    public PlayerListener(XTokenSMP plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerData data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        
        // Returning right after the kick means a banned player gets no lives, spin, health change
        // or boss bars.
        if (data.isBanned()) {
            player.kickPlayer(ConfigManager.colorize("&#FF0000You have been banned for losing all lives!"));
            return;
        }
        
        // Lives are seeded only when the server has no record of this player, with 4 as the
        // default if the config key is absent. The data is saved at once so the value is kept.
        if (!player.hasPlayedBefore()) {
            int defaultLives = plugin.getConfigManager().getInt("life.default-lives", 4);
            data.setLives(defaultLives);
            plugin.getPlayerDataManager().savePlayerData(player.getUniqueId());
        }
        
        // This check does not depend on hasPlayedBefore. The flag is set only in the spin
        // callback, so a player who leaves mid-spin gets another spin on their next join.
        if (!data.hasReceivedFirstJoinReward()) {
            playJoinAnimation(player);
        }
        
        updatePlayerHealth(player);
        // Add player to existing boss bars so they can see rituals in progress
        plugin.getRitualManager().getBossBarManager().addPlayerToBossBars(player);
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getPlayerDataManager().unloadPlayerData(player.getUniqueId());
        // Remove player from all boss bars when they quit
        plugin.getRitualManager().getBossBarManager().removePlayerFromBossBars(player);
    }
    
    /**
     * Max health is 20 points plus two per base heart of the main-hand token. For example, a token
     * with 3 base hearts gives 26, and no token resets it to 20. If the player's current health is
     * above the new maximum, it is lowered to match.
     */
    public void updatePlayerHealth(Player player) {
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        Token token = Token.fromItemStack(mainHand);
        
        double baseHealth = 20.0;
        
        if (token != null) {
            int extraHearts = token.getType().getBaseHearts();
            baseHealth = 20.0 + (extraHearts * 2);
        }
        
        AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHealthAttribute != null) {
            maxHealthAttribute.setBaseValue(baseHealth);
            
            if (player.getHealth() > baseHealth) {
                player.setHealth(baseHealth);
            }
        }
    }
    
    /**
     * The callback can fire after the player has left, so the reward, flag and save happen only
     * while they are online and a token was chosen.
     */
    public void playJoinAnimation(Player player) {
        TokenSpinner spinner = new TokenSpinner(plugin, player);
        spinner.startAnimation(selectedToken -> {
            if (selectedToken != null && player.isOnline()) {
                plugin.getTokenManager().giveToken(player, selectedToken, 1);
                
                // Data is fetched again inside the callback rather than captured at join.
                PlayerData data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
                data.setReceivedFirstJoinReward(true);
                plugin.getPlayerDataManager().savePlayerData(player.getUniqueId());
                
                player.sendMessage(ConfigManager.colorize("&#00FF00You received: " + selectedToken.getDisplayName() + " Token!"));
            }
        });
    }
}

/*
 * Ties the life count to gameplay events. A death caused by another player drops one numbered life
 * item and lowers the count, and reaching zero flags, bans and kicks the player. Right-clicking a
 * life item consumes it through LifeManager, and right-clicking a revive card starts a ritual.
 * Crafting turns a grid holding one owner's lives 1 to 4 into that owner's revive card:
 * onPrepareCraft sets the result, and onCraftItem clears those life items when it is taken.
 */
package org.zennora.xtokensmp.listeners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.data.PlayerData;
import org.zennora.xtokensmp.utils.ConfigManager;

public class LifeListener implements Listener {
    
    private final XTokenSMP plugin;
    
    public LifeListener(XTokenSMP plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Player killer = player.getKiller();
        
        PlayerData data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        int currentLives = data.getLives();
        
        // Deaths with no player killer, and self-kills, change nothing.
        if (killer != null && !killer.equals(player)) {
            if (currentLives > 0) {
                // The dropped number counts lives already lost: 4 lives drop life 1, 3 drop life 2
                // and 1 drops life 4. A full set from 1 to 4 therefore comes from one player's
                // four deaths.
                int lifeNumber = 5 - currentLives;
                plugin.getLifeManager().dropLife(player, lifeNumber);
                
                data.removeLives(1);
                plugin.getPlayerDataManager().savePlayerData(player.getUniqueId());
                
                player.sendMessage(ConfigManager.colorize("&#FF0000You lost a life! Remaining: " + data.getLives() + "/4"));
            }
            
            // This also runs when the player already had zero lives before the kill, so a kill at
            // zero repeats the ban.
            if (data.getLives() <= 0) {
                data.setBanned(true);
                plugin.getPlayerDataManager().savePlayerData(player.getUniqueId());
                
                // The name ban, with a null expiry meaning no end date, and the kick happen 20
                // ticks later, while the broadcast goes out at once.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    Bukkit.getBanList(BanList.Type.NAME).addBan(
                        player.getName(),
                        ConfigManager.colorize("&#FF0000You have lost all your lives!"),
                        null,
                        "xTokenSMP"
                    );
                    player.kickPlayer(ConfigManager.colorize("&#FF0000You have been banned for losing all lives!"));
                }, 20L);
                
                Bukkit.broadcastMessage(plugin.getConfigManager().getMessage("player-banned")
                    .replace("%player%", player.getName()));
            }
        }
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Main hand only, since the event also fires once for the off hand.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        
        // Life items are checked first, and consumeLife itself refuses at four lives.
        if (plugin.getLifeManager().isLifeItem(item)) {
            event.setCancelled(true);
            plugin.getLifeManager().consumeLife(player, item);
            return;
        }
        
        if (plugin.getLifeManager().isReviveCard(item)) {
            event.setCancelled(true);
            
            UUID targetUUID = plugin.getLifeManager().getReviveCardOwner(item);
            if (targetUUID == null) {
                player.sendMessage(ConfigManager.colorize("&#FF0000Invalid revive card!"));
                return;
            }
            
            // The card is spent before the ritual starts, whatever startRitual then does.
            item.setAmount(item.getAmount() - 1);
            
            plugin.getRitualManager().startRitual(player, targetUUID, player.getLocation());
        }
    }
    
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory craftingInv = event.getInventory();
        ItemStack[] matrix = craftingInv.getMatrix();
        
        UUID reviveCardOwner = getReviveCardOwnerFromMatrix(matrix);
        
        // Only a matched set sets the result; otherwise the grid's normal result stands. Other
        // items in the grid do not prevent a match.
        if (reviveCardOwner != null) {
            ItemStack reviveCard = plugin.getLifeManager().createReviveCardByUUID(reviveCardOwner);
            craftingInv.setResult(reviveCard);
        }
    }
    
    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        CraftingInventory craftingInv = event.getInventory();
        ItemStack[] matrix = craftingInv.getMatrix();
        
        UUID reviveCardOwner = getReviveCardOwnerFromMatrix(matrix);
        
        if (reviveCardOwner != null) {
            // Every life item of that owner is cleared, duplicates included, while other items
            // stay in the grid.
            for (int i = 0; i < matrix.length; i++) {
                if (matrix[i] != null && plugin.getLifeManager().isLifeItem(matrix[i])) {
                    UUID owner = plugin.getLifeManager().getLifeOwner(matrix[i]);
                    if (owner != null && owner.equals(reviveCardOwner)) {
                        matrix[i] = null;
                    }
                }
            }
            craftingInv.setMatrix(matrix);
            
            player.sendMessage(ConfigManager.colorize("&#00FF00Revive Card created!"));
        }
    }
    
    // Returns the owner whose lives 1 to 4 all lie in the crafting grid, or null
    private UUID getReviveCardOwnerFromMatrix(ItemStack[] matrix) {
        Map<UUID, Set<Integer>> lifeNumbersByOwner = new HashMap<>();
        
        // Duplicate numbers collapse in the set, and items with no stored number add 0, which is
        // never checked.
        for (ItemStack item : matrix) {
            if (item == null || item.getType() == Material.AIR) continue;
            
            if (plugin.getLifeManager().isLifeItem(item)) {
                UUID owner = plugin.getLifeManager().getLifeOwner(item);
                int lifeNumber = plugin.getLifeManager().getLifeNumber(item);
                
                if (owner != null) {
                    lifeNumbersByOwner.computeIfAbsent(owner, k -> new HashSet<>()).add(lifeNumber);
                }
            }
        }
        
        // If two owners both complete a set, which one is returned depends on HashMap iteration
        // order.
        for (Map.Entry<UUID, Set<Integer>> entry : lifeNumbersByOwner.entrySet()) {
            Set<Integer> numbers = entry.getValue();
            if (numbers.contains(1) && numbers.contains(2) && 
                numbers.contains(3) && numbers.contains(4)) {
                return entry.getKey();
            }
        }
        
        return null;
    }
}

/*
 * Locks down the plugin's menu inventories and turns head clicks in the player selector into
 * teleports. Any inventory whose holder is a GUIManager.GUIHolder has all clicks and drags
 * cancelled. A click then goes either to the barrier close button or, in the selector, to a
 * handler that acts on the purpose stored in GUIManager's per-player GUI data. That data is
 * cleared on close unless another plugin menu opened in its place.
 */
package org.zennora.xtokensmp.listeners;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.gui.GUIManager;
import org.zennora.xtokensmp.utils.ConfigManager;

public class GUIListener implements Listener {
    
    private final XTokenSMP plugin;
    
    public GUIListener(XTokenSMP plugin) {
        this.plugin = plugin;
    }
    
    /**
     * HIGHEST priority runs this handler after lower-priority ones, so its cancellation has the
     * last say among them.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        
        // getInventory is the top inventory of the view, so clicks in the player's own inventory
        // are cancelled too while a menu is open.
        if (!(event.getInventory().getHolder() instanceof GUIManager.GUIHolder)) return;
        
        GUIManager.GUIHolder holder = (GUIManager.GUIHolder) event.getInventory().getHolder();
        event.setCancelled(true);
        
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        // Items marked as GUI decoration do nothing, except the barrier, which closes the menu.
        if (GUIManager.isGUIItem(clicked)) {
            if (clicked.getType() == Material.BARRIER) {
                player.closeInventory();
            }
            return;
        }
        
        switch (holder.getType()) {
            case PLAYER_SELECTOR:
                handlePlayerSelectorClick(player, clicked);
                break;
            default:
                break;
        }
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof GUIManager.GUIHolder) {
            // Drags are cancelled separately because they do not raise click events.
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        
        Player player = (Player) event.getPlayer();
        
        if (event.getInventory().getHolder() instanceof GUIManager.GUIHolder) {
            // The check waits one tick. When one menu replaces another, as in the second selector
            // step, the close event for the old menu fires first, and the stored purpose must
            // survive for the new one.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.getOpenInventory().getTopInventory().getHolder() instanceof GUIManager.GUIHolder) {
                    return;
                }
                plugin.getGUIManager().removePlayerGUIData(player.getUniqueId());
            }, 1L);
        }
    }
    
    private void handlePlayerSelectorClick(Player player, ItemStack clicked) {
        if (clicked.getType() != Material.PLAYER_HEAD) return;
        
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) return;
        
        NamespacedKey key = new NamespacedKey(plugin, "player_uuid");
        String uuidStr = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        if (uuidStr == null) return;
        
        // A malformed UUID string would throw IllegalArgumentException here.
        UUID targetUUID = UUID.fromString(uuidStr);
        Player target = Bukkit.getPlayer(targetUUID);
        
        if (target == null) {
            player.sendMessage(ConfigManager.colorize("&#FF0000Player is no longer online!"));
            player.closeInventory();
            return;
        }
        
        GUIManager.GUIData data = plugin.getGUIManager().getPlayerGUIData(player.getUniqueId());
        if (data == null) {
            player.closeInventory();
            return;
        }
        
        String purpose = data.getPurpose();
        
        switch (purpose) {
            case "teleport_self":
                player.teleport(target.getLocation());
                player.sendMessage(ConfigManager.colorize("&#00FF00Teleported to " + target.getName() + "!"));
                player.closeInventory();
                break;
                
            case "teleport_player_a":
                // Picking player A reopens the selector with purpose teleport_player_b and passes
                // A along. The second step reads A back from the GUI data.
                plugin.getGUIManager().openPlayerSelector(player, "teleport_player_b", target);
                break;
                
            case "teleport_player_b":
                Player playerA = data.getSelectedPlayerA();
                // A or the target may have left between the two picks. The menu closes whether or
                // not the teleport happened.
                if (playerA != null && playerA.isOnline() && target.isOnline()) {
                    playerA.teleport(target.getLocation());
                    player.sendMessage(ConfigManager.colorize("&#00FF00Teleported " + playerA.getName() + " to " + target.getName() + "!"));
                }
                player.closeInventory();
                break;
                
            default:
                player.closeInventory();
                break;
        }
    }
}

/*
 * Builds, tags, reads and moves a per-player life count that tops out at four, along with the
 * items that carry lives. A repeating task draws each online player's count on the action bar.
 * Life items and revive cards are stamped with plugin-namespaced persistent-data keys when
 * created, and the is/get methods read the same key names back, so both sides must stay in step.
 * The methods that change a count do so on PlayerData and then call savePlayerData for each player
 * changed.
 */
package org.zennora.xtokensmp.life;

import java.util.Arrays;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.data.PlayerData;
import org.zennora.xtokensmp.utils.ConfigManager;

public class LifeManager {
    
    private final XTokenSMP plugin;
    
    public LifeManager(XTokenSMP plugin) {
        this.plugin = plugin;
        // Scheduling from the constructor starts the refresh as soon as the manager is built, and
        // each instance starts its own timer.
        startActionBarTask();
    }
    
    private void startActionBarTask() {
        // The first run comes after 20 ticks and then repeats every 20 ticks on the main server
        // thread, where the Bukkit player calls inside are allowed.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                updateActionBar(player);
            }
        }, 20L, 20L);
    }
    
    /**
     * Draws four slots, empty symbols on the left and filled ones on the right, and puts them in
     * place of %lives% in the configured format.
     */
    public void updateActionBar(Player player) {
        PlayerData data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        int lives = data.getLives();
        
        ConfigManager config = plugin.getConfigManager();
        String format = config.getString("life.actionbar-format", "                                %lives%");
        String filled = config.getString("life.filled-symbol", "\u3050");
        String empty = config.getString("life.empty-symbol", "\u30f9");
        
        StringBuilder livesDisplay = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Slot i is filled when i >= 4 - lives. With 3 lives the cut is 1, giving empty,
            // filled, filled, filled. Zero or negative lives give four empty slots, and four or
            // more give four filled.
            if (i >= (4 - lives)) {
                livesDisplay.append(filled);
            } else {
                livesDisplay.append(empty);
            }
        }
        
        // colorize runs after the substitution, so colour codes inside the configured symbols are
        // translated as well.
        String message = format.replace("%lives%", livesDisplay.toString());
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
            new TextComponent(ConfigManager.colorize(message)));
    }
    
    public ItemStack createLifeItem(Player owner, int lifeNumber) {
        return createLifeItemByUUID(owner.getUniqueId(), lifeNumber);
    }
    
    /**
     * Name and lore are only for display. The three persistent-data entries are what isLifeItem,
     * getLifeOwner and getLifeNumber recognise. If the item has no meta, it comes back untagged
     * and those checks will not match it.
     */
    public ItemStack createLifeItemByUUID(UUID ownerUUID, int lifeNumber) {
        ConfigManager config = plugin.getConfigManager();
        String materialName = config.getString("life.life-item.material", "ECHO_SHARD");
        Material material;
        try {
            // An unknown material name falls back to ECHO_SHARD instead of failing.
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.ECHO_SHARD;
        }
        
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(ownerUUID);
            // The name lookup works for offline players too, and a name the server has never seen
            // shows as "Unknown".
            String playerName = (offlinePlayer.getName() != null) ? offlinePlayer.getName() : "Unknown";
            
            // %number% becomes "n/4", so life 2 prints as 2/4.
            String name = config.getString("life.life-item.name", 
                "&#9B59B6%player%'s &#FFD700%number% &#9B59B6Life")
                .replace("%player%", playerName)
                .replace("%number%", lifeNumber + "/4");
            
            meta.setDisplayName(ConfigManager.colorize(name));
            meta.setLore(Arrays.asList(
                ConfigManager.colorize("&#FFD700Right-click to consume")
            ));
            
            NamespacedKey typeKey = new NamespacedKey(plugin, "life_item");
            NamespacedKey ownerKey = new NamespacedKey(plugin, "life_owner");
            NamespacedKey numberKey = new NamespacedKey(plugin, "life_number");
            
            // Marker, owner UUID as text and life number are read back under these same key names
            // by the checks below.
            meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BOOLEAN, true);
            meta.getPersistentDataContainer().set(ownerKey, PersistentDataType.STRING, ownerUUID.toString());
            meta.getPersistentDataContainer().set(numberKey, PersistentDataType.INTEGER, lifeNumber);
            
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    public ItemStack createReviveCard(Player deadPlayer) {
        return createReviveCardByUUID(deadPlayer.getUniqueId());
    }
    
    /**
     * Uses the same tagging scheme as life items but with the revive_card and revive_owner keys,
     * so isLifeItem never matches a card.
     */
    public ItemStack createReviveCardByUUID(UUID playerUUID) {
        ConfigManager config = plugin.getConfigManager();
        String materialName = config.getString("life.revive-card.material", "AMETHYST_SHARD");
        Material material;
        try {
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            // An unknown material name falls back to ECHO_SHARD here as well, not to the
            // configured default.
            material = Material.ECHO_SHARD;
        }
        
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerUUID);
            String playerName = (offlinePlayer.getName() != null) ? offlinePlayer.getName() : "Unknown";
            
            String name = config.getString("life.revive-card.name", 
                "&#E74C3C%player%'s &#FFD700Revive Card")
                .replace("%player%", playerName);
            
            meta.setDisplayName(ConfigManager.colorize(name));
            meta.setLore(Arrays.asList(
                ConfigManager.colorize("&#FFD700Right-click to start ritual"),
                ConfigManager.colorize("&#E74C3CProtect the beacon for 15 minutes!")
            ));
            
            NamespacedKey typeKey = new NamespacedKey(plugin, "revive_card");
            NamespacedKey ownerKey = new NamespacedKey(plugin, "revive_owner");
            
            meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BOOLEAN, true);
            meta.getPersistentDataContainer().set(ownerKey, PersistentDataType.STRING, playerUUID.toString());
            
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    public boolean isLifeItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        
        NamespacedKey key = new NamespacedKey(plugin, "life_item");
        // The key being present with the boolean type is enough; the stored value itself is not
        // read.
        return meta.getPersistentDataContainer().has(key, PersistentDataType.BOOLEAN);
    }
    
    public boolean isReviveCard(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        
        NamespacedKey key = new NamespacedKey(plugin, "revive_card");
        return meta.getPersistentDataContainer().has(key, PersistentDataType.BOOLEAN);
    }
    
    public UUID getLifeOwner(ItemStack item) {
        if (!isLifeItem(item)) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        
        NamespacedKey key = new NamespacedKey(plugin, "life_owner");
        String uuidStr = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        // A malformed stored string makes UUID.fromString throw IllegalArgumentException.
        return uuidStr != null ? UUID.fromString(uuidStr) : null;
    }
    
    public UUID getReviveCardOwner(ItemStack item) {
        if (!isReviveCard(item)) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        
        NamespacedKey key = new NamespacedKey(plugin, "revive_owner");
        String uuidStr = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        return uuidStr != null ? UUID.fromString(uuidStr) : null;
    }
    
    /**
     * Returns 0 for anything that is not a tagged life item or has no number stored. 0 is not one
     * of the numbers the revive recipe looks for.
     */
    public int getLifeNumber(ItemStack item) {
        if (!isLifeItem(item)) return 0;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        
        NamespacedKey key = new NamespacedKey(plugin, "life_number");
        Integer number = meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
        return number != null ? number : 0;
    }
    
    /**
     * Only spawns the item at the player's position; lowering the count is left to the caller.
     */
    public void dropLife(Player player, int lifeNumber) {
        ItemStack life = createLifeItem(player, lifeNumber);
        player.getWorld().dropItemNaturally(player.getLocation(), life);
    }
    
    public void consumeLife(Player consumer, ItemStack lifeItem) {
        PlayerData data = plugin.getPlayerDataManager().getPlayerData(consumer.getUniqueId());
        
        // The check comes before any change, so at four lives the item in hand is left untouched.
        if (data.getLives() >= 4) {
            consumer.sendMessage(ConfigManager.colorize("&#FF0000You already have maximum lives!"));
            return;
        }
        
        data.addLives(1);
        plugin.getPlayerDataManager().savePlayerData(consumer.getUniqueId());
        
        // One is taken from the held stack, so a single item empties the slot.
        lifeItem.setAmount(lifeItem.getAmount() - 1);
        
        consumer.sendMessage(ConfigManager.colorize("&#00FF00You consumed a life! Lives: " + data.getLives() + "/4"));
    }
    
    /**
     * Refuses when the player has fewer lives than lifeNumber, but removes exactly one life
     * whatever number is asked for. For example, withdrawing life 3 with 2 lives is refused, and
     * with 3 lives it leaves 2.
     */
    public void withdrawLife(Player player, int lifeNumber) {
        PlayerData data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        
        if (data.getLives() < lifeNumber) {
            player.sendMessage(plugin.getConfigManager().getMessage("not-enough-lives"));
            return;
        }
        
        data.removeLives(1);
        plugin.getPlayerDataManager().savePlayerData(player.getUniqueId());
        
        ItemStack life = createLifeItem(player, lifeNumber);
        // firstEmpty returns -1 when no slot is free, and the item is then dropped at the player's
        // feet.
        if (player.getInventory().firstEmpty() != -1) {
            player.getInventory().addItem(life);
        } else {
            player.getWorld().dropItemNaturally(player.getLocation(), life);
        }
        
        player.sendMessage(plugin.getConfigManager().getMessage("life-withdrawn")
            .replace("%number%", lifeNumber + "/4"));
    }
    
    /**
     * Only the giver's count is checked; the receiver gets the full amount with no limit of four
     * applied here. Both players are saved after both counts change.
     */
    public void giveLife(Player from, Player to, int amount) {
        PlayerData fromData = plugin.getPlayerDataManager().getPlayerData(from.getUniqueId());
        PlayerData toData = plugin.getPlayerDataManager().getPlayerData(to.getUniqueId());
        
        if (fromData.getLives() < amount) {
            from.sendMessage(plugin.getConfigManager().getMessage("not-enough-lives"));
            return;
        }
        
        fromData.removeLives(amount);
        toData.addLives(amount);
        
        plugin.getPlayerDataManager().savePlayerData(from.getUniqueId());
        plugin.getPlayerDataManager().savePlayerData(to.getUniqueId());
        
        from.sendMessage(plugin.getConfigManager().getMessage("life-given")
            .replace("%amount%", String.valueOf(amount))
            .replace("%player%", to.getName()));
        
        to.sendMessage(plugin.getConfigManager().getMessage("life-received")
            .replace("%amount%", String.valueOf(amount))
            .replace("%player%", from.getName()));
    }
}

/*
 * Builds the plugin's chest menus and tracks what each viewer is choosing. Every inventory carries
 * a GUIHolder naming its GUIType, and every item from createGUIItem carries a "gui_item"
 * persistent flag that isGUIItem tests, so other code can tell these menus and items apart from
 * ordinary ones. The player selector also stores a GUIData entry per viewer UUID with its purpose
 * and any earlier pick, read back with getPlayerGUIData and cleared with removePlayerGUIData. The
 * upgrade-recipe view lays out two 3×3 grids from config lists.
 */
package org.zennora.xtokensmp.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.tokens.TokenType;
import org.zennora.xtokensmp.utils.ConfigManager;

public class GUIManager {
    
    private final XTokenSMP plugin;
    /**
     * Keyed by the viewer's UUID; openPlayerSelector replaces any earlier entry and only
     * removePlayerGUIData deletes one.
     */
    private final Map<UUID, GUIData> playerGUIData;
    
    public GUIManager(XTokenSMP plugin) {
        this.plugin = plugin;
        this.playerGUIData = new HashMap<>();
    }
    
    public void openPlayerSelector(Player player, String purpose, Player selectedPlayerA) {
        ConfigManager config = plugin.getConfigManager();
        String title = config.getString("gui.player-selector.title", "§9👤 Select Player 👤");
        // A configured size must be a multiple of 9 no larger than 54 or createInventory throws;
        // the 54 default gives four inner rows for heads.
        int size = config.getInt("gui.player-selector.size", 54);
        
        Inventory inv = Bukkit.createInventory(new GUIHolder(GUIType.PLAYER_SELECTOR), size, title);
        
        fillBorder(inv, Material.BLACK_STAINED_GLASS_PANE);
        
        // Slot 10 is row 1, column 1, the first cell inside the border.
        int slot = 10;
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.equals(player)) continue;
            // Stops past the last row inside the border: at slot 44 of 54, where heads fill rows
            // 1–4, columns 1–7, giving at most 28 players.
            if (slot >= size - 10) break;
            
            ItemStack head = createPlayerHead(online, purpose);
            inv.setItem(slot, head);
            slot++;
            // skip over the right and left border columns
            if ((slot + 1) % 9 == 0) slot += 2;
        }
        
        GUIData data = new GUIData(GUIType.PLAYER_SELECTOR, purpose);
        // Kept with the purpose so that whoever reads this entry back gets both the current
        // purpose and the earlier pick.
        data.setSelectedPlayerA(selectedPlayerA);
        playerGUIData.put(player.getUniqueId(), data);
        
        player.openInventory(inv);
    }
    
    public void openUpgradeRecipeGUI(Player player, TokenType tokenType) {
        ConfigManager config = plugin.getConfigManager();
        String title = config.getString("gui.upgrade-recipe.title", "§6⬆ Upgrade Recipe: %token% ⬆")
                .replace("%token%", tokenType.getDisplayName());
        
        Inventory inv = Bukkit.createInventory(new GUIHolder(GUIType.UPGRADE_RECIPE), 54, title);
        
        fillBorder(inv, Material.GRAY_STAINED_GLASS_PANE);
        
        // The level-2 grid fills columns 1–3 and the level-3 grid columns 5–7 of rows 1–3, leaving
        // column 4 (slots 13, 22, 31) empty between them.
        int[] level2Slots = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        int[] level3Slots = {14, 15, 16, 23, 24, 25, 32, 33, 34};
        
        // Each list entry is one row of comma-separated material names, read from a path built
        // from the token's config path.
        List<String> level2Recipe = config.getStringList("upgrade-recipes." + tokenType.getConfigPath() + ".level-2");
        List<String> level3Recipe = config.getStringList("upgrade-recipes." + tokenType.getConfigPath() + ".level-3");
        
        // The last argument is the level shown on the TOKEN ingredient: level 1 going into the
        // level-2 recipe, level 2 into the level-3 one.
        placeRecipe(inv, level2Slots, level2Recipe, tokenType, 1);
        placeRecipe(inv, level3Slots, level3Recipe, tokenType, 2);
        
        ItemStack level2Label = createGUIItem(Material.LIME_STAINED_GLASS_PANE, ConfigManager.colorize("&#00FF00Level 1 → Level 2"), new ArrayList<>());
        ItemStack level3Label = createGUIItem(Material.GOLD_BLOCK, ConfigManager.colorize("&#FFD700Level 2 → Level 3"), new ArrayList<>());
        // Slots 1 and 7 replace top-border panes above each grid; slot 49 below is the middle of
        // the bottom row.
        inv.setItem(1, level2Label);
        inv.setItem(7, level3Label);
        
        ItemStack closeBtn = createGUIItem(Material.BARRIER, ConfigManager.colorize("&#FF0000Close"), new ArrayList<>());
        inv.setItem(49, closeBtn);
        
        player.openInventory(inv);
    }
    
    /**
     * Flattens the rows into the given slots in reading order, so items from all rows share the
     * nine slots and anything past the ninth is dropped.
     */
    private void placeRecipe(Inventory inv, int[] slots, List<String> recipe, TokenType tokenType, int currentLevel) {
        int slotIndex = 0;
        for (String row : recipe) {
            // The -1 limit keeps trailing empty entries, so "STONE,DIRT," yields three entries
            // instead of two and each takes a slot.
            String[] items = row.split(",", -1);
            for (String itemName : items) {
                if (slotIndex >= slots.length) break;
                
                Material material;
                String displayName = itemName.trim();
                
                // TOKEN is a placeholder for the token item itself, labelled with the level it is
                // upgraded from.
                if (itemName.trim().equals("TOKEN")) {
                    material = tokenType.getMaterial();
                    displayName = tokenType.getDisplayName() + " Level " + currentLevel;
                } else {
                    try {
                        // Names are trimmed and upper-cased before lookup, so " stone" finds
                        // STONE; an unknown name shows as a barrier still labelled with the text
                        // as written.
                        material = Material.valueOf(itemName.trim().toUpperCase());
                    } catch (IllegalArgumentException e) {
                        material = Material.BARRIER;
                    }
                }
                
                ItemStack item = createGUIItem(material, ConfigManager.colorize("&#FFFFFF" + displayName), new ArrayList<>());
                inv.setItem(slots[slotIndex], item);
                slotIndex++;
            }
        }
    }
    
    private ItemStack createPlayerHead(Player targetPlayer, String purpose) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        
        if (meta != null) {
            meta.setOwningPlayer(targetPlayer);
            meta.setDisplayName(ConfigManager.colorize("&#FFFF00" + targetPlayer.getName()));
            meta.setLore(Arrays.asList(ConfigManager.colorize("&#00FF00Click to select")));
            
            // The target's UUID is stored as a string so a click can be resolved to a player
            // without relying on the display name.
            NamespacedKey key = new NamespacedKey(plugin, "player_uuid");
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, targetPlayer.getUniqueId().toString());
            
            head.setItemMeta(meta);
        }
        
        return head;
    }
    
    public ItemStack createGUIItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            
            // The presence of this flag, not its value, is what isGUIItem checks.
            NamespacedKey key = new NamespacedKey(plugin, "gui_item");
            meta.getPersistentDataContainer().set(key, PersistentDataType.BOOLEAN, true);
            
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    public static boolean isGUIItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        
        // Depends on getInstance being set, which happens only once onEnable has run.
        NamespacedKey key = new NamespacedKey(XTokenSMP.getInstance(), "gui_item");
        return meta.getPersistentDataContainer().has(key, PersistentDataType.BOOLEAN);
    }
    
    /**
     * Covers the top row, the bottom row, then the first and last columns of the rows between; for
     * 54 slots that is 0–8, 45–53 and pairs 9/17 through 36/44.
     */
    private void fillBorder(Inventory inv, Material material) {
        ItemStack filler = createGUIItem(material, " ", new ArrayList<>());
        
        int size = inv.getSize();
        
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, filler);
        }
        
        for (int i = size - 9; i < size; i++) {
            inv.setItem(i, filler);
        }
        
        for (int i = 9; i < size - 9; i += 9) {
            inv.setItem(i, filler);
            inv.setItem(i + 8, filler);
        }
    }
    
    public GUIData getPlayerGUIData(UUID uuid) {
        return playerGUIData.get(uuid);
    }
    
    public void removePlayerGUIData(UUID uuid) {
        playerGUIData.remove(uuid);
    }
    
    /**
     * Lets code identify these menus and their type from the inventory's holder rather than from
     * its title.
     */
    public static class GUIHolder implements InventoryHolder {
        private final GUIType type;
        
        public GUIHolder(GUIType type) {
            this.type = type;
        }
        
        public GUIType getType() {
            return type;
        }
        
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
    
    public enum GUIType {
        TOKEN_MENU,
        PLAYER_SELECTOR,
        UPGRADE_RECIPE
    }
    
    /**
     * Selection state for one viewer: the GUI type, the purpose string passed in, and a possibly
     * null previously chosen player.
     */
    public static class GUIData {
        private final GUIType type;
        private final String purpose;
        private Player selectedPlayerA;
        
        public GUIData(GUIType type, String purpose) {
            this.type = type;
            this.purpose = purpose;
        }
        
        public GUIType getType() { return type; }
        public String getPurpose() { return purpose; }
        public Player getSelectedPlayerA() { return selectedPlayerA; }
        public void setSelectedPlayerA(Player player) { this.selectedPlayerA = player; }
    }
}

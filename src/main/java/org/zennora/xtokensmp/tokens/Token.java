/*
 * Models a token item of one type and a level from 1 to 3, and converts it to and from an
 * ItemStack. toItemStack reads material, name and lore overrides from config under tokens.<type>
 * and tags the item with the type name and level in its persistent data. fromItemStack reads those
 * two tags back, and isToken is true only when that returns a token.
 */
package org.zennora.xtokensmp.tokens;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.utils.ConfigManager;

public class Token {
    private final TokenType type;
    private final int level;

    public Token(TokenType type, int level) {
        this.type = type;
        // Clamps the level into 1..3, so 0 becomes 1 and 5 becomes 3.
        this.level = Math.max(1, Math.min(3, level));
    }

    public TokenType getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public ItemStack toItemStack() {
        XTokenSMP plugin = XTokenSMP.getInstance();
        ConfigManager config = plugin.getConfigManager();

        String materialName = config.getString("tokens." + type.getConfigPath() + ".material", type.getMaterial().name());
        Material material;
        try {
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            material = type.getMaterial();
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            String name = config.getString("tokens." + type.getConfigPath() + ".name", type.getDisplayName());
            meta.setDisplayName(ConfigManager.colorize(name + " §7(Level " + level + ")"));

            // Copies the configured lore into a new list so that appending the blank line and the
            // level line does not change the list taken from config.
            List<String> lore = new ArrayList<>(config.getStringList("tokens." + type.getConfigPath() + ".lore"));
            lore.add("");
            lore.add(ConfigManager.colorize("&#FFD700⭐ Level: " + level));
            meta.setLore(lore);

            // These two keys are the only link between toItemStack and fromItemStack; the type is
            // stored by enum name, which fromString matches regardless of case.
            NamespacedKey tokenKey = new NamespacedKey(plugin, "token_type");
            NamespacedKey levelKey = new NamespacedKey(plugin, "token_level");
            meta.getPersistentDataContainer().set(tokenKey, PersistentDataType.STRING, type.name());
            meta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, level);

            item.setItemMeta(meta);
        }

        return item;
    }

    public static Token fromItemStack(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;

        XTokenSMP plugin = XTokenSMP.getInstance();
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;

        NamespacedKey tokenKey = new NamespacedKey(plugin, "token_type");
        NamespacedKey levelKey = new NamespacedKey(plugin, "token_level");

        // Items without the type tag, including ordinary items with meta, are not tokens.
        if (!meta.getPersistentDataContainer().has(tokenKey, PersistentDataType.STRING)) {
            return null;
        }

        String typeName = meta.getPersistentDataContainer().get(tokenKey, PersistentDataType.STRING);
        Integer level = meta.getPersistentDataContainer().get(levelKey, PersistentDataType.INTEGER);

        TokenType type = TokenType.fromString(typeName);
        if (type == null) return null;

        // A missing level tag defaults to 1, and the constructor clamps any out-of-range stored
        // level.
        return new Token(type, level != null ? level : 1);
    }

    public static boolean isToken(ItemStack item) {
        return fromItemStack(item) != null;
    }
}

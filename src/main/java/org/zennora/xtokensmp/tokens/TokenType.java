/*
 * Lists the token kinds, each with a display name, a default item material and a base heart count.
 * Each kind's config section name is its lowercased constant name, so ENDERMAN maps to enderman.
 */
package org.zennora.xtokensmp.tokens;

import org.bukkit.Material;

public enum TokenType {
    BREEZE("Breeze", Material.CYAN_DYE, 12),
    ENDERMAN("Enderman", Material.ORANGE_DYE, 20),
    GHAST("Ghast", Material.PINK_DYE, 16),
    SKELETON("Skeleton", Material.RED_DYE, 8),
    MAGMA("Magma", Material.YELLOW_DYE, 8),
    DOLPHIN("Dolphin", Material.WHITE_DYE, 15),
    CREEPER("Creeper", Material.PURPLE_DYE, 13);

    private final String displayName;
    private final Material material;
    private final int baseHearts;

    TokenType(String displayName, Material material, int baseHearts) {
        this.displayName = displayName;
        this.material = material;
        this.baseHearts = baseHearts;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Material getMaterial() {
        return material;
    }

    public int getBaseHearts() {
        return baseHearts;
    }

    public String getConfigPath() {
        return this.name().toLowerCase();
    }

    /**
     * Accepts either the constant name or the display name, ignoring case, and returns null when
     * neither matches, including for null input.
     */
    public static TokenType fromString(String name) {
        for (TokenType type : values()) {
            if (type.name().equalsIgnoreCase(name) || type.displayName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}

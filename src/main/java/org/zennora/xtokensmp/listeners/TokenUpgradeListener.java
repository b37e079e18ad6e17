/*
 * Lets a 3x3 crafting grid holding a token plus configured ingredients produce the same token one
 * level higher, up to level 3. onPrepareCraft finds the first token in the grid and reads the next
 * level's recipe from the config as three comma-separated rows. It sets the crafting result only
 * when matchesPattern accepts all nine slots. onCraftItem only sends a confirmation message when
 * the taken result is exactly one level above the grid's token of the same type.
 */
package org.zennora.xtokensmp.listeners;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.tokens.TokenType;
import org.zennora.xtokensmp.utils.ConfigManager;

public class TokenUpgradeListener implements Listener {
    
    private final XTokenSMP plugin;
    
    public TokenUpgradeListener(XTokenSMP plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        ItemStack[] matrix = inv.getMatrix();
        
        // Only the nine-slot table grid is handled; the four-slot player grid is ignored.
        if (matrix.length != 9) {
            return;
        }
        
        Token foundToken = null;
        int tokenSlot = -1;
        
        // Scanning stops at the first token in slot order, and its index is what a "TOKEN" pattern
        // entry must equal.
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            if (item != null && Token.isToken(item)) {
                foundToken = Token.fromItemStack(item);
                tokenSlot = i;
                break;
            }
        }
        
        if (foundToken == null) {
            return;
        }
        
        TokenType tokenType = foundToken.getType();
        int currentLevel = foundToken.getLevel();
        
        // Level 3 is the cap, so no recipe is looked up for a level-3 token.
        if (currentLevel >= 3) {
            return;
        }
        
        int targetLevel = currentLevel + 1;
        // For example, a level-1 token whose config path is p reads the list at
        // upgrade-recipes.p.level-2.
        String recipePath = "upgrade-recipes." + tokenType.getConfigPath() + ".level-" + targetLevel;
        
        List<String> recipeRows = plugin.getConfig().getStringList(recipePath);
        
        // Anything other than exactly three rows leaves the result untouched.
        if (recipeRows.isEmpty() || recipeRows.size() != 3) {
            return;
        }
        
        // Each of the three rows must hold exactly three comma-separated entries, empty ones
        // included, so the nine slots fill row by row.
        String[] expectedPattern = new String[9];
        int idx = 0;
        for (String row : recipeRows) {
            // A limit of -1 keeps trailing empty fields, so a row like "TOKEN,," still yields
            // three entries, and the two empty ones require empty slots.
            String[] items = row.split(",", -1);
            for (String item : items) {
                expectedPattern[idx++] = item.trim();
            }
        }
        
        // When the pattern fails, this handler does not touch the inventory result.
        if (matchesPattern(matrix, expectedPattern, tokenSlot)) {
            // The upgraded item keeps the token's type and takes only the next level.
            Token upgradedToken = new Token(tokenType, targetLevel);
            inv.setResult(upgradedToken.toItemStack());
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onCraftItem(CraftItemEvent event) {
        // Only players receive the message; any other clicker is ignored.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        CraftingInventory inv = event.getInventory();
        ItemStack result = inv.getResult();
        
        if (result == null || !Token.isToken(result)) {
            return;
        }
        
        Token resultToken = Token.fromItemStack(result);
        if (resultToken == null) {
            return;
        }
        
        // Upgrades always produce level 2 or higher, so a level-1 result cannot come from this
        // recipe.
        if (resultToken.getLevel() <= 1) {
            return;
        }
        
        ItemStack[] matrix = inv.getMatrix();
        Token foundToken = null;
        
        // The grid is scanned in the same order as in onPrepareCraft, so the same first token is
        // compared.
        for (ItemStack item : matrix) {
            if (item != null && Token.isToken(item)) {
                foundToken = Token.fromItemStack(item);
                break;
            }
        }
        
        if (foundToken == null) {
            return;
        }
        
        // For example, a level-2 token in the grid with a level-3 result of the same type passes.
        // Any other pairing sends nothing.
        if (foundToken.getType() != resultToken.getType() || resultToken.getLevel() != foundToken.getLevel() + 1) {
            return;
        }
        
        player.sendMessage(ConfigManager.colorize("&#00FF00Token upgraded to Level " + resultToken.getLevel() + "!"));
    }
    
    /**
     * "TOKEN" checks only that the first token found sits in that slot. An empty or "AIR" entry, in
     * any case, requires an empty slot. A material name is upper-cased first, so config case does not
     * matter. An unknown name makes the recipe never match.
     */
    private boolean matchesPattern(ItemStack[] matrix, String[] pattern, int tokenSlot) {
        for (int i = 0; i < 9; i++) {
            ItemStack item = matrix[i];
            String expected = pattern[i];
            
            // "TOKEN" is matched case-sensitively, unlike "AIR" and material names.
            if (expected.equals("TOKEN")) {
                if (i != tokenSlot) {
                    return false;
                }
            } else if (expected.isEmpty() || expected.equalsIgnoreCase("AIR")) {
                // Both a null slot and an AIR stack count as empty.
                if (item != null && item.getType() != Material.AIR) {
                    return false;
                }
            } else {
                Material expectedMaterial;
                try {
                    expectedMaterial = Material.valueOf(expected.toUpperCase());
                } catch (IllegalArgumentException e) {
                    return false;
                }
                
                if (item == null || item.getType() != expectedMaterial) {
                    return false;
                }
            }
        }
        return true;
    }
}

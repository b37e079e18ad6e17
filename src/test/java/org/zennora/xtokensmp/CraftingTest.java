/*
 * Checks crafting by firing PrepareItemCraftEvent to compute a result and CraftItemEvent to take
 * it. It covers token upgrades, whose centre slot holds the token and whose ring follows a recipe
 * the config can redefine, and revive cards built from four life items of one owner. Each case
 * fills a nine-slot crafting grid, opens it for a player and reads the result slot.
 */
package org.zennora.xtokensmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.zennora.xtokensmp.life.LifeManager;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.tokens.TokenType;

class CraftingTest extends PluginTest {

    /**
     * The prepare event is fired after the view opens, so the plugin can fill the result slot that
     * the tests then read.
     */
    InventoryView grid(Player player, ItemStack... matrix) {
        CraftingInventory table = new CraftingInventory(null, 9);
        table.setMatrix(matrix);
        InventoryView view = player.openInventory(table);
        fire(new PrepareItemCraftEvent(view));
        return view;
    }

    static ItemStack[] upgradeGrid(ItemStack token, Material corner, Material side) {
        ItemStack c = new ItemStack(corner);
        ItemStack s = new ItemStack(side);
        // The ring pattern puts corners in slots 0, 2, 6 and 8, sides in 1, 3, 5 and 7, and the
        // token in the centre slot 4.
        return new ItemStack[] {c, s, c, s, token, s, c, s, c};
    }

    @Test
    void tokenWithItsRecipeCraftsTheNextLevel() {
        Player steve = join("Steve");
        ItemStack token = new Token(TokenType.SKELETON, 1).toItemStack();
        // Level 1 to 2 needs diamond corners and bone sides; the level 2 to 3 grid further down
        // uses netherite corners with the same bones.
        InventoryView view = grid(steve, upgradeGrid(token, Material.DIAMOND, Material.BONE));
        Token result = Token.fromItemStack(((CraftingInventory) view.getTopInventory()).getResult());
        assertEquals(TokenType.SKELETON, result.getType());
        assertEquals(2, result.getLevel());
        // Taking the result is what sends the upgrade message, not merely showing it.
        fire(new CraftItemEvent(view));
        assertTrue(said(steve.messages).endsWith("Token upgraded to Level 2!"));

        ItemStack levelTwo = new Token(TokenType.SKELETON, 2).toItemStack();
        view = grid(steve, upgradeGrid(levelTwo, Material.NETHERITE_INGOT, Material.BONE));
        assertEquals(3, Token.fromItemStack(((CraftingInventory) view.getTopInventory()).getResult()).getLevel());

        // Rows are comma-separated material names with TOKEN marking the token's cell, and the
        // trailing empty cell asks for an empty slot 8. The grid below therefore passes once slot
        // 8 is cleared, without any reload.
        plugin.getConfig().set("upgrade-recipes.skeleton.level-2",
            List.of("DIAMOND,BONE,DIAMOND", "BONE,TOKEN,BONE", "DIAMOND,BONE,"));
        ItemStack[] lastSlotEmpty = upgradeGrid(token, Material.DIAMOND, Material.BONE);
        lastSlotEmpty[8] = null;
        view = grid(steve, lastSlotEmpty);
        assertEquals(2, Token.fromItemStack(((CraftingInventory) view.getTopInventory()).getResult()).getLevel());
    }

    @Test
    void wrongGridsGiveNoUpgrade() {
        Player steve = join("Steve");
        ItemStack token = new Token(TokenType.SKELETON, 1).toItemStack();
        // Four rejected grids follow: a feather ring, the token off-centre in slot 1, a level 3
        // token that cannot go higher, and slot 8 left empty under the default recipe.
        ItemStack[] wrongMaterial = upgradeGrid(token, Material.DIAMOND, Material.FEATHER);
        ItemStack[] tokenMoved = upgradeGrid(new ItemStack(Material.BONE), Material.DIAMOND, Material.BONE);
        tokenMoved[1] = token;
        ItemStack[] maxLevel = upgradeGrid(new Token(TokenType.SKELETON, 3).toItemStack(), Material.NETHERITE_INGOT, Material.BONE);
        ItemStack[] missing = upgradeGrid(token, Material.DIAMOND, Material.BONE);
        missing[8] = null;
        for (ItemStack[] matrix : new ItemStack[][] {wrongMaterial, tokenMoved, maxLevel, missing}) {
            assertNull(((CraftingInventory) grid(steve, matrix).getTopInventory()).getResult());
        }
    }

    @Test
    void livesOneToFourOfOneOwnerCraftTheirReviveCard() {
        Player steve = join("Steve");
        LifeManager lives = plugin.getLifeManager();
        ItemStack stone = new ItemStack(Material.STONE);
        ItemStack[] matrix = new ItemStack[9];
        // Lives numbered 1 to 4 go in slots 1 to 4, with an unrelated stone in slot 8.
        for (int n = 1; n <= 4; n++) {
            matrix[n] = lives.createLifeItemByUUID(uuid("Alex"), n);
        }
        matrix[8] = stone;
        InventoryView view = grid(steve, matrix);
        CraftingInventory table = (CraftingInventory) view.getTopInventory();
        assertEquals(uuid("Alex"), lives.getReviveCardOwner(table.getResult()));

        // After crafting, the four lives are consumed but the stone stays in slot 8, so only the
        // card's ingredients are used up.
        fire(new CraftItemEvent(view));
        ItemStack[] left = table.getMatrix();
        for (int n = 1; n <= 4; n++) {
            assertNull(left[n]);
        }
        assertEquals(stone, left[8]);
        assertTrue(said(steve.messages).endsWith("Revive Card created!"));
    }

    @Test
    void reviveCardNeedsAllFourLivesOfTheSameOwner() {
        Player steve = join("Steve");
        LifeManager lives = plugin.getLifeManager();
        ItemStack[] mixed = new ItemStack[9];
        ItemStack[] repeated = new ItemStack[9];
        for (int n = 1; n <= 4; n++) {
            // "mixed" has Bob's life as number 4, and "repeated" holds numbers 1, 2, 3 and 3, so
            // neither has all four lives of one owner.
            mixed[n] = lives.createLifeItemByUUID(n == 4 ? uuid("Bob") : uuid("Alex"), n);
            repeated[n] = lives.createLifeItemByUUID(uuid("Alex"), Math.min(n, 3));
        }
        assertNull(((CraftingInventory) grid(steve, mixed).getTopInventory()).getResult());
        assertNull(((CraftingInventory) grid(steve, repeated).getTopInventory()).getResult());
    }
}

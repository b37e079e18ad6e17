/*
 * Drives the plugin's GUIs through fired inventory events: the player selector that an Enderman
 * token opens, the cancelling of clicks and drags, a pick of a player who has gone offline, and
 * the recipe view that "/token recipe" opens. A GUI is recognised by its inventory holder being a
 * GUIManager.GUIHolder, and every click inside one is expected to be cancelled.
 */
package org.zennora.xtokensmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;
import org.zennora.xtokensmp.gui.GUIManager;
import org.zennora.xtokensmp.tokens.TokenType;

class GuiTest extends PluginTest {

    /**
     * Every click in a plugin GUI must be cancelled so no item can be taken out; the helper
     * asserts this for each click.
     */
    InventoryClickEvent clickSlot(Player player, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), slot);
        fire(event);
        assertTrue(event.isCancelled());
        return event;
    }

    boolean inGui(Player player) {
        return player.getOpenInventory().getTopInventory().getHolder() instanceof GUIManager.GUIHolder;
    }

    @Test
    void playerSelectorTeleportsTheViewerOrPlayerAToPlayerB() {
        // Sneaking with a level 2 Enderman token, a right click shows a selector whose slot 10
        // holds Alex's head, and picking it teleports Steve to Alex at x = 20.
        Player steve = holding("Steve", TokenType.ENDERMAN, 2);
        steve.setSneaking(true);
        Player alex = join("Alex");
        alex.teleport(new Location(server.getWorld(), 20, 64, 20));
        Player bob = join("Bob");

        click(steve, Action.RIGHT_CLICK_AIR);
        assertEquals(Material.PLAYER_HEAD, steve.getOpenInventory().getTopInventory().getItem(10).getType());
        clickSlot(steve, 10);
        assertEquals(20, steve.getLocation().getX());
        assertFalse(inGui(steve));

        // A left click starts the two-step form: slot 11 picks the first player, and after one
        // tick a second selector is open where slot 10 picks Alex, so Bob is moved to x = 20.
        click(steve, Action.LEFT_CLICK_AIR);
        clickSlot(steve, 11);
        server.tick(1);
        assertTrue(inGui(steve));
        clickSlot(steve, 10);
        assertEquals(20, bob.getLocation().getX());
        assertTrue(said(steve.messages).endsWith("Teleported Bob to Alex!"));
        assertFalse(inGui(steve));
        // One tick after the last pick, the viewer's stored GUI data is gone.
        server.tick(1);
        assertEquals(null, plugin.getGUIManager().getPlayerGUIData(steve.getUniqueId()));
    }

    @Test
    void guiClicksAndDragsAreCancelledAndAnOfflinePickSaysSo() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        // Opened directly in "teleport_self" mode; the drag and the clicks on slots 0 and 12 are
        // all cancelled and leave the GUI open.
        plugin.getGUIManager().openPlayerSelector(steve, "teleport_self", null);
        InventoryDragEvent drag = new InventoryDragEvent(steve.getOpenInventory());
        fire(drag);
        assertTrue(drag.isCancelled());
        clickSlot(steve, 0);
        clickSlot(steve, 12);
        assertTrue(inGui(steve));

        // Alex's head is still in slot 10 after Alex quits; picking it reports that the player is
        // offline and closes the GUI.
        server.quit(alex);
        clickSlot(steve, 10);
        assertTrue(said(steve.messages).endsWith("Player is no longer online!"));
        assertFalse(inGui(steve));

        // A plain chest has no GUIHolder, so its clicks are left alone.
        steve.openInventory(new Inventory(null, 9, "Chest"));
        InventoryClickEvent chest = new InventoryClickEvent(steve.getOpenInventory(), 0);
        fire(chest);
        assertFalse(chest.isCancelled());
    }

    @Test
    void recipeCommandShowsBothUpgradeRecipes() {
        Player steve = join("Steve");
        server.dispatchCommand(steve, "token recipe ghast");
        InventoryView view = steve.getOpenInventory();
        Inventory gui = view.getTopInventory();
        assertEquals(GUIManager.GUIType.UPGRADE_RECIPE, assertInstanceOf(GUIManager.GUIHolder.class, gui.getHolder()).getType());
        assertTrue(view.getTitle().contains("Upgrade Recipe: Ghast"));
        // The level 1 recipe sits on the left, with a diamond in slot 10, a ghast tear in slot 11
        // and the level 1 token in slot 20. The level 2 recipe sits on the right, with netherite
        // in slot 34 and the level 2 token in slot 24.
        assertEquals(Material.DIAMOND, gui.getItem(10).getType());
        assertEquals(Material.GHAST_TEAR, gui.getItem(11).getType());
        assertEquals(Material.PINK_DYE, gui.getItem(20).getType());
        assertTrue(gui.getItem(20).getItemMeta().getDisplayName().endsWith("Ghast Level 1"));
        assertEquals(Material.NETHERITE_INGOT, gui.getItem(34).getType());
        assertTrue(gui.getItem(24).getItemMeta().getDisplayName().endsWith("Ghast Level 2"));

        // Slot 49 closes the recipe view.
        clickSlot(steve, 49);
        assertFalse(inGui(steve));
        // An unknown token name opens nothing and only sends the error.
        server.dispatchCommand(steve, "token recipe nosuch");
        assertTrue(said(steve.messages).endsWith("Unknown token: nosuch!"));
    }
}

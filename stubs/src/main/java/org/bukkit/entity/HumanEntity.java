// Stand-in for the Bukkit server API (1.20): a human with an inventory and an open inventory view.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final CraftingInventory crafting = new CraftingInventory(this, 4);
    private InventoryView view = new InventoryView(this, crafting);

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** With nothing opened, the top inventory is the player's own 2x2 crafting grid. */
    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top);
        return view;
    }

    public void closeInventory() {
        if (view.getTopInventory() != crafting) {
            InventoryView closed = view;
            view = new InventoryView(this, crafting);
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        }
    }
}

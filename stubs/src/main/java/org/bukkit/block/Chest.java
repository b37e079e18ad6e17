// Stand-in for the Bukkit server API (1.20): the state of a chest, whose block inventory holds the
// items of the chest in the world.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    public Chest(Block block) {
        super(block);
    }

    public Inventory getBlockInventory() {
        return getBlock().chestInventory();
    }
}

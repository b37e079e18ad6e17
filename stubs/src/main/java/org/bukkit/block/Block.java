// Stand-in for the Bukkit server API (1.20): one block position of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    /** A copy of the block as it stands now: a Chest, with its items, for a chest. */
    public BlockState getState() {
        return getType() == Material.CHEST ? new Chest(this) : new BlockState(this);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    Inventory chestInventory() {
        return world.getChestInventoryAt(x, y, z);
    }

    public World getWorld() {
        return world;
    }
}

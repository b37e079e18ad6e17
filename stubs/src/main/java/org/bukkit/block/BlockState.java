// Stand-in for the Bukkit server API (1.20): a copy of a block as it stood, its type and a chest's
// items, that update puts back.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class BlockState {
    private final Block block;
    private final Material type;
    private final ItemStack[] items;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
        this.items = type == Material.CHEST ? block.chestInventory().getContents() : null;
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    /** Puts the copy back; unless forced, only over a block of the same type. */
    public boolean update(boolean force) {
        if (!force && block.getType() != type) {
            return false;
        }
        block.setType(type);
        if (items != null) {
            block.chestInventory().setContents(items);
        }
        return true;
    }
}

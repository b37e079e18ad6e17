// Stand-in for the Bukkit server API (1.20): a crafting grid (2x2 or 3x3) and its result slot 0.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder, int matrixSize) {
        super(holder, matrixSize + 1, "Crafting");
    }

    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[getSize() - 1];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = getItem(i + 1);
        }
        return matrix;
    }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < getSize() - 1; i++) {
            setItem(i + 1, i < matrix.length ? matrix[i] : null);
        }
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}

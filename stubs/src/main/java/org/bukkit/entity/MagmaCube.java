// Stand-in for the Bukkit server API (1.20): a magma cube (it has no AI here).
package org.bukkit.entity;

public class MagmaCube extends Entity {
    private int size = 1;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

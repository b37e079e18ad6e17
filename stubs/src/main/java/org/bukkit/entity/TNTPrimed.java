// Stand-in for the Bukkit server API (1.20): lit TNT, removed when its fuse runs out (the blast
// itself is not simulated).
package org.bukkit.entity;

public class TNTPrimed extends Entity {
    private int fuseTicks = 80;
    private float yield = 4;

    public int getFuseTicks() {
        return fuseTicks;
    }

    public void setFuseTicks(int fuseTicks) {
        this.fuseTicks = fuseTicks;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    @Override
    public void tick() {
        if (--fuseTicks <= 0) {
            remove();
        }
    }
}

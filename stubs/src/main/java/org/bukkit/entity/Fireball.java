// Stand-in for the Bukkit server API (1.20): a fireball (it does not fly or explode here).
package org.bukkit.entity;

import org.bukkit.util.Vector;

public class Fireball extends Projectile {
    private Vector direction = new Vector();
    private float yield = 1;
    private boolean incendiary;

    public void setDirection(Vector direction) {
        this.direction = direction;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}

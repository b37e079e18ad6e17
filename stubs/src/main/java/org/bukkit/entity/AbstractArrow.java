// Stand-in for the Bukkit server API (1.20): an arrow-like projectile.
package org.bukkit.entity;

public class AbstractArrow extends Projectile {
    public enum PickupStatus { DISALLOWED, ALLOWED }

    /**
     * The pickup, pierce and critical settings can't be read back here, unlike Bukkit, which has
     * getters for them.
     */
    private PickupStatus pickupStatus = PickupStatus.ALLOWED;
    private double damage = 2;
    private int pierceLevel;
    private boolean critical;

    public void setPickupStatus(PickupStatus status) {
        pickupStatus = status;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public double getDamage() {
        return damage;
    }

    public void setPierceLevel(int level) {
        pierceLevel = level;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }
}

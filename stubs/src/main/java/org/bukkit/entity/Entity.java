// Stand-in for the Bukkit server API (1.20): something in a world, with a location and velocity.
// Nothing moves by itself: velocity is kept, not applied.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    protected UUID uuid = UUID.randomUUID();
    private Location location;
    private Vector velocity = new Vector();
    private boolean onGround = true;
    private boolean glowing;
    private boolean dead;

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public boolean isOnGround() {
        return onGround;
    }

    /** Stand-in only: lands the entity or lifts it off the ground. */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = getWorld().getNearbyEntities(location, x, y, z);
        found.remove(this);
        return found;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    /** Stand-in only: one server tick for this entity. */
    public void tick() {
    }
}

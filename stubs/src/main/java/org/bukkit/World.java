// Stand-in for the Bukkit server API (1.20): a flat world, solid stone below y 64 and air above,
// whose blocks (and a chest's items) can be set, and the entities in it. Particles and sounds do
// nothing (no renderer).
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, Inventory> chests = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location l) {
        return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        chests.remove(List.of(x, y, z));
    }

    /** The items of the chest at a place; they go when the block's type is set. */
    public Inventory getChestInventoryAt(int x, int y, int z) {
        return chests.computeIfAbsent(List.of(x, y, z), k -> new Inventory(null, 27, "Chest"));
    }

    /** The highest block of the column that is not air. */
    public Block getHighestBlockAt(Location l) {
        int y = 319;
        while (y > -64 && getTypeAt(l.getBlockX(), y, l.getBlockZ()) == Material.AIR) {
            y--;
        }
        return getBlockAt(l.getBlockX(), y, l.getBlockZ());
    }

    public void spawnParticle(Particle particle, Location l, int count, double dx, double dy, double dz, double extra) {
    }

    public void playSound(Location l, Sound sound, float volume, float pitch) {
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** The entities inside the box of the given half-sizes round the centre. */
    public List<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (!e.isDead() && Math.abs(l.getX() - c.getX()) <= dx && Math.abs(l.getY() - c.getY()) <= dy
                && Math.abs(l.getZ() - c.getZ()) <= dz) {
                found.add(e);
            }
        }
        return found;
    }

    public <T extends Entity> T spawn(Location l, Class<T> type) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            entity.teleport(l);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    public Item dropItemNaturally(Location l, ItemStack item) {
        Item drop = spawn(l, Item.class);
        drop.setItemStack(item);
        return drop;
    }

    void tick() {
        for (Entity e : getEntities()) {
            e.tick();
        }
        entities.removeIf(Entity::isDead);
    }
}

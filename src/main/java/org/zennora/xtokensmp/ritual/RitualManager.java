/*
 * Runs timed revival rituals for a target player. Starting one places a beacon on a 3x3 iron base
 * and records the ritual in two maps, one keyed by location and one by target player. It also
 * schedules a repeating particle task and a one-shot completion task whose delay comes from the
 * ritual.duration setting. A ritual ends through completeRitual, where success revives the target,
 * or through failRitual or failRitualWithBeaconDrop, which drop life items. Each end path cancels
 * the tasks, clears both map entries and removes the boss bar before changing blocks. Lookups by
 * position match any active ritual within two blocks in the same world.
 */
package org.zennora.xtokensmp.ritual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.data.PlayerData;
import org.zennora.xtokensmp.utils.ConfigManager;

public class RitualManager {
    private final XTokenSMP plugin;
    /**
     * Keyed by the exact Location given to startRitual; completion, failure and the particle task
     * all look up by that same key, so Location equality decides whether a ritual is found.
     */
    private final Map<Location, ActiveRitual> activeRituals;
    /**
     * Reverse index from target player to ritual location, used to reject a second ritual for the
     * same player; every end path and cancelAllRituals remove entries here together with
     * activeRituals.
     */
    private final Map<UUID, Location> playerRituals;
    private final RitualBossBarManager bossBarManager;

    public RitualManager(XTokenSMP plugin) {
        this.plugin = plugin;
        this.activeRituals = new HashMap<>();
        this.playerRituals = new HashMap<>();
        this.bossBarManager = new RitualBossBarManager(plugin);
    }

    public RitualBossBarManager getBossBarManager() {
        return bossBarManager;
    }

    public void startRitual(Player starter, UUID targetPlayerUUID, Location location) {
        // The duplicate check runs before any blocks are placed, so a rejected start leaves the
        // world untouched.
        if (playerRituals.containsKey(targetPlayerUUID)) {
            starter.sendMessage(ConfigManager.colorize("&#FF0000A ritual for this player is already active!"));
            return;
        }

        buildBeaconStructure(location);

        ActiveRitual ritual = new ActiveRitual(targetPlayerUUID, location, starter.getUniqueId());
        activeRituals.put(location, ritual);
        playerRituals.put(targetPlayerUUID, location);

        // Duration is in seconds with a default of 900, and it is multiplied by 20 ticks per
        // second for the completion delay, so 900 seconds becomes 18000 ticks.
        int duration = plugin.getConfigManager().getInt("ritual.duration", 900);

        // Runs every 5 ticks, four times per second, starting immediately; it also cancels itself
        // once the location leaves activeRituals, as a guard in addition to ActiveRitual.cancel.
        BukkitTask particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!activeRituals.containsKey(location)) {
                    this.cancel();
                    return;
                }
                spawnRitualParticles(location);
            }
        }.runTaskTimer(plugin, 0L, 5L);

        ritual.setParticleTask(particleTask);

        // Fires once after the full duration and ends the ritual as a success; if the ritual
        // already ended, completeRitual finds no entry and returns.
        BukkitTask completionTask = new BukkitRunnable() {
            @Override
            public void run() {
                completeRitual(location, true);
            }
        }.runTaskLater(plugin, duration * 20L);

        ritual.setCompletionTask(completionTask);

        bossBarManager.createBossBar(location, duration, targetPlayerUUID);

        String timeDisplay = formatDuration(duration);
        Bukkit.broadcastMessage(plugin.getConfigManager().getMessage("ritual-started")
            .replace("%time%", timeDisplay));
    }

    /**
     * Splits seconds into minutes and a remainder with pluralised units, dropping whichever part
     * is zero: 900 gives "15 minutes", 45 gives "45 seconds", 61 gives "1 minute 1 second". An
     * input of 0 takes the first branch and gives "0 minutes".
     */
    private String formatDuration(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        
        if (remainingSeconds == 0) {
            return minutes + " minute" + (minutes != 1 ? "s" : "");
        } else if (minutes == 0) {
            return remainingSeconds + " second" + (remainingSeconds != 1 ? "s" : "");
        } else {
            return minutes + " minute" + (minutes != 1 ? "s" : "") + " " + remainingSeconds + " second" + (remainingSeconds != 1 ? "s" : "");
        }
    }

    /**
     * Overwrites a 3x3 layer one block below the center with iron and the center block with a
     * beacon, whatever was there; a location with no world is ignored.
     */
    public void buildBeaconStructure(Location center) {
        World world = center.getWorld();
        if (world == null) return;

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Block block = world.getBlockAt(
                    center.getBlockX() + x,
                    center.getBlockY() - 1,
                    center.getBlockZ() + z
                );
                block.setType(Material.IRON_BLOCK);
            }
        }

        Block beacon = world.getBlockAt(center.getBlockX(), center.getBlockY(), center.getBlockZ());
        beacon.setType(Material.BEACON);
    }

    /**
     * Sets the same ten blocks that buildBeaconStructure places to air, regardless of their
     * current type.
     */
    public void removeBeaconStructure(Location center) {
        World world = center.getWorld();
        if (world == null) return;

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Block block = world.getBlockAt(
                    center.getBlockX() + x,
                    center.getBlockY() - 1,
                    center.getBlockZ() + z
                );
                block.setType(Material.AIR);
            }
        }

        Block beacon = world.getBlockAt(center.getBlockX(), center.getBlockY(), center.getBlockZ());
        beacon.setType(Material.AIR);
    }

    public void spawnRitualParticles(Location center) {
        World world = center.getWorld();
        if (world == null) return;

        // Both settings are re-read on every call, which happens every 5 ticks while a ritual
        // runs.
        int density = plugin.getConfigManager().getInt("ritual.particle-density", 50);
        int radius = plugin.getConfigManager().getInt("ritual.beacon-radius", 10);

        // Offset by half a block so the vertical column is centered on the beacon block; the loop
        // then spawns END_ROD particles at 50 heights above it.
        Location beamBase = center.clone().add(0.5, 0, 0.5);
        
        for (int y = 0; y < 50; y++) {
            Location particleLoc = beamBase.clone().add(0, y, 0);
            world.spawnParticle(Particle.END_ROD, particleLoc, 2, 0.1, 0, 0.1, 0.0);
        }

        // Each particle gets a random angle, a radius drawn uniformly up to the configured radius
        // and a height 0 to 3 blocks above the center; drawing the radius uniformly packs
        // particles more densely near the middle.
        for (int i = 0; i < density; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double r = Math.random() * radius;
            double x = center.getX() + r * Math.cos(angle);
            double z = center.getZ() + r * Math.sin(angle);
            double y = center.getY() + Math.random() * 3;

            Location particleLoc = new Location(world, x, y, z);
            world.spawnParticle(Particle.ENCHANTMENT_TABLE, particleLoc, 1, 0, 0, 0, 0.0);
            world.spawnParticle(Particle.DRAGON_BREATH, particleLoc, 1, 0.2, 0.2, 0.2, 0.0);
        }
    }

    /**
     * Ends a ritual without reviving, removes the whole structure and drops life items numbered 1
     * through 4 for the target at the location; a location with no ritual is ignored.
     */
    public void failRitual(Location location) {
        ActiveRitual ritual = activeRituals.get(location);
        if (ritual == null) return;

        // Cancelling the tasks first stops the pending completion from reviving the target after a
        // failure.
        ritual.cancel();
        activeRituals.remove(location);
        playerRituals.remove(ritual.getTargetPlayerUUID());
        bossBarManager.removeBossBar(location);
        removeBeaconStructure(location);

        UUID targetUUID = ritual.getTargetPlayerUUID();
        for (int i = 1; i <= 4; i++) {
            location.getWorld().dropItemNaturally(location, 
                plugin.getLifeManager().createLifeItemByUUID(targetUUID, i));
        }

        Bukkit.broadcastMessage(plugin.getConfigManager().getMessage("ritual-failed"));
    }

    /**
     * Unlike failRitual, the beacon is turned to air and dropped as an item at the block's center,
     * and only the iron base is then cleared by removeIronBlocksOnly.
     */
    public void failRitualWithBeaconDrop(Location location) {
        ActiveRitual ritual = activeRituals.get(location);
        if (ritual == null) return;

        ritual.cancel();
        activeRituals.remove(location);
        playerRituals.remove(ritual.getTargetPlayerUUID());
        bossBarManager.removeBossBar(location);

        World world = location.getWorld();
        if (world != null) {
            Block beacon = world.getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            beacon.setType(Material.AIR);
            
            world.dropItemNaturally(location.clone().add(0.5, 0.5, 0.5), new ItemStack(Material.BEACON));
        }

        removeIronBlocksOnly(location);

        UUID targetUUID = ritual.getTargetPlayerUUID();
        for (int i = 1; i <= 4; i++) {
            location.getWorld().dropItemNaturally(location, 
                plugin.getLifeManager().createLifeItemByUUID(targetUUID, i));
        }

        Bukkit.broadcastMessage(plugin.getConfigManager().getMessage("ritual-failed"));
    }

    /**
     * Clears only the 3x3 layer below the center and leaves the center block as it is.
     */
    public void removeIronBlocksOnly(Location center) {
        World world = center.getWorld();
        if (world == null) return;

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Block block = world.getBlockAt(
                    center.getBlockX() + x,
                    center.getBlockY() - 1,
                    center.getBlockZ() + z
                );
                block.setType(Material.AIR);
            }
        }
    }

    /**
     * Shared end path for the scheduled completion and the skip methods; with success false it
     * only tears the ritual down, with no revive and no broadcast. A location with no ritual
     * returns at once, so repeated calls have no further effect.
     */
    public void completeRitual(Location location, boolean success) {
        ActiveRitual ritual = activeRituals.get(location);
        if (ritual == null) return;

        ritual.cancel();
        activeRituals.remove(location);
        playerRituals.remove(ritual.getTargetPlayerUUID());
        bossBarManager.removeBossBar(location);
        removeBeaconStructure(location);

        if (success) {
            revivePlayer(ritual.getTargetPlayerUUID());
            Bukkit.broadcastMessage(plugin.getConfigManager().getMessage("ritual-success"));
        }
    }

    public void skipRitual(Location location) {
        completeRitual(location, true);
    }

    public void skipAllRituals() {
        // Iterates over a copy of the keys because skipRitual removes entries from activeRituals
        // during the loop, which would otherwise throw ConcurrentModificationException.
        for (Location location : new ArrayList<>(activeRituals.keySet())) {
            skipRitual(location);
        }
    }

    /**
     * Resets the stored data to unbanned with 4 lives and saves it, then lifts a name ban only if
     * the server reports the player as banned; the player does not need to be online.
     */
    public void revivePlayer(UUID playerUUID) {
        PlayerData data = plugin.getPlayerDataManager().getPlayerData(playerUUID);
        data.setBanned(false);
        data.setLives(4);
        plugin.getPlayerDataManager().savePlayerData(playerUUID);

        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerUUID);
        if (offlinePlayer.isBanned()) {
            Bukkit.getBanList(BanList.Type.NAME).pardon(offlinePlayer.getName());
        }
    }

    public boolean isRitualLocation(Location location) {
        // Uses straight-line distance of at most 2 blocks in the same world, so iron-base block
        // locations, whose corners lie about 1.73 blocks from the center, also match.
        for (Location ritualLoc : activeRituals.keySet()) {
            if (ritualLoc.getWorld().equals(location.getWorld()) &&
                ritualLoc.distance(location) <= 2) {
                return true;
            }
        }
        return false;
    }

    public ActiveRitual getRitualAt(Location location) {
        // Uses the same two-block rule as isRitualLocation; if several rituals are in range, the
        // first in HashMap iteration order is returned.
        for (Map.Entry<Location, ActiveRitual> entry : activeRituals.entrySet()) {
            if (entry.getKey().getWorld().equals(location.getWorld()) &&
                entry.getKey().distance(location) <= 2) {
                return entry.getValue();
            }
        }
        return null;
    }
    
    /**
     * Returns the stored key itself, which completeRitual and the fail methods need because they
     * look up by the exact key, not by a nearby position.
     */
    public Location getRitualLocation(Location beaconLocation) {
        for (Location ritualLoc : activeRituals.keySet()) {
            if (ritualLoc.getWorld().equals(beaconLocation.getWorld()) &&
                ritualLoc.distance(beaconLocation) <= 2) {
                return ritualLoc;
            }
        }
        return null;
    }

    /**
     * Stops every ritual's tasks and empties both maps and all boss bars, but leaves placed blocks
     * and neither revives players nor drops items.
     */
    public void cancelAllRituals() {
        for (ActiveRitual ritual : activeRituals.values()) {
            ritual.cancel();
        }
        bossBarManager.removeAllBossBars();
        activeRituals.clear();
        playerRituals.clear();
    }

    /**
     * Returns the live map view, so later starts and ends show through it, and ending a ritual
     * while iterating it would throw.
     */
    public Collection<ActiveRitual> getActiveRituals() {
        return activeRituals.values();
    }

    /**
     * Holds a ritual's identity together with its two scheduled tasks so that every end path can
     * stop both at once.
     */
    public static class ActiveRitual {
        private final UUID targetPlayerUUID;
        private final Location location;
        private final UUID starterUUID;
        private BukkitTask particleTask;
        private BukkitTask completionTask;

        public ActiveRitual(UUID targetPlayerUUID, Location location, UUID starterUUID) {
            this.targetPlayerUUID = targetPlayerUUID;
            this.location = location;
            this.starterUUID = starterUUID;
        }

        public UUID getTargetPlayerUUID() {
            return targetPlayerUUID;
        }

        public Location getLocation() {
            return location;
        }

        public UUID getStarterUUID() {
            return starterUUID;
        }

        public void setParticleTask(BukkitTask task) {
            this.particleTask = task;
        }

        public void setCompletionTask(BukkitTask task) {
            this.completionTask = task;
        }

        /**
         * The null checks cover a ritual whose tasks have not been assigned yet.
         */
        public void cancel() {
            if (particleTask != null) {
                particleTask.cancel();
            }
            if (completionTask != null) {
                completionTask.cancel();
            }
        }
    }
}

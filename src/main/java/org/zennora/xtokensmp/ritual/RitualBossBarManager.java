/*
 * Keeps one countdown boss bar per ritual location, shown to every online player. createBossBar
 * builds the bar and stores it in activeBossBars under the ritual's Location. It then starts a
 * task that runs every tick: it lowers the bar's progress, adds the remaining time to the title
 * and shifts the colour from purple to yellow to red. removeBossBar and removeAllBossBars cancel
 * the task and hide the bar. addPlayerToBossBars and removePlayerFromBossBars keep viewers in step
 * with joins and quits. A ritual is found again only through a Location equal to the one it was
 * created with.
 */
package org.zennora.xtokensmp.ritual;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.utils.ConfigManager;

public class RitualBossBarManager {
    
    private final XTokenSMP plugin;
    private final Map<Location, RitualBossBarData> activeBossBars;
    
    public RitualBossBarManager(XTokenSMP plugin) {
        this.plugin = plugin;
        this.activeBossBars = new HashMap<>();
    }
    
    public void createBossBar(Location ritualLocation, int durationSeconds, UUID targetPlayerUUID) {
        String targetName = Bukkit.getOfflinePlayer(targetPlayerUUID).getName();
        String locationStr = formatLocation(ritualLocation);
        
        String title = ConfigManager.colorize("&#FFD700&lRevival Ritual &#FFFFFF| &#9B59B6" + targetName + " &#FFFFFF| &#3498DB" + locationStr);
        
        BossBar bossBar = Bukkit.createBossBar(title, BarColor.PURPLE, BarStyle.SEGMENTED_10);
        // The bar starts full and drains over the ritual's duration.
        bossBar.setProgress(1.0);
        bossBar.setVisible(true);
        
        // Add all online players to the boss bar so they can all see the ritual progress
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
        
        RitualBossBarData data = new RitualBossBarData(bossBar, durationSeconds, targetPlayerUUID, ritualLocation);
        // The location is the key, so a second ritual at the same location replaces the stored
        // entry, once the earlier bar and its task are removed.
        removeBossBar(ritualLocation);
        activeBossBars.put(ritualLocation, data);
        
        // The task starts with no delay and repeats every tick.
        BukkitTask updateTask = new BukkitRunnable() {
            private int ticksElapsed = 0;
            // For example, a 60-second ritual runs for 1200 ticks.
            private final int totalTicks = durationSeconds * 20;
            
            @Override
            public void run() {
                // The task stops itself once its entry is gone from the map; removeBossBar also
                // cancels it directly.
                RitualBossBarData barData = activeBossBars.get(ritualLocation);
                if (barData == null) {
                    cancel();
                    return;
                }
                
                ticksElapsed++;
                
                // For example, after 600 of 1200 ticks the progress is 0.5.
                double progress = 1.0 - ((double) ticksElapsed / totalTicks);
                
                // On the final tick the progress reaches 0 and the task ends. The bar stays in the
                // map and visible at its last progress until removeBossBar is called. A duration
                // of 0 ends the task on its first run.
                if (progress <= 0.0) {
                    cancel();
                    return;
                }
                
                bossBar.setProgress(Math.max(0.0, Math.min(1.0, progress)));
                
                // Integer division rounds down, so one tick into a 1200-tick ritual the title
                // shows 59s.
                int remainingSeconds = (totalTicks - ticksElapsed) / 20;
                String timeStr = formatTime(remainingSeconds);
                String updatedTitle = ConfigManager.colorize("&#FFD700&lRevival Ritual &#FFFFFF| &#9B59B6" + targetName + " &#FFFFFF| &#3498DB" + locationStr + " &#FFFFFF| &#00FF00" + timeStr);
                
                bossBar.setTitle(updatedTitle);
                
                updateBossBarColor(bossBar, progress);
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        data.setUpdateTask(updateTask);
    }
    
    private void updateBossBarColor(BossBar bossBar, double progress) {
        // For example, a progress of 0.5 is yellow and 0.2 is red.
        if (progress >= 0.66) {
            bossBar.setColor(BarColor.PURPLE);
        } else if (progress >= 0.33) {
            bossBar.setColor(BarColor.YELLOW);
        } else {
            bossBar.setColor(BarColor.RED);
        }
    }
    
    private String formatLocation(Location loc) {
        return "X:" + loc.getBlockX() + " Y:" + loc.getBlockY() + " Z:" + loc.getBlockZ();
    }
    
    /**
     * For example, 125 seconds becomes "2m 5s" and 45 becomes "45s".
     */
    private String formatTime(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        
        if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }
    
    public void removeBossBar(Location ritualLocation) {
        // Removing an unknown location does nothing.
        RitualBossBarData data = activeBossBars.remove(ritualLocation);
        if (data != null) {
            if (data.getUpdateTask() != null) {
                data.getUpdateTask().cancel();
            }
            // Every viewer is detached before the bar is hidden.
            data.getBossBar().removeAll();
            data.getBossBar().setVisible(false);
        }
    }
    
    /**
     * The map is cleared after the loop, because removing entries while iterating its values would
     * throw ConcurrentModificationException.
     */
    public void removeAllBossBars() {
        for (RitualBossBarData data : activeBossBars.values()) {
            if (data.getUpdateTask() != null) {
                data.getUpdateTask().cancel();
            }
            data.getBossBar().removeAll();
            data.getBossBar().setVisible(false);
        }
        activeBossBars.clear();
    }
    
    /**
     * Every stored bar is covered, including ones whose countdown ended but were not yet removed.
     */
    public void addPlayerToBossBars(Player player) {
        for (RitualBossBarData data : activeBossBars.values()) {
            data.getBossBar().addPlayer(player);
        }
    }
    
    public void removePlayerFromBossBars(Player player) {
        for (RitualBossBarData data : activeBossBars.values()) {
            data.getBossBar().removePlayer(player);
        }
    }
    
    /**
     * Holds one ritual's bar and timer task along with its duration, target and location.
     */
    public static class RitualBossBarData {
        private final BossBar bossBar;
        private final int duration;
        private final UUID targetPlayerUUID;
        private final Location ritualLocation;
        /**
         * Null until setUpdateTask runs, because the task is started after the entry is stored.
         * Both remove methods check for null first.
         */
        private BukkitTask updateTask;
        
        public RitualBossBarData(BossBar bossBar, int duration, UUID targetPlayerUUID, Location ritualLocation) {
            this.bossBar = bossBar;
            this.duration = duration;
            this.targetPlayerUUID = targetPlayerUUID;
            this.ritualLocation = ritualLocation;
        }
        
        public BossBar getBossBar() {
            return bossBar;
        }
        
        public int getDuration() {
            return duration;
        }
        
        public UUID getTargetPlayerUUID() {
            return targetPlayerUUID;
        }
        
        public Location getRitualLocation() {
            return ritualLocation;
        }
        
        public BukkitTask getUpdateTask() {
            return updateTask;
        }
        
        public void setUpdateTask(BukkitTask updateTask) {
            this.updateTask = updateTask;
        }
    }
}

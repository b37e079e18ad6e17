package org.zennora.xtokensmp.listeners;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.ritual.RitualManager;

/**
 * Fails a revive ritual when its beacon is broken or blown up.
 */
public class RitualListener implements Listener {

    private final XTokenSMP plugin;

    public RitualListener(XTokenSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * The break is cancelled because failRitualWithBeaconDrop removes the beacon and drops it
     * itself; an uncancelled break would drop a second one.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        RitualManager ritualManager = plugin.getRitualManager();
        if (block.getType() != Material.BEACON || !ritualManager.isRitualLocation(block.getLocation())) return;

        event.setCancelled(true);
        ritualManager.failRitualWithBeaconDrop(ritualManager.getRitualLocation(block.getLocation()));
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        RitualManager ritualManager = plugin.getRitualManager();
        for (Block block : event.blockList()) {
            if (block.getType() == Material.BEACON && ritualManager.isRitualLocation(block.getLocation())) {
                ritualManager.failRitual(ritualManager.getRitualLocation(block.getLocation()));
            }
        }
    }
}

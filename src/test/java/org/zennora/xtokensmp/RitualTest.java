/*
 * Tests the revival ritual. A revive card used for a banned player places a beacon structure and
 * shows a countdown boss bar to online players. If the beacon lasts the configured time, the owner
 * is unbanned with 4 lives. If a player breaks the beacon or an explosion takes it, the ritual
 * fails, the structure is removed, and the owner's four numbered lives drop as items. Every test
 * starts from the same setup, with the ritual shortened to 10 seconds.
 */
package org.zennora.xtokensmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RitualTest extends PluginTest {
    Player steve;
    World world;

    /** Alex lost all lives and is banned; Steve holds Alex's revive card. */
    @BeforeEach
    void bannedAlexAndACard() {
        // Ten seconds is 200 ticks, which the success test checks in two halves of 100 ticks.
        plugin.getConfig().set("ritual.duration", 10);
        world = server.getWorld();
        // Alex joins and quits at once, so he has data but is offline while the ritual runs.
        server.quit(join("Alex"));
        data("Alex").setLives(0);
        data("Alex").setBanned(true);
        // Both the PlayerData flag and the server ban list are set, as a player out of lives would
        // have them.
        Bukkit.getBanList(BanList.Type.NAME).addBan("Alex", "out of lives", null, "test");
        steve = join("Steve");
        steve.getInventory().setItemInMainHand(plugin.getLifeManager().createReviveCardByUUID(uuid("Alex")));
    }

    void assertStructureGone() {
        // The beacon at (0,64,0) and a base block at (1,63,-1) serve as samples and must both be
        // air again.
        assertEquals(Material.AIR, world.getTypeAt(0, 64, 0));
        assertEquals(Material.AIR, world.getTypeAt(1, 63, -1));
    }

    boolean alexBanned() {
        // This stays true while either record of the ban remains, so it turns false only when both
        // are cleared.
        return data("Alex").isBanned() || Bukkit.getBanList(BanList.Type.NAME).isBanned("Alex");
    }

    List<Material> dropTypes() {
        return drops().stream().map(ItemStack::getType).collect(Collectors.toList());
    }

    @Test
    void reviveCardRitualUnbansTheOwnerWhenTimeIsUp() {
        click(steve, Action.RIGHT_CLICK_AIR);
        // The card is consumed from slot 0.
        assertEquals(null, steve.getInventory().getItem(0));
        assertEquals(Material.BEACON, world.getTypeAt(0, 64, 0));
        // The beacon is at (0,64,0), with iron blocks in the layer below, for example at
        // (-1,63,1).
        assertEquals(Material.IRON_BLOCK, world.getTypeAt(-1, 63, 1));
        BossBar bar = server.getBossBars().get(0);
        assertTrue(bar.isVisible() && bar.getPlayers().contains(steve));
        assertTrue(said(steve.messages).endsWith("Protect the beacon for 10 seconds!"));
        Player bob = join("Bob");
        // Bob joins after the start and is added to the bar as well.
        assertTrue(bar.getPlayers().contains(bob));

        // A second card for the same owner is refused while the first ritual is running.
        steve.getInventory().setItemInMainHand(plugin.getLifeManager().createReviveCardByUUID(uuid("Alex")));
        click(steve, Action.RIGHT_CLICK_AIR);
        assertTrue(said(steve.messages).endsWith("A ritual for this player is already active!"));

        // After 100 of the 200 ticks, the title shows 5s left and Alex is still banned.
        server.tick(100);
        assertTrue(bar.getTitle().endsWith("5s"));
        assertTrue(alexBanned());
        // At 200 ticks Alex is cleared from both ban records, has 4 lives, the structure is gone,
        // the bar is hidden, and everyone online gets the success message.
        server.tick(100);
        assertFalse(alexBanned());
        assertEquals(4, data("Alex").getLives());
        assertStructureGone();
        assertFalse(bar.isVisible());
        assertTrue(said(bob.messages).endsWith("The revival ritual succeeded!"));
    }

    @Test
    void breakingTheBeaconFailsTheRitualAndDropsItAndTheOwnersLives() {
        click(steve, Action.RIGHT_CLICK_AIR);
        // A block outside the structure, at (5,63,5), breaks normally and drops stone.
        assertTrue(steve.breakBlock(world.getBlockAt(5, 63, 5)));
        assertEquals(List.of(Material.STONE), dropTypes());

        // breakBlock reports false for the beacon, yet the ritual fails and the structure is
        // removed.
        assertFalse(steve.breakBlock(world.getBlockAt(0, 64, 0)));
        assertStructureGone();
        // The drops now hold the stone, the beacon and four echo shards, which are Alex's lives.
        assertEquals(List.of(Material.STONE, Material.BEACON, Material.ECHO_SHARD, Material.ECHO_SHARD,
            Material.ECHO_SHARD, Material.ECHO_SHARD), dropTypes());
        for (int n = 1; n <= 4; n++) {
            // Index n + 1 skips the stone and the beacon: n = 1 reads index 2, the first shard,
            // which carries life number 1.
            ItemStack life = drops().get(n + 1);
            assertEquals(n, plugin.getLifeManager().getLifeNumber(life));
            assertEquals(uuid("Alex"), plugin.getLifeManager().getLifeOwner(life));
        }
        assertTrue(said(steve.messages).endsWith("The revival ritual has failed!"));
        assertFalse(server.getBossBars().get(0).isVisible());
        // 400 ticks, twice the ritual time, pass without an unban, so a failed ritual does not go
        // on to succeed later.
        server.tick(400);
        assertTrue(alexBanned());
    }

    @Test
    void anExplosionThatTakesTheBeaconFailsTheRitualWithoutDroppingIt() {
        click(steve, Action.RIGHT_CLICK_AIR);
        // An explosion that takes (1,63,1) but not the beacon leaves the ritual running.
        fire(new EntityExplodeEvent(null, steve.getLocation(), List.of(world.getBlockAt(1, 63, 1)), 1));
        assertEquals(Material.BEACON, world.getTypeAt(0, 64, 0));

        // Once the exploded list holds the beacon, the ritual fails and only the four life shards
        // drop, not the beacon.
        fire(new EntityExplodeEvent(null, steve.getLocation(), List.of(world.getBlockAt(0, 64, 0)), 1));
        assertStructureGone();
        assertEquals(List.of(Material.ECHO_SHARD, Material.ECHO_SHARD, Material.ECHO_SHARD, Material.ECHO_SHARD),
            dropTypes());
        assertTrue(said(steve.messages).endsWith("The revival ritual has failed!"));
        server.tick(400);
        assertTrue(alexBanned());
    }
}

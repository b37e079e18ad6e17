/*
 * Checks the plugin's lives on the test server from PluginTest: the action-bar counter, lives lost
 * as numbered items on a death caused by another player, the ban and delayed kick at zero lives,
 * redeeming a life item, and the withdraw and givelife subcommands of /token. Players join through
 * PluginTest.join, so no first-join spin runs. Lives are set directly on PlayerData, and results
 * are read from chat lines, dropped item entities and the server ban list.
 */
package org.zennora.xtokensmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.zennora.xtokensmp.life.LifeManager;

class LifeTest extends PluginTest {

    @Test
    void actionBarShowsLivesFilledFromTheRightEverySecond() {
        Player steve = join("Steve");
        data("Steve").setLives(1);
        // Nineteen ticks leave the action bar unset and the twentieth sends it, so the bar is
        // drawn on a 20-tick period.
        server.tick(19);
        assertNull(steve.actionBar);
        server.tick(1);
        // With 1 life, the last four characters are three of one glyph followed by one of the
        // other, so the filled slot is the rightmost one.
        assertTrue(steve.actionBar.endsWith("\u30f9\u30f9\u30f9\u3050"));
        data("Steve").setLives(3);
        // Another 20 ticks redraw the bar after setLives(3), now with three filled slots at the
        // right.
        server.tick(20);
        assertTrue(steve.actionBar.endsWith("\u30f9\u3050\u3050\u3050"));
    }

    @Test
    void deathByAPlayerDropsNumberedLivesAndBansAtZero() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        LifeManager lives = plugin.getLifeManager();
        // Steve starts with the default 4 lives, and each kill by Alex drops one item. For n = 1
        // the drop is at index 0, carries life number 1 and Steve's UUID, and leaves 3 lives; by n
        // = 4 no lives are left.
        for (int n = 1; n <= 4; n++) {
            steve.damage(100, alex);
            // The test relies on drops() keeping the order the items appeared in, so index n - 1
            // is the item from the n-th death.
            ItemStack life = drops().get(n - 1);
            assertEquals(n, lives.getLifeNumber(life));
            assertEquals(steve.getUniqueId(), lives.getLifeOwner(life));
            assertEquals(4 - n, data("Steve").getLives());
        }
        assertTrue(data("Steve").isBanned());
        assertTrue(said(alex.messages).contains("Steve lost all lives and is banned!"));
        // The ban flag and the announcement happen at once, but the kick waits: Steve stays online
        // until 20 more ticks pass, and only then is the name on the server ban list.
        assertTrue(steve.isOnline());
        server.tick(20);
        assertFalse(steve.isOnline());
        assertTrue(Bukkit.getBanList(BanList.Type.NAME).isBanned("Steve"));
    }

    @Test
    void deathWithoutAKillerOrBySelfCostsNothing() {
        Player steve = join("Steve");
        // A death with no damager and a death the player caused himself both leave the 4 default
        // lives and drop nothing.
        steve.damage(100, null);
        steve.damage(100, steve);
        assertEquals(4, data("Steve").getLives());
        assertTrue(drops().isEmpty());
    }

    @Test
    void lifeItemGivesALifeAndIsRefusedAtFour() {
        Player steve = join("Steve");
        // The item names Alex as owner, yet Steve redeems it further down, so redeeming does not
        // depend on whose life it was.
        ItemStack life = plugin.getLifeManager().createLifeItemByUUID(uuid("Alex"), 2);
        steve.getInventory().setItemInMainHand(life);
        click(steve, Action.RIGHT_CLICK_AIR);
        assertTrue(said(steve.messages).contains("You already have maximum lives!"));
        // The refusal leaves the very same ItemStack instance in hand, so nothing was consumed.
        assertSame(life, steve.getInventory().getItemInMainHand());

        data("Steve").setLives(3);
        // A block click works like an air click: lives go from 3 to 4 and the item is used up,
        // leaving slot 0 empty.
        click(steve, Action.RIGHT_CLICK_BLOCK);
        assertEquals(4, data("Steve").getLives());
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void withdrawGivesALifeItemAndIsRefusedWithTooFewLives() {
        Player steve = join("Steve");
        data("Steve").setLives(2);
        // The argument is a life number, not a count: life 4 is refused while only 2 are held, but
        // life 2 is allowed, takes one life (2 to 1) and gives an item numbered 2.
        server.dispatchCommand(steve, "token withdraw 4");
        assertTrue(said(steve.messages).contains("You don't have enough lives!"));
        assertEquals(2, data("Steve").getLives());

        server.dispatchCommand(steve, "token withdraw 2");
        assertEquals(1, data("Steve").getLives());
        assertEquals(2, plugin.getLifeManager().getLifeNumber(steve.getInventory().getItem(0)));
        assertTrue(said(steve.messages).contains("You withdrew life 2/4!"));

        server.dispatchCommand(steve, "token withdraw two");
        server.dispatchCommand(server.getConsoleSender(), "token withdraw 1");
        // The rejected argument is echoed as typed, and the console is refused because the
        // subcommand needs a player.
        assertTrue(said(steve.messages).endsWith("two is not a number!"));
        assertTrue(said(server.getConsoleSender().messages).contains("Only players can use this command!"));
    }

    @Test
    void giveLifeMovesLivesAndIsRefusedWhenTheSenderHasTooFew() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        data("Alex").setLives(1);
        // givelife takes a count: an amount of 2 moves Steve from 4 to 2 and Alex from 1 to 3.
        server.dispatchCommand(steve, "token givelife Alex 2");
        assertEquals(2, data("Steve").getLives());
        assertEquals(3, data("Alex").getLives());
        assertTrue(said(steve.messages).contains("You gave 2 lives to Alex!"));
        assertTrue(said(alex.messages).contains("You received 2 lives from Steve!"));

        // Asking to give 3 with only 2 lives left is refused, and Steve keeps 2.
        server.dispatchCommand(steve, "token givelife Alex 3");
        assertEquals(2, data("Steve").getLives());
        assertTrue(said(steve.messages).endsWith("You don't have enough lives!"));
        server.dispatchCommand(steve, "token givelife Nobody 1");
        assertTrue(said(steve.messages).endsWith("Player Nobody is not online!"));
    }
}

/*
 * Exercises each token type's abilities as triggered from the main hand. Sneaking with a
 * right-click runs the first ability, sneaking with a left-click runs the second from level 2, and
 * sneaking while swapping hands runs the level-3 form, which has a one-day cooldown. It also
 * checks the max-health bonus that follows the held token, cooldowns read from config per token
 * and ability, and world effects counted as entities or block types. Most tests create one player
 * per token type, named after the type, through holding.
 */
package org.zennora.xtokensmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.zennora.xtokensmp.gui.GUIManager;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.tokens.TokenType;

class TokenAbilityTest extends PluginTest {

    long count(Class<?> type) {
        // Only entities whose class is exactly the given one are counted, so an entity of a
        // subclass is not counted under its parent.
        return server.getWorld().getEntities().stream().filter(e -> e.getClass() == type).count();
    }

    double maxHealth(Player player) {
        return player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
    }

    Player sneaking(TokenType type, int level) {
        // The player is named after the type, for example BREEZE, which is how later lines find
        // each one with getPlayerExact and data(...).
        Player player = holding(type.name(), type, level);
        player.setSneaking(true);
        return player;
    }

    void swapHands(Player player) {
        fire(new PlayerSwapHandItemsEvent(player));
    }

    @Test
    void maxHealthFollowsTheTokenInTheMainHand() {
        data("Steve").setReceivedFirstJoinReward(true);
        Player steve = server.join("Steve");
        // A BREEZE level-1 token raises max health from 20 to 44, but only one tick after the
        // held-item event, not at once.
        assertEquals(20, maxHealth(steve));
        steve.getInventory().setItem(1, new Token(TokenType.BREEZE, 1).toItemStack());
        fire(new PlayerItemHeldEvent(steve, 0, 1));
        steve.getInventory().setHeldItemSlot(1);
        assertEquals(20, maxHealth(steve));
        server.tick(1);
        assertEquals(44, maxHealth(steve));

        // Switching to an empty slot brings max health back to 20 after a tick, and health ends at
        // 20.
        fire(new PlayerItemHeldEvent(steve, 1, 2));
        steve.getInventory().setHeldItemSlot(2);
        server.tick(1);
        assertEquals(20, maxHealth(steve));
        assertEquals(20, steve.getHealth());
    }

    @Test
    void sneakingRightClickRunsAbilityOneThenItsCooldown() {
        // Each entry holds the expected first message and the cooldown in seconds, separated by
        // '|'. ENDERMAN's text is empty because its ability opens a GUI instead of sending a
        // message.
        Map<TokenType, String> messages = Map.of(TokenType.BREEZE, "Tornado activated!|30",
            TokenType.ENDERMAN, "|45", TokenType.GHAST, "Ember Ball launched!|20",
            TokenType.SKELETON, "Arrow Strike activated!|30", TokenType.MAGMA, "Firequake activated!|40",
            TokenType.DOLPHIN, "Riptide activated!|15", TokenType.CREEPER, "Orbital Stab incoming!|60");
        for (TokenType type : TokenType.values()) {
            String[] expected = messages.get(type).split("\\|");
            Player player = sneaking(type, 1);
            click(player, Action.RIGHT_CLICK_AIR);
            assertTrue(said(player.messages).startsWith(expected[0]), type.name());
            // The first use starts the cooldown, so the second, a block click, is refused with the
            // seconds from the map.
            click(player, Action.RIGHT_CLICK_BLOCK);
            assertTrue(said(player.messages).endsWith("on cooldown for " + expected[1] + " seconds!"), type.name());
        }
        Player enderman = server.getPlayerExact("ENDERMAN");
        assertInstanceOf(GUIManager.GUIHolder.class, enderman.getOpenInventory().getTopInventory().getHolder());
        // These counts come from all the types' first abilities taken together: one fireball, 36
        // arrows, 12 magma cubes and one primed TNT.
        assertEquals(1, count(Fireball.class));
        assertEquals(36, count(Arrow.class));
        assertEquals(12, count(MagmaCube.class));
        assertEquals(1, count(TNTPrimed.class));
        // Within 70 ticks the primed TNT has gone.
        server.tick(70);
        assertEquals(0, count(TNTPrimed.class));
    }

    @Test
    void sneakingLeftClickRunsAbilityTwoFromLevelTwo() {
        // ENDERMAN's second ability also sends no text and opens the GUI. MAGMA's message names
        // the player it trapped, which here is BREEZE.
        Map<TokenType, String> messages = Map.of(TokenType.BREEZE, "Mace Jump activated!",
            TokenType.ENDERMAN, "", TokenType.GHAST, "Hell Rain activated!",
            TokenType.SKELETON, "One-Shot Arrow fired!", TokenType.MAGMA, "Trapped BREEZE in lava!",
            TokenType.DOLPHIN, "Frost Byte activated!", TokenType.CREEPER, "Orbital Strike incoming!");
        for (TokenType type : TokenType.values()) {
            Player player = sneaking(type, 2);
            click(player, Action.LEFT_CLICK_AIR);
            assertTrue(said(player.messages).startsWith(messages.get(type)), type.name());
        }
        assertInstanceOf(GUIManager.GUIHolder.class,
            server.getPlayerExact("ENDERMAN").getOpenInventory().getTopInventory().getHolder());
        // Mace Jump sets BREEZE's upward velocity to 3.5.
        assertEquals(3.5, server.getPlayerExact("BREEZE").getVelocity().getY());
        assertEquals(Material.ICE, server.getWorld().getTypeAt(8, 63, 0));
        // After 80 ticks there are 40 small fireballs and 30 primed TNT. The ice at (8,63,0) is
        // temporary and is stone again after 320 more ticks.
        server.tick(80);
        assertEquals(40, count(SmallFireball.class));
        assertEquals(30, count(TNTPrimed.class));
        server.tick(320);
        assertEquals(Material.STONE, server.getWorld().getTypeAt(8, 63, 0));

        // At level 1 the second ability is refused with a title, and no cooldown is started.
        Player steve = holding("Steve", TokenType.GHAST, 1);
        steve.setSneaking(true);
        click(steve, Action.LEFT_CLICK_AIR);
        assertTrue(said(steve.titles).contains("Level 2 Locked!"));
        assertFalse(plugin.getTokenManager().isOnCooldown(steve, TokenType.GHAST, "hell-rain"));
    }

    @Test
    void lavaTrapCagesTheNearestPlayerForFiveSecondsOrSaysNobodyIsNear() {
        // A zero cooldown lets the same player use Lava Trap twice in this test.
        plugin.getConfig().set("tokens.magma.abilities.lava-trap.cooldown", 0);
        Player magma = sneaking(TokenType.MAGMA, 2);
        click(magma, Action.LEFT_CLICK_AIR);
        // At this point MAGMA is the only player, so the trap has no target.
        assertTrue(said(magma.messages).contains("No enemy players nearby!"));

        Player steve = join("Steve");
        // Steve stands 5 blocks along x and becomes the target of the trap.
        steve.teleport(steve.getLocation().add(5, 0, 0));
        World world = server.getWorld();
        // A chest holding a diamond sits where the cage wall goes, at (6,64,0), so the test can
        // see whether restoring the blocks keeps its contents.
        Block chest = world.getBlockAt(6, 64, 0);
        chest.setType(Material.CHEST);
        ((Chest) chest.getState()).getBlockInventory().addItem(new ItemStack(Material.DIAMOND));
        click(magma, Action.LEFT_CLICK_AIR);
        // The cage is obsidian under, beside and over Steve's column at x 5, z 0, with lava at
        // (5,65,0).
        assertEquals(Material.OBSIDIAN, world.getTypeAt(5, 63, 0));
        assertEquals(Material.OBSIDIAN, world.getTypeAt(6, 65, 0));
        assertEquals(Material.LAVA, world.getTypeAt(5, 65, 0));
        assertEquals(Material.OBSIDIAN, world.getTypeAt(5, 67, 0));
        // After 100 ticks (five seconds) the floor is stone again, the lava spot is air, and the
        // chest still holds its diamond.
        server.tick(100);
        assertEquals(Material.STONE, world.getTypeAt(5, 63, 0));
        assertEquals(Material.AIR, world.getTypeAt(5, 65, 0));
        assertEquals(Material.DIAMOND, ((Chest) chest.getState()).getBlockInventory().getItem(0).getType());
    }

    @Test
    void abilitiesNeedSneakingAndTheMainHand() {
        // Neither a right-click without sneaking nor a sneaking off-hand click triggers anything:
        // no messages are sent and Tornado has no cooldown.
        Player steve = holding("Steve", TokenType.BREEZE, 2);
        click(steve, Action.RIGHT_CLICK_AIR);
        steve.setSneaking(true);
        fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND));
        assertTrue(steve.messages.isEmpty());
        assertFalse(plugin.getTokenManager().isOnCooldown(steve, TokenType.BREEZE, "tornado"));
    }

    @Test
    void swapHandsAtLevelThreeRunsTheFormOncePerDay() {
        // A two-second form lets the test see it end within 40 ticks.
        plugin.getConfig().set("tokens.breeze.abilities.form.duration", 2);
        Player breeze = sneaking(TokenType.BREEZE, 3);
        // Tornado is used first so the test can show the form clearing its cooldown.
        click(breeze, Action.RIGHT_CLICK_AIR);
        assertTrue(plugin.getTokenManager().isOnCooldown(breeze, TokenType.BREEZE, "tornado"));
        swapHands(breeze);

        // The form raises max and current health from 44 to 88 and adds strength for 6000 ticks.
        assertEquals(88, maxHealth(breeze));
        assertEquals(88, breeze.getHealth());
        PotionEffect strength = breeze.getActivePotionEffects().get(0);
        assertEquals(PotionEffectType.INCREASE_DAMAGE, strength.getType());
        assertEquals(6000, strength.getDuration());
        // The form's cooldown end is stored in epoch milliseconds, about one day (86,400,000 ms)
        // ahead.
        long dayLeft = data("BREEZE").getFormCooldownEnd(TokenType.BREEZE) - System.currentTimeMillis();
        assertTrue(dayLeft > 86_000_000L && dayLeft <= 86_400_000L);
        assertFalse(plugin.getTokenManager().isOnCooldown(breeze, TokenType.BREEZE, "tornado"));

        swapHands(breeze);
        // A second swap is refused with the whole seconds left, 86399 when just under a day
        // remains.
        assertTrue(said(breeze.messages).endsWith("on cooldown for 86399 seconds!"));
        // 40 ticks (2 s) end the form, and both max and current health go back to 44.
        server.tick(40);
        assertEquals(44, maxHealth(breeze));
        assertEquals(44, breeze.getHealth());

        // At level 2 the form is refused with a title, and no end is stored, so the value stays 0.
        Player ghast = sneaking(TokenType.GHAST, 2);
        swapHands(ghast);
        assertTrue(said(ghast.titles).contains("Level 3 Locked!"));
        assertEquals(0, data("GHAST").getFormCooldownEnd(TokenType.GHAST));
    }

    @Test
    void cooldownsAreKeptPerAbilityAndTheFormClearsOnlyItsOwnToken() {
        // After GHAST's Ember Ball, a BREEZE level-3 token in the same hand still runs Tornado and
        // Mace Jump, so cooldowns are kept per token and ability.
        Player steve = sneaking(TokenType.GHAST, 1);
        click(steve, Action.RIGHT_CLICK_AIR);
        steve.getInventory().setItemInMainHand(new Token(TokenType.BREEZE, 3).toItemStack());
        click(steve, Action.RIGHT_CLICK_AIR);
        click(steve, Action.LEFT_CLICK_AIR);
        assertTrue(said(steve.messages).endsWith("Tornado activated!\nMace Jump activated!"));
        // The BREEZE form clears BREEZE cooldowns, including Mace Jump, but leaves GHAST's Ember
        // Ball on cooldown.
        swapHands(steve);
        assertFalse(plugin.getTokenManager().isOnCooldown(steve, TokenType.BREEZE, "mace-jump"));
        assertTrue(plugin.getTokenManager().isOnCooldown(steve, TokenType.GHAST, "ember-ball"));

        // The cooldown is read from config at use time, so with it set to 0, two Tornados in a row
        // both run.
        plugin.getConfig().set("tokens.breeze.abilities.tornado.cooldown", 0);
        click(steve, Action.RIGHT_CLICK_AIR);
        click(steve, Action.RIGHT_CLICK_AIR);
        assertTrue(said(steve.messages).endsWith("Tornado activated!\nTornado activated!"));
    }
}

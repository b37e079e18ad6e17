/*
 * Follows the plugin through enable, join, quit, restart and disable. It checks that config is
 * written on enable, that /token is registered, and that PlayerData is saved to
 * playerdata/<uuid>.yml on stop and on quit and read back by a fresh server. It also checks that
 * the first-join token spin is given only once, that a player flagged as banned is kicked on join,
 * and that rituals' boss bars are hidden and cleared on shutdown.
 */
package org.zennora.xtokensmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.zennora.xtokensmp.data.PlayerData;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.tokens.TokenType;

class LifecycleTest extends PluginTest {

    /**
     * The save file path for a player is keyed by the UUID that PluginTest.uuid derives from the
     * name.
     */
    File dataFile(String name) {
        return new File(plugin.getDataFolder(), "playerdata/" + uuid(name) + ".yml");
    }

    @Test
    void enablingWritesConfigAndRegistersTokenAndDisablingSavesAndCancelsRituals() {
        assertTrue(new File(plugin.getDataFolder(), "config.yml").exists());
        // A bare /token from the console is handled, returning true, and prints usage that
        // includes the recipe subcommand.
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "token"));
        assertTrue(said(server.getConsoleSender().messages).contains("/token recipe <token>"));

        Player steve = join("Steve");
        data("Steve").setLives(2);
        plugin.getRitualManager().startRitual(steve, uuid("Alex"), steve.getLocation());
        // startRitual creates the first boss bar on the server, which is kept to check that
        // stopping hides it.
        BossBar bar = server.getBossBars().get(0);
        server.stop();

        // With a default of 0, a missing key fails the check instead of passing on a default
        // value.
        assertEquals(2, YamlConfiguration.loadConfiguration(dataFile("Steve")).getInt("lives", 0));
        assertFalse(bar.isVisible());
        assertTrue(plugin.getRitualManager().getActiveRituals().isEmpty());
    }

    @Test
    void firstJoinSpinsThenGivesOneLevelOneTokenOnce() {
        // This is set before Steve's data is first created, so he starts with 3 lives instead of
        // 4.
        plugin.getConfig().set("life.default-lives", 3);
        // server.join is called directly, not PluginTest.join, so the reward flag is unset and the
        // spin runs; 200 ticks give it time to finish and hand out the token.
        Player steve = server.join("Steve");
        server.tick(200);

        assertTrue(said(steve.titles).contains("Selecting your token..."));
        ItemStack item = steve.getInventory().getItem(0);
        Token token = Token.fromItemStack(item);
        // The reward is a level-1 token whose display name begins with the type name plus a space
        // and whose third lore line names that type's form.
        assertEquals(1, token.getLevel());
        String name = token.getType().getDisplayName();
        assertTrue(item.getItemMeta().getDisplayName().startsWith(name + " "));
        assertTrue(item.getItemMeta().getLore().get(2).startsWith("Sneak + swap hands: " + name + " Form"));
        PlayerData data = data("Steve");
        assertEquals(1, data.getTokenLevel(token.getType()));
        assertTrue(data.hasReceivedFirstJoinReward());
        assertEquals(3, data.getLives());

        // On rejoining with the flag now set, no title is shown and no item is given, so the spin
        // happens once per player.
        server.quit(steve);
        Player again = server.join("Steve");
        server.tick(200);
        assertTrue(again.titles.isEmpty());
        assertEquals(null, again.getInventory().getItem(0));
    }

    @Test
    void bannedPlayerIsKickedOnJoin() {
        // Only the PlayerData flag is set, not the server ban list, yet the join is still turned
        // away.
        data("Steve").setBanned(true);
        Player steve = server.join("Steve");
        assertFalse(steve.isOnline());
    }

    @Test
    void playerDataSurvivesARestart() throws Exception {
        PlayerData data = data("Steve");
        data.setLives(2);
        data.setBanned(true);
        data.setReceivedFirstJoinReward(true);
        data.addToken(TokenType.GHAST, 3);
        data.setFormCooldown(TokenType.GHAST, 123456789L);
        // Stopping saves all loaded data. A new Server over the same temporary folder loads the
        // plugin again, so assertNotSame proves the values below came from disk.
        server.stop();

        server = new Server(dir.toFile());
        plugin = (XTokenSMP) server.loadPlugin(getClass().getClassLoader());
        PlayerData loaded = data("Steve");
        assertNotSame(data, loaded);
        assertEquals(2, loaded.getLives());
        assertTrue(loaded.isBanned());
        assertTrue(loaded.hasReceivedFirstJoinReward());
        assertEquals(3, loaded.getTokenLevel(TokenType.GHAST));
        assertEquals(123456789L, loaded.getFormCooldownEnd(TokenType.GHAST));
    }

    @Test
    void quitSavesUnloadsAndLeavesRitualBars() {
        Player steve = join("Steve");
        // A ritual's bar is also shown to players who join after it started, such as Bob.
        plugin.getRitualManager().startRitual(steve, uuid("Alex"), steve.getLocation());
        Player bob = join("Bob");
        PlayerData before = data("Bob");
        before.setLives(1);
        BossBar bar = server.getBossBars().get(0);
        assertTrue(bar.getPlayers().contains(bob));

        // Quitting removes Bob from the bar, writes his file and drops his data from memory, so
        // the next data("Bob") is a new object loaded with lives 1.
        server.quit(bob);
        assertFalse(bar.getPlayers().contains(bob));
        assertTrue(dataFile("Bob").exists());
        assertNotSame(before, data("Bob"));
        assertEquals(1, data("Bob").getLives());
    }
}

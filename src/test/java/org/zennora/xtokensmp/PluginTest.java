/*
 * Shared JUnit 5 base for the plugin tests. Before each test it builds a Server over a new
 * temporary folder and loads XTokenSMP through it, and after each test it stops that server.
 * Helpers derive offline-mode UUIDs, fetch PlayerData, join players, put tokens in hand, fire
 * events, and read back chat lines and dropped items.
 */
package org.zennora.xtokensmp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.zennora.xtokensmp.data.PlayerData;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.tokens.TokenType;

/** Loads the plug-in from its plugin.yml on the server stand-in, as a server does. */
abstract class PluginTest {
    /**
     * JUnit provides a new empty folder for each test, so config and player files never carry over
     * between tests.
     */
    @TempDir
    Path dir;
    Server server;
    XTokenSMP plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        plugin = (XTokenSMP) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    static UUID uuid(String name) {
        // This is the name-based UUID of "OfflinePlayer:" plus the name, as offline-mode Minecraft
        // uses, so tests can reach a player's data before the player has joined.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    PlayerData data(String name) {
        return plugin.getPlayerDataManager().getPlayerData(uuid(name));
    }

    /** A player who had the first-join spin before. */
    Player join(String name) {
        // Marking the reward as received before joining stops the first-join spin from running and
        // filling slot 0.
        data(name).setReceivedFirstJoinReward(true);
        return server.join(name);
    }

    Player holding(String name, TokenType type, int level) {
        Player player = join(name);
        player.getInventory().setItemInMainHand(new Token(type, level).toItemStack());
        fire(new PlayerItemHeldEvent(player, 0, 0));
        // Held-token effects only show a tick after the held-item event (see
        // maxHealthFollowsTheTokenInTheMainHand), so the helper waits one tick.
        server.tick(1);
        return player;
    }

    void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    void click(Player player, Action action) {
        fire(new PlayerInteractEvent(player, action, EquipmentSlot.HAND));
    }

    static String said(List<String> lines) {
        // Colour codes are stripped and lines are joined with newlines, so tests can match with
        // contains, startsWith or endsWith over the whole history.
        return lines.stream().map(ChatColor::stripColor).collect(Collectors.joining("\n"));
    }

    List<ItemStack> drops() {
        // Only Item entities are kept, in the order the world lists them.
        return server.getWorld().getEntities().stream().filter(e -> e instanceof Item)
            .map(e -> ((Item) e).getItemStack()).collect(Collectors.toList());
    }
}

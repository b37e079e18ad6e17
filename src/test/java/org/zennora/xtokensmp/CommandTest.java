/*
 * Runs /token through the server's dispatcher and its tab completer as a player without
 * permission, as an op and as the console. It checks both the last message sent and the resulting
 * state: inventory, stored token levels, bans and active rituals. Players, data and messages come
 * from PluginTest's helpers.
 */
package org.zennora.xtokensmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.tokens.TokenType;

class CommandTest extends PluginTest {

    List<String> complete(CommandSender sender, String... args) {
        // Goes through the registered command, so completion reaches TokenTabCompleter exactly as
        // a client's request would.
        return plugin.getCommand("token").tabComplete(sender, "token", args);
    }

    @Test
    void adminSubcommandsNeedThePermission() throws Exception {
        Player steve = join("Steve");
        ConsoleCommandSender console = server.getConsoleSender();
        // All three admin forms are refused for a player without the permission, and the empty
        // first slot then confirms that the refused give handed out nothing.
        for (String line : List.of("token reload", "token give Steve breeze", "token skipritual all")) {
            server.dispatchCommand(steve, line);
            assertTrue(said(steve.messages).endsWith("You don't have permission to do that!"), line);
        }
        assertEquals(null, steve.getInventory().getItem(0));

        // The console passes the admin check: the first give uses the default level 1, the second
        // asks for level 3.
        server.dispatchCommand(console, "token give Steve breeze");
        server.dispatchCommand(console, "token give Steve ghast 3");
        // Slot 0 holds the Breeze token given first, at level 1, while the level 3 Ghast is
        // checked in the player's stored data.
        assertEquals(1, Token.fromItemStack(steve.getInventory().getItem(0)).getLevel());
        assertEquals(3, data("Steve").getTokenLevel(TokenType.GHAST));
        server.dispatchCommand(console, "token give Steve nosuch");
        assertTrue(said(console.messages).endsWith("Unknown token: nosuch!"));
        // 4 is outside 1 to 3, so it is rejected with the range message.
        server.dispatchCommand(console, "token give Steve ghast 4");
        assertTrue(said(console.messages).endsWith("The level must be 1, 2 or 3!"));

        File config = new File(plugin.getDataFolder(), "config.yml");
        // Rewrites config.yml on disk before the reload, so the Breeze tornado cooldown changing
        // from 30 to 7 proves that reload reads the file again.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("cooldown: 30", "cooldown: 7"));
        server.op("Steve");
        server.dispatchCommand(steve, "token reload");
        assertEquals(7, plugin.getTokenManager().getCooldownTime(TokenType.BREEZE, "tornado"));
    }

    @Test
    void skipRitualCompletesTheRitualHereOrAll() {
        Player steve = join("Steve");
        server.op("Steve");
        // Before any ritual starts, the single-ritual form finds nothing at Steve's location.
        server.dispatchCommand(steve, "token skipritual");
        assertTrue(said(steve.messages).endsWith("There is no ritual here!"));

        data("Alex").setBanned(true);
        data("Bob").setBanned(true);
        plugin.getRitualManager().startRitual(steve, uuid("Alex"), steve.getLocation());
        // Bob's ritual is 50 blocks east, so a skip at Steve's position lifts only Alex's ban.
        plugin.getRitualManager().startRitual(steve, uuid("Bob"), steve.getLocation().add(50, 0, 0));
        server.dispatchCommand(steve, "token skipritual");
        assertFalse(data("Alex").isBanned());
        assertTrue(data("Bob").isBanned());

        // "all" from the console ends the remaining ritual, unbans Bob and leaves no active
        // ritual.
        server.dispatchCommand(server.getConsoleSender(), "token skipritual all");
        assertFalse(data("Bob").isBanned());
        assertTrue(plugin.getRitualManager().getActiveRituals().isEmpty());
    }

    @Test
    void tabCompletionOffersSubcommandsPlayersTokensAndLevels() {
        Player steve = join("Steve");
        // Without the permission only "recipe" starts with "re"; the console also gets "reload".
        assertEquals(List.of("recipe"), complete(steve, "re"));
        assertEquals(List.of("recipe", "reload"), complete(server.getConsoleSender(), "re"));
        // With an empty prefix every token path is offered, in TokenType's declaration order.
        assertEquals(List.of("breeze", "enderman", "ghast", "skeleton", "magma", "dolphin", "creeper"),
            complete(steve, "recipe", ""));
        assertEquals(List.of("Steve"), complete(steve, "givelife", "st"));
        assertEquals(List.of("skeleton"), complete(steve, "give", "Steve", "sk"));
        assertEquals(List.of("1", "2", "3"), complete(steve, "give", "Steve", "ghast", ""));
    }
}

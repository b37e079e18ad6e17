/*
 * Routes /token by its first argument, matched case-insensitively, to one handler per subcommand.
 * Each handler first checks the sender (a player, or the admin permission), then the argument
 * count, then parses names and numbers through shared helpers. The helpers send their own red
 * error and return null, so a handler only stops on null and reaches a manager only once every
 * argument has parsed. Every message goes through ConfigManager.colorize, so the "&#RRGGBB"
 * prefixes become chat colours.
 */
package org.zennora.xtokensmp.commands;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.tokens.TokenType;
import org.zennora.xtokensmp.utils.ConfigManager;

/**
 * /token: the upgrade recipes, withdrawing and giving lives, and the admin subcommands give,
 * skipritual and reload. Each subcommand hands on to the manager that does the work.
 */
public class TokenCommand implements CommandExecutor {

    /**
     * Package-private so TokenTabCompleter checks the same permission node when it decides whether
     * to offer give, skipritual and reload.
     */
    static final String ADMIN_PERMISSION = "xtokensmp.admin";

    private final XTokenSMP plugin;

    public TokenCommand(XTokenSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the subcommand is the empty string, which matches no case and falls
        // through to the usage list; lower-casing lets "GIVE" work as "give".
        String subcommand = args.length > 0 ? args[0].toLowerCase() : "";
        switch (subcommand) {
            case "recipe" -> handleRecipe(sender, args);
            case "withdraw" -> handleWithdraw(sender, args);
            case "givelife" -> handleGiveLife(sender, args);
            case "give" -> handleGive(sender, args);
            case "skipritual" -> handleSkipRitual(sender, args);
            case "reload" -> handleReload(sender);
            default -> sendUsage(sender, label);
        }
        // Returning true even after usage or an error stops Bukkit from also sending the command's
        // registered usage text, because these handlers already answered.
        return true;
    }

    private void handleRecipe(CommandSender sender, String[] args) {
        // The player check comes before the argument count, so the console gets "Only players can
        // use this command!" even for a bare "/token recipe".
        Player player = requirePlayer(sender);
        if (player == null) return;
        if (args.length < 2) {
            error(sender, "Usage: /token recipe <token>");
            return;
        }
        // parseToken has already told the sender about an unknown name, so null just ends the
        // command.
        TokenType type = parseToken(sender, args[1]);
        if (type != null) {
            plugin.getGUIManager().openUpgradeRecipeGUI(player, type);
        }
    }

    private void handleWithdraw(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender);
        if (player == null) return;
        if (args.length < 2) {
            error(sender, "Usage: /token withdraw <number>");
            return;
        }
        // Any parsed int, including zero or a negative number, is passed on unchanged.
        Integer number = parseNumber(sender, args[1]);
        if (number != null) {
            plugin.getLifeManager().withdrawLife(player, number);
        }
    }

    private void handleGiveLife(CommandSender sender, String[] args) {
        // The sender is passed to giveLife as the giver, so only a player may use this form.
        Player player = requirePlayer(sender);
        if (player == null) return;
        if (args.length < 3) {
            error(sender, "Usage: /token givelife <player> <amount>");
            return;
        }
        Player target = parsePlayer(sender, args[1]);
        // The amount is parsed only once the target was found, so "/token givelife Nobody x" sends
        // only "Player Nobody is not online!" and not a second error about "x".
        Integer amount = target != null ? parseNumber(sender, args[2]) : null;
        if (amount != null) {
            plugin.getLifeManager().giveLife(player, target, amount);
        }
    }

    private void handleGive(CommandSender sender, String[] args) {
        // The permission check comes first, so a player without it gets the permission error even
        // when the arguments are also wrong.
        if (!requireAdmin(sender)) return;
        if (args.length < 3) {
            error(sender, "Usage: /token give <player> <token> [level]");
            return;
        }
        Player target = parsePlayer(sender, args[1]);
        if (target == null) return;
        TokenType type = parseToken(sender, args[2]);
        if (type == null) return;
        // The level is optional and defaults to 1: "/token give Steve ghast" gives a level 1 Ghast
        // token.
        Integer level = args.length > 3 ? parseNumber(sender, args[3]) : Integer.valueOf(1);
        if (level == null) return;
        // Both bounds are inclusive, so 1, 2 and 3 pass and 0 or 4 are refused before anything is
        // given.
        if (level < 1 || level > 3) {
            error(sender, "The level must be 1, 2 or 3!");
            return;
        }

        plugin.getTokenManager().giveToken(target, type, level);
        // This confirmation goes only to the sender; "&#00FF00" turns it green.
        sender.sendMessage(ConfigManager.colorize("&#00FF00Gave " + target.getName() + " the " + type.getDisplayName() + " Token (Level " + level + ")!"));
    }

    /**
     * Without "all", skips the ritual at the sender's location, so only a player can use that form.
     */
    private void handleSkipRitual(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        // "all" needs no location, so the console can use this form too.
        if (args.length > 1 && args[1].equalsIgnoreCase("all")) {
            plugin.getRitualManager().skipAllRituals();
            sender.sendMessage(ConfigManager.colorize("&#00FF00All rituals have been skipped!"));
            return;
        }

        Player player = requirePlayer(sender);
        if (player == null) return;
        // The player's own position is mapped to a ritual's location, or to null when no ritual is
        // there. CommandTest shows a ritual started 50 blocks away is not found.
        Location ritualLocation = plugin.getRitualManager().getRitualLocation(player.getLocation());
        if (ritualLocation == null) {
            error(sender, "There is no ritual here!");
            return;
        }
        // The ritual's own location is passed on, not the player's, since the two can differ.
        plugin.getRitualManager().skipRitual(ritualLocation);
        sender.sendMessage(ConfigManager.colorize("&#00FF00The ritual has been skipped!"));
    }

    private void handleReload(CommandSender sender) {
        if (!requireAdmin(sender)) return;
        // The reload runs before the confirmation, so the message only appears after the new
        // config has been taken in.
        plugin.reload();
        sender.sendMessage(ConfigManager.colorize("&#00FF00The config has been reloaded!"));
    }

    private void sendUsage(CommandSender sender, String label) {
        sender.sendMessage(ConfigManager.colorize("&#FFD700Usage:"));
        sender.sendMessage(ConfigManager.colorize("&#FFFFFF/" + label + " recipe <token>"));
        sender.sendMessage(ConfigManager.colorize("&#FFFFFF/" + label + " withdraw <number>"));
        sender.sendMessage(ConfigManager.colorize("&#FFFFFF/" + label + " givelife <player> <amount>"));
        // The admin lines are listed only to senders who hold the same permission that
        // requireAdmin checks.
        if (sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(ConfigManager.colorize("&#FFFFFF/" + label + " give <player> <token> [level]"));
            sender.sendMessage(ConfigManager.colorize("&#FFFFFF/" + label + " skipritual [all]"));
            sender.sendMessage(ConfigManager.colorize("&#FFFFFF/" + label + " reload"));
        }
    }

    /**
     * It returns null after sending the error, so each caller must return at once on null.
     */
    private Player requirePlayer(CommandSender sender) {
        if (sender instanceof Player player) {
            return player;
        }
        error(sender, "Only players can use this command!");
        return null;
    }

    private boolean requireAdmin(CommandSender sender) {
        if (sender.hasPermission(ADMIN_PERMISSION)) {
            return true;
        }
        error(sender, "You don't have permission to do that!");
        return false;
    }

    private Player parsePlayer(CommandSender sender, String name) {
        // Only an online player whose full name matches is found; a prefix such as "Ste" does not
        // match.
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            error(sender, "Player " + name + " is not online!");
        }
        return player;
    }

    private TokenType parseToken(CommandSender sender, String name) {
        TokenType type = TokenType.fromString(name);
        if (type == null) {
            error(sender, "Unknown token: " + name + "!");
        }
        return type;
    }

    /**
     * A boxed Integer lets null mean failure: "12abc", "" and a value beyond the int range such as
     * "99999999999" all throw NumberFormatException and send the same error.
     */
    private Integer parseNumber(CommandSender sender, String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            error(sender, text + " is not a number!");
            return null;
        }
    }

    /**
     * Every error is red; the hex prefix is put before the text, so it colours the whole message.
     */
    private void error(CommandSender sender, String message) {
        sender.sendMessage(ConfigManager.colorize("&#FF0000" + message));
    }
}

/*
 * Builds the candidates for the argument being typed from its position and the subcommand, then
 * keeps only those that start with what has been typed so far, ignoring case. The admin
 * subcommands are added only for senders with TokenCommand's permission, and token names come from
 * each TokenType's config path.
 */
package org.zennora.xtokensmp.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.tokens.TokenType;

/**
 * Completes /token: the subcommands (the admin ones only with the permission), then player names,
 * token names and levels where a subcommand takes them.
 */
public class TokenTabCompleter implements TabCompleter {

    private final XTokenSMP plugin;

    public TokenTabCompleter(XTokenSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // The first argument is read before the length is checked, so this relies on args holding
        // at least one element.
        String subcommand = args[0].toLowerCase();

        if (args.length == 1) {
            options.addAll(List.of("recipe", "withdraw", "givelife"));
            if (sender.hasPermission(TokenCommand.ADMIN_PERMISSION)) {
                options.addAll(List.of("give", "skipritual", "reload"));
            }
        } else if (args.length == 2 && (subcommand.equals("givelife") || subcommand.equals("give"))) {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                options.add(player.getName());
            }
        } else if ((args.length == 2 && subcommand.equals("recipe")) || (args.length == 3 && subcommand.equals("give"))) {
            for (TokenType type : TokenType.values()) {
                // Config paths are offered because they are names that /token accepts; CommandTest
                // lists them as, for example, "ghast" and "skeleton".
                options.add(type.getConfigPath());
            }
        } else if (args.length == 4 && subcommand.equals("give")) {
            options.addAll(List.of("1", "2", "3"));
        } else if (args.length == 2 && subcommand.equals("skipritual")) {
            options.add("all");
        }

        // Both sides are lower-cased, so "st" keeps "Steve" and "sk" keeps "skeleton"; an empty
        // last argument keeps every option.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        // With no match this returns an empty list rather than null, so Bukkit adds no default
        // player names.
        return options;
    }
}

/*
 * Shows one player a timed title-and-sound spin through every token type, then picks a random
 * token and passes it to a callback. startAnimation delays the start, repeats showTokenDisplay
 * once per frame, and when it finishes calls showFinalTokenDisplay and schedules the callback. The
 * pick is also stored for getFinalSelectedToken.
 */
package org.zennora.xtokensmp.utils;

import java.util.Random;
import java.util.function.Consumer;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.tokens.TokenType;

public class TokenSpinner {

    private final XTokenSMP plugin;
    private final Player player;
    private final Random random = new Random();
    private BukkitTask animationTask;
    /**
     * Null until the spin finishes; it is set just before the final display and the callback.
     */
    private TokenType finalSelectedToken;

    public TokenSpinner(XTokenSMP plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    /**
     * The callback runs later on the server thread; if the player goes offline mid-spin, it is
     * never called.
     */
    public void startAnimation(Consumer<TokenType> callback) {
        TokenType[] allTokens = TokenType.values();
        if (allTokens.length == 0) {
            // No token types exist, so the callback gets null right away.
            callback.accept(null); 
            return;
        }

        // Length of the spin in server ticks, read from config with a default of 70.
        final int spinDuration = plugin.getConfigManager().getInt("first-join.animation-duration", 70); 
        final int tickInterval = 3; 

        player.sendTitle(ConfigManager.colorize("&#FFD700&lTokenSMP"), ConfigManager.colorize("&#FFFFFFSelecting your token..."), 10, 60, 10);
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 0.8f, 1.0f); 

        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            animationTask = new BukkitRunnable() {
                int ticks = 0;
                int currentTokenIndex = 0;

                @Override
                public void run() {
                    if (!player.isOnline()) {
                        this.cancel();
                        return;
                    }

                    ticks += tickInterval;
                    currentTokenIndex = (currentTokenIndex + 1) % allTokens.length;
                    TokenType currentToken = allTokens[currentTokenIndex];

                    showTokenDisplay(currentToken);

                    // With the default of 70 and a 3-tick interval, ticks reaches 72 on the 24th
                    // frame, so the spin stops there.
                    if (ticks >= spinDuration) {
                        this.cancel();
                        // The winner is drawn separately from the token shown in the last frame,
                        // so the cycling is only visual.
                        finalSelectedToken = allTokens[random.nextInt(allTokens.length)];
                        if (finalSelectedToken != null) {
                            showFinalTokenDisplay(finalSelectedToken);
                        }

                        // Waits 50 ticks so the final title and particles play before the caller
                        // acts on the result.
                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> 
                            callback.accept(finalSelectedToken), 50L);
                    }
                }
            }.runTaskTimer(plugin, 0L, tickInterval);
        }, 10L); // 0.5 second delay before spinning
    }

    private void showTokenDisplay(TokenType token) {
        String tokenChar = TokenDisplayUtil.getTokenCharacter(token);
        String subtitle = ConfigManager.colorize("&#FFFFFF" + token.getDisplayName() + " &#FFFFFFToken");

        player.sendTitle(tokenChar, subtitle, 2, 6, 2);
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.0f); 
    }

    private void showFinalTokenDisplay(TokenType token) {
        String tokenChar = TokenDisplayUtil.getTokenCharacter(token);
        String subtitle = ConfigManager.colorize("&#FFFFFF" + token.getDisplayName() + " &#FFFFFFToken");

        player.sendTitle(tokenChar, subtitle, 15, 60, 20); 
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.0f); 

        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // Counting by 2 from 0, bursts fire at ticks 0 through 40, 21 in all, and the task
                // ends on the next run.
                if (ticks > 40 || !player.isOnline()) {
                    this.cancel();
                    return;
                }
                player.getWorld().spawnParticle(Particle.TOTEM, player.getLocation().add(0, 1, 0), 10, 0.5, 0.5, 0.5, 0.1);
                ticks += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    public TokenType getFinalSelectedToken() {
        return finalSelectedToken;
    }
}

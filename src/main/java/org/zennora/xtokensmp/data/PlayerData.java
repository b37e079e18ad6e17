/*
 * Holds one player's mutable game state: lives starting at 4, a ban flag, a first-join reward
 * flag, the level of each token type held, and per-token form cooldown end times. Token levels sit
 * in a map where a missing type reads as level 0, and cooldowns sit in a string-keyed map of end
 * times checked against the system clock.
 */
package org.zennora.xtokensmp.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zennora.xtokensmp.tokens.TokenType;

public class PlayerData {
    
    private final UUID uuid;
    private int lives;
    private boolean banned;
    private boolean receivedFirstJoinReward;
    
    private final Map<TokenType, Integer> tokenLevels;
    private final Map<String, Long> formCooldowns;
    
    public PlayerData(UUID uuid) {
        this.uuid = uuid;
        this.lives = 4;
        this.banned = false;
        this.receivedFirstJoinReward = false;
        this.tokenLevels = new HashMap<>();
        this.formCooldowns = new HashMap<>();
    }
    
    public UUID getUuid() {
        return uuid;
    }
    
    public int getLives() {
        return lives;
    }
    
    public void setLives(int lives) {
        // Clamps to 0–4 at both ends, so 7 becomes 4 and −2 becomes 0.
        this.lives = Math.max(0, Math.min(4, lives));
    }
    
    /**
     * Caps only the top: 3 lives plus 2 gives 4.
     */
    public void addLives(int amount) {
        this.lives = Math.min(4, this.lives + amount);
    }
    
    /**
     * Floors only at 0: 1 life minus 3 gives 0.
     */
    public void removeLives(int amount) {
        this.lives = Math.max(0, this.lives - amount);
    }
    
    public boolean isBanned() {
        return banned;
    }
    
    public void setBanned(boolean banned) {
        this.banned = banned;
    }
    
    public int getTokenLevel(TokenType tokenType) {
        return tokenLevels.getOrDefault(tokenType, 0);
    }
    
    /**
     * Only ever raises a level and does not clamp it: from level 2, adding 1 leaves 2 while adding
     * 3 stores 3.
     */
    public void addToken(TokenType tokenType, int level) {
        int currentLevel = tokenLevels.getOrDefault(tokenType, 0);
        if (level > currentLevel) {
            tokenLevels.put(tokenType, level);
        }
    }
    
    /**
     * Clamps into 1–3, so 0 becomes 1 and 5 becomes 3; a token cannot be removed this way.
     */
    public void setTokenLevel(TokenType tokenType, int level) {
        tokenLevels.put(tokenType, Math.max(1, Math.min(3, level)));
    }
    
    public boolean hasToken(TokenType tokenType) {
        return tokenLevels.containsKey(tokenType) && tokenLevels.get(tokenType) > 0;
    }
    
    /**
     * Returns a copy, so changes to the returned map do not touch this player.
     */
    public Map<TokenType, Integer> getTokenLevels() {
        return new HashMap<>(tokenLevels);
    }
    
    /**
     * Stored under the token name plus "_form" as an absolute wall-clock time in milliseconds.
     */
    public void setFormCooldown(TokenType tokenType, long endTime) {
        formCooldowns.put(tokenType.name() + "_form", endTime);
    }
    
    public long getFormCooldownEnd(TokenType tokenType) {
        return formCooldowns.getOrDefault(tokenType.name() + "_form", 0L);
    }
    
    /**
     * With no stored end time the default 0 lies in the past, so the form is not on cooldown.
     */
    public boolean isFormOnCooldown(TokenType tokenType) {
        long endTime = getFormCooldownEnd(tokenType);
        return System.currentTimeMillis() < endTime;
    }
    
    public boolean hasReceivedFirstJoinReward() {
        return receivedFirstJoinReward;
    }
    
    public void setReceivedFirstJoinReward(boolean received) {
        this.receivedFirstJoinReward = received;
    }
}

/*
 * Maps each token type to the one-character string used as the title during the token spin; a null
 * token makes the switch throw.
 */
package org.zennora.xtokensmp.utils;

import org.zennora.xtokensmp.tokens.TokenType;

public class TokenDisplayUtil {

    public static String getTokenCharacter(TokenType token) {
        switch (token) {
            case CREEPER: return "\u30AF";
            case BREEZE: return "\u30D6"; 
            case ENDERMAN: return "\u30A8"; 
            case GHAST: return "\u30AC"; 
            case SKELETON: return "\u30B9"; 
            case MAGMA: return "\u30DE"; 
            case DOLPHIN: return "\u30C9"; 
            // Any unlisted constant gets the same character as CREEPER.
            default: return "\u30AF";
        }
    }
}

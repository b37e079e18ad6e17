// Stand-in for the Bukkit server API (1.20): the potion effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOW, FAST_DIGGING, INCREASE_DAMAGE, REGENERATION, LUCK
}

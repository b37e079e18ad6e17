// Stand-in for the Bukkit server API (1.20): boss bar colours.
package org.bukkit.boss;

public enum BarColor {
    PURPLE, YELLOW, RED
}

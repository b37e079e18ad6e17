// Stand-in for the Bukkit server API (1.20): boss bar styles.
package org.bukkit.boss;

public enum BarStyle {
    SOLID, SEGMENTED_10
}

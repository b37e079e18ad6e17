// Stand-in for the Bukkit server API (1.20): the attributes the plug-in reads.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH
}

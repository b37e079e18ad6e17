// Stand-in for the Bukkit server API (1.20): the slots an item can be used from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}

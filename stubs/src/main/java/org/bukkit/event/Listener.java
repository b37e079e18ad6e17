// Stand-in for the Bukkit server API (1.20): a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}

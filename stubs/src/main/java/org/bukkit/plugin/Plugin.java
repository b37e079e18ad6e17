// Stand-in for the Bukkit server API (1.20): a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}

// Stand-in for the Bukkit server API (1.20): a player the server knows, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    default boolean isBanned() {
        return getName() != null && Bukkit.getBanList(BanList.Type.NAME).isBanned(getName());
    }
}

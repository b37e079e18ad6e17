// Stand-in for the Bukkit server API (1.20): what can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}

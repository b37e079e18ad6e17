// Stand-in for the Bukkit server API (1.20): a small fireball.
package org.bukkit.entity;

public class SmallFireball extends Fireball {
}

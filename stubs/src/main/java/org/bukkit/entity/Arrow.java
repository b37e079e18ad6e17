// Stand-in for the Bukkit server API (1.20): an arrow.
package org.bukkit.entity;

public class Arrow extends AbstractArrow {
}

// Stand-in for the Bukkit server API (1.20): a connected player. What the player is sent (chat,
// titles, action bar) is kept in public fields for a look, and shown by the server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer, ProjectileSource {
    public final List<String> messages = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    public String actionBar;
    private final Server server;
    private final String name;
    private final boolean playedBefore;
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final List<PotionEffect> effects = new ArrayList<>();
    private double health = 20;
    private boolean sneaking;
    private Player killer;

    public Player(Server server, UUID id, String name, boolean playedBefore) {
        this.server = server;
        this.uuid = id;
        this.name = name;
        this.playedBefore = playedBefore;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean isOnline() {
        return server.getPlayer(uuid) == this;
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return isOp() || server.isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.show(name, message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Fade and stay times are ignored; Bukkit uses them to time the title.
        titles.add(title + " " + subtitle);
        server.show(name, "[title] " + title + " " + subtitle);
    }

    /**
     * Plays nothing here; Bukkit sends the sound to the player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void kickPlayer(String message) {
        server.show(name, "[kicked] " + message);
        server.quit(this);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute gives the max-health instance; Bukkit returns the one asked for.
        return maxHealth;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue());
        }
        this.health = health;
    }

    /** Damage lowers health; brought to 0, the player dies, killed by source when it is a player. */
    public void damage(double amount, Entity source) {
        health = Math.max(0, health - amount);
        if (health == 0) {
            killer = source instanceof Player p ? p : null;
            Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
            // Health is refilled at once after the death event; in Bukkit the player stays dead
            // until respawn.
            health = maxHealth.getValue();
        }
    }

    public Player getKiller() {
        return killer;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /** Walks the look direction to the first block that is not see-through (air when null). */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location at = getEyeLocation();
        Vector step = at.getDirection().multiply(0.1);
        Block block = at.getBlock();
        for (int i = 0; i < maxDistance * 10; i++) {
            boolean seeThrough = transparent == null ? block.getType() == Material.AIR
                : transparent.contains(block.getType());
            if (!seeThrough) {
                break;
            }
            block = at.add(step).getBlock();
        }
        return block;
    }

    /** Mines the block as this player: BlockBreakEvent, then, unless cancelled, air and a drop. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // Drops one of the block's own material whatever the tool; Bukkit drops what block and
        // tool yield.
        block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(block.getType()));
        block.setType(Material.AIR);
        return true;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.removeIf(e -> e.getType() == effect.getType());
        return effects.add(effect);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (position != ChatMessageType.ACTION_BAR) {
                Player.this.sendMessage(text);
            } else if (!text.equals(actionBar)) {
                actionBar = text;
                server.show(name, "[action bar] " + text);
            }
        }
    }
}

/*
 * Turns a token held in the main hand into combat abilities, and keeps the player's max health in
 * line with that token. Sneak plus right click runs the first ability, sneak plus left click the
 * second, and sneak plus the swap-hands key the form ability. Each path checks the token level,
 * then a cooldown, records the new cooldown, and only then dispatches on the token type. The first
 * two abilities keep cooldowns in the token manager, under names from getAbility1Name and
 * getAbility2Name. The form uses a per-player end time in PlayerData that is saved at once. Most
 * effects run later through Bukkit scheduler tasks that animate particles, remove spawned arrows
 * or put changed blocks back.
 */
package org.zennora.xtokensmp.listeners;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.BlockState;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.zennora.xtokensmp.XTokenSMP;
import org.zennora.xtokensmp.data.PlayerData;
import org.zennora.xtokensmp.tokens.Token;
import org.zennora.xtokensmp.tokens.TokenType;
import org.zennora.xtokensmp.utils.ConfigManager;

/**
 * Bukkit event listener that keeps no per-player state of its own: cooldowns, health values and
 * pending effects live in the plugin's managers, the player's attributes and scheduled tasks.
 */
public class TokenAbilityListener implements Listener {

    /**
     * Supplies the token, config, player data and GUI managers, and is the owner passed to every
     * scheduled task.
     */
    private final XTokenSMP plugin;

    public TokenAbilityListener(XTokenSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH priority runs after lower-priority handlers, so the cancel made here takes effect over
     * theirs.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        
        // Bukkit fires this event once per hand. Dropping the off-hand call keeps one click from
        // triggering an ability twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        ItemStack item = player.getInventory().getItemInMainHand();
        
        Token token = Token.fromItemStack(item);
        if (token == null) return;
        
        // The sneak test comes after the token test. Plain clicks with a token, and any clicks
        // without one, pass through uncancelled.
        if (!player.isSneaking()) return;
        
        Action action = event.getAction();
        
        // Cancelling suppresses the click's normal effect while the ability runs. Physical
        // actions, such as stepping on a pressure plate, match neither branch and are left alone.
        if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            event.setCancelled(true);
            executeAbility1(player, token);
        } else if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
            event.setCancelled(true);
            executeAbility2(player, token);
        }
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        
        // Only the main-hand item is read, even though the swap key moves items between hands.
        // Cancelling keeps the token from moving into the off hand.
        if (!player.isSneaking()) return;
        
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        Token token = Token.fromItemStack(mainHand);
        
        if (token == null) return;
        
        event.setCancelled(true);
        executeAbility3(player, token);
    }

    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        
        // The held-item event fires before the new slot becomes the main hand. Waiting one tick
        // lets the health update read the item the player switched to.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            updatePlayerHealthForToken(player);
        }, 1L);
    }

    /**
     * Max health is 20 base points plus two per heart the token type grants, or plain 20 without a
     * token. For example, a type with 5 base hearts gives 20 + 10 = 30.
     */
    private void updatePlayerHealthForToken(Player player) {
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        Token token = Token.fromItemStack(mainHand);
        
        double baseHealth = 20.0;
        
        if (token != null) {
            int extraHearts = token.getType().getBaseHearts();
            baseHealth = 20.0 + (extraHearts * 2);
        }
        
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHealthAttr != null) {
            // Setting the base value overwrites whatever doubleHealth set earlier. Changing the
            // held slot while a form is active therefore drops the doubled maximum at once.
            maxHealthAttr.setBaseValue(baseHealth);
            
            // Current health is only clamped down when the new maximum is lower, never raised. For
            // example, 40 health drops to 20 when the token leaves the hand.
            if (player.getHealth() > baseHealth) {
                player.setHealth(baseHealth);
            }
        }
    }

    /**
     * Sneak-right-click path. It needs token level 1 or more and shows a locked title otherwise.
     */
    private void executeAbility1(Player player, Token token) {
        TokenType type = token.getType();
        int level = token.getLevel();
        
        if (level < 1) {
            showLockedMessage(player, 1);
            return;
        }
        
        String abilityName = getAbility1Name(type);
        
        // The remaining time is whatever getRemainingCooldown returns, inserted in place of %time%
        // in the configured message.
        if (plugin.getTokenManager().isOnCooldown(player, type, abilityName)) {
            long remaining = plugin.getTokenManager().getRemainingCooldown(player, type, abilityName);
            player.sendMessage(plugin.getConfigManager().getMessage("ability-cooldown").replace("%time%", String.valueOf(remaining)));
            return;
        }
        
        // The cooldown is recorded before the ability runs, so it is spent even when the ability
        // ends without effect. Lava Trap with no player in range is one such case.
        int cooldown = plugin.getTokenManager().getCooldownTime(type, abilityName);
        plugin.getTokenManager().setCooldown(player, type, abilityName, cooldown);
        
        // Any type without a case here has already thrown in getAbility1Name, before a cooldown
        // was set.
        switch (type) {
            case BREEZE: executeTornado(player); break;
            case ENDERMAN: executeSnapTeleport(player); break;
            case GHAST: executeEmberBall(player); break;
            case SKELETON: executeArrowStrike(player); break;
            case MAGMA: executeFirequake(player); break;
            case DOLPHIN: executeRiptide(player); break;
            case CREEPER: executeOrbitalStab(player); break;
        }
    }

    /**
     * Same sequence as executeAbility1, but it requires level 2 and uses the second ability's
     * names and effects.
     */
    private void executeAbility2(Player player, Token token) {
        TokenType type = token.getType();
        int level = token.getLevel();
        
        if (level < 2) {
            showLockedMessage(player, 2);
            return;
        }
        
        String abilityName = getAbility2Name(type);
        
        if (plugin.getTokenManager().isOnCooldown(player, type, abilityName)) {
            long remaining = plugin.getTokenManager().getRemainingCooldown(player, type, abilityName);
            player.sendMessage(plugin.getConfigManager().getMessage("ability-cooldown").replace("%time%", String.valueOf(remaining)));
            return;
        }
        
        int cooldown = plugin.getTokenManager().getCooldownTime(type, abilityName);
        plugin.getTokenManager().setCooldown(player, type, abilityName, cooldown);
        
        switch (type) {
            case BREEZE: executeMaceJump(player); break;
            case ENDERMAN: executeForceTeleport(player); break;
            case GHAST: executeHellRain(player); break;
            case SKELETON: executeOneShotArrow(player); break;
            case MAGMA: executeLavaTrap(player); break;
            case DOLPHIN: executeFrostByte(player); break;
            case CREEPER: executeOrbitalStrike(player); break;
        }
    }

    /**
     * Form path. It needs level 3 and uses its own cooldown, stored per player and per type in
     * PlayerData rather than in the token manager.
     */
    private void executeAbility3(Player player, Token token) {
        TokenType type = token.getType();
        int level = token.getLevel();
        
        if (level < 3) {
            showLockedMessage(player, 3);
            return;
        }
        
        PlayerData data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        
        if (data.isFormOnCooldown(type)) {
            // Remaining seconds come from integer division of the milliseconds left, so 90,500 ms
            // shows as 90.
            long remaining = (data.getFormCooldownEnd(type) - System.currentTimeMillis()) / 1000;
            player.sendMessage(plugin.getConfigManager().getMessage("ability-cooldown").replace("%time%", String.valueOf(remaining)));
            return;
        }
        
        // 24-hour form cooldown
        data.setFormCooldown(type, System.currentTimeMillis() + 86400000L);
        // Saving right away writes the new end time before any form effect is applied.
        plugin.getPlayerDataManager().savePlayerData(player.getUniqueId());
        
        // Once the form cooldown is stored, resetCooldowns is called for this token type, and then
        // the form's effects are applied.
        plugin.getTokenManager().resetCooldowns(player, type);
        
        executeFormAbility(player, type);
    }

    /**
     * The title fades in over 10 ticks, stays for 40 and fades out over 10, with an empty
     * subtitle.
     */
    private void showLockedMessage(Player player, int level) {
        player.sendTitle(ConfigManager.colorize("&#FF0000Level " + level + " Locked!"), "", 10, 40, 10);
    }

    /**
     * The returned names are the keys passed to isOnCooldown, getRemainingCooldown,
     * getCooldownTime and setCooldown. Changing one changes which cooldown entry the ability uses.
     */
    private String getAbility1Name(TokenType type) {
        switch (type) {
            case BREEZE: return "tornado";
            case ENDERMAN: return "snap-teleport";
            case GHAST: return "ember-ball";
            case SKELETON: return "arrow-strike";
            case MAGMA: return "firequake";
            case DOLPHIN: return "riptide";
            case CREEPER: return "orbital-stab";
            // Any other type throws here, before a cooldown check or any effect.
            default: throw new IllegalArgumentException("No ability for " + type);
        }
    }

    private String getAbility2Name(TokenType type) {
        switch (type) {
            case BREEZE: return "mace-jump";
            case ENDERMAN: return "force-teleport";
            case GHAST: return "hell-rain";
            case SKELETON: return "one-shot";
            case MAGMA: return "lava-trap";
            case DOLPHIN: return "frost-byte";
            case CREEPER: return "orbital-strike";
            default: throw new IllegalArgumentException("No ability for " + type);
        }
    }

    // BREEZE - Tornado
    private void executeTornado(Player player) {
        // The centre is fixed at the cast position, so the funnel and its hits stay there even if
        // the caster walks away.
        Location center = player.getLocation();
        World world = player.getWorld();
        
        world.playSound(center, Sound.ENTITY_WITHER_SHOOT, 1f, 0.5f);
        
        // Runs every 2 ticks for 60 runs, about 120 ticks or 6 seconds in all.
        new BukkitRunnable() {
            int ticks = 0;
            double angle = 0;
            
            @Override
            public void run() {
                if (ticks >= 60) {
                    cancel();
                    return;
                }
                
                // Twelve layers rise 0.5 blocks apart, with radius growing by 0.35 from 1 at the
                // bottom to 4.85 at y = 11. Three strands per layer sit 2.09 radians (about a
                // third of a turn) apart. Adding y * 0.5 to each layer's angle twists them into a
                // spiral.
                for (int y = 0; y < 12; y++) {
                    double radius = 1 + (y * 0.35);
                    for (int p = 0; p < 3; p++) {
                        double offsetAngle = angle + (y * 0.5) + (p * 2.09);
                        double x = center.getX() + radius * Math.cos(offsetAngle);
                        double z = center.getZ() + radius * Math.sin(offsetAngle);
                        Location particleLoc = new Location(world, x, center.getY() + (y * 0.5), z);
                        
                        // Every run spawns 36 points, each with cloud, sweep and end-rod
                        // particles, plus a ground burst below.
                        world.spawnParticle(Particle.CLOUD, particleLoc, 5, 0.15, 0.15, 0.15, 0.02);
                        world.spawnParticle(Particle.SWEEP_ATTACK, particleLoc, 2, 0.1, 0.1, 0.1, 0);
                        world.spawnParticle(Particle.END_ROD, particleLoc, 1, 0.1, 0.1, 0.1, 0.01);
                    }
                }
                
                world.spawnParticle(Particle.EXPLOSION_NORMAL, center.clone().add(0, 0.5, 0), 
                    8, 2, 0.2, 2, 0.05);
                
                // On every run, each other player in the 5 by 10 by 5 box around the centre gets
                // an upward velocity of 4 and takes 10 damage credited to the caster. A player who
                // is still in the box on a later run is hit again.
                for (Entity entity : world.getNearbyEntities(center, 5, 10, 5)) {
                    if (entity instanceof Player target && !target.equals(player)) {
                        target.setVelocity(new Vector(0, 4, 0));
                        target.damage(10, player);
                    }
                }
                
                // Turning the base angle 0.6 radians per run spins the whole funnel.
                angle += 0.6;
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
        
        player.sendMessage(ConfigManager.colorize("&#00CED1Tornado activated!"));
    }

    // BREEZE - Mace Jump
    private void executeMaceJump(Player player) {
        Location startLoc = player.getLocation();
        World world = player.getWorld();
        
        world.playSound(startLoc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.5f, 1.5f);
        world.spawnParticle(Particle.EXPLOSION_LARGE, startLoc, 3, 0.5, 0.1, 0.5, 0);
        world.spawnParticle(Particle.CLOUD, startLoc, 30, 1, 0.3, 1, 0.1);
        
        // Purely vertical launch of 3.5. The timer below only draws trail and landing effects; it
        // does not damage anyone.
        player.setVelocity(new Vector(0, 3.5, 0));
        
        new BukkitRunnable() {
            @Override
            public void run() {
                // Stops quietly if the player logs out mid-air, so the task never outlives the
                // player.
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                
                // Landing is detected through isOnGround. The burst there is particles and sound
                // only, after which the task ends.
                if (player.isOnGround()) {
                    Location landLoc = player.getLocation();
                    world.spawnParticle(Particle.EXPLOSION_HUGE, landLoc, 1, 0, 0, 0, 0);
                    world.spawnParticle(Particle.CLOUD, landLoc, 50, 2, 0.5, 2, 0.1);
                    world.playSound(landLoc, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1.2f);
                    cancel();
                    return;
                }
                
                world.spawnParticle(Particle.CLOUD, player.getLocation(), 8, 0.4, 0.4, 0.4, 0.02);
                world.spawnParticle(Particle.END_ROD, player.getLocation(), 3, 0.3, 0.3, 0.3, 0.01);
            }
        }.runTaskTimer(plugin, 0L, 2L);
        
        player.sendMessage(ConfigManager.colorize("&#00CED1Mace Jump activated!"));
    }

    // ENDERMAN - Snap Teleport
    private void executeSnapTeleport(Player player) {
        // Both Enderman abilities only open a player selector, passing an action string and null
        // to the GUI manager. Nothing in this method moves a player.
        plugin.getGUIManager().openPlayerSelector(player, "teleport_self", null);
    }

    // ENDERMAN - Force Teleport
    private void executeForceTeleport(Player player) {
        plugin.getGUIManager().openPlayerSelector(player, "teleport_player_a", null);
    }

    // GHAST - Ember Ball
    private void executeEmberBall(Player player) {
        Location loc = player.getEyeLocation();
        World world = player.getWorld();
        // The look direction scaled to length 2 serves first as a spawn offset and then,
        // normalised, as the heading.
        Vector direction = loc.getDirection().multiply(2);
        
        world.playSound(loc, Sound.ENTITY_GHAST_SHOOT, 1.5f, 0.8f);
        world.spawnParticle(Particle.FLAME, loc, 50, 0.8, 0.8, 0.8, 0.15);
        world.spawnParticle(Particle.LAVA, loc, 20, 0.5, 0.5, 0.5, 0);
        world.spawnParticle(Particle.SMOKE_LARGE, loc, 25, 0.6, 0.6, 0.6, 0.05);
        
        // loc.add changes loc itself, so the fireball spawns 2 blocks ahead of the eyes. normalize
        // then shrinks the same vector back to length 1 for setDirection.
        Fireball fireball = world.spawn(loc.add(direction), Fireball.class);
        fireball.setDirection(direction.normalize());
        // Yield 4 sets the explosion power, incendiary lets it start fires, and the shooter
        // credits the caster.
        fireball.setYield(4f);
        fireball.setIsIncendiary(true);
        fireball.setShooter(player);
        
        // Draws a trail every tick until the fireball is dead, which also ends the task.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (fireball.isDead()) {
                    cancel();
                    return;
                }
                
                world.spawnParticle(Particle.FLAME, fireball.getLocation(), 15, 0.3, 0.3, 0.3, 0.05);
                world.spawnParticle(Particle.SMOKE_NORMAL, fireball.getLocation(), 8, 0.2, 0.2, 0.2, 0.02);
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        player.sendMessage(ConfigManager.colorize("&#FF69B4Ember Ball launched!"));
    }

    // GHAST - Hell Rain
    private void executeHellRain(Player player) {
        Location center = player.getLocation();
        World world = player.getWorld();
        
        world.playSound(center, Sound.ENTITY_GHAST_WARN, 1.5f, 0.5f);
        world.spawnParticle(Particle.FLAME, center.clone().add(0, 5, 0), 100, 10, 3, 10, 0.1);
        
        // Runs 20 times, 4 ticks apart (80 ticks, or 4 seconds), with two small fireballs per run,
        // 40 in all.
        new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                if (count >= 20) {
                    cancel();
                    return;
                }
                
                for (int i = 0; i < 2; i++) {
                    // (Math.random() - 0.5) * 25 spans -12.5 to 12.5. Drops therefore start in a
                    // 25 by 25 square centred on the cast point, 35 blocks above it.
                    double x = center.getX() + (Math.random() - 0.5) * 25;
                    double z = center.getZ() + (Math.random() - 0.5) * 25;
                    Location spawnLoc = new Location(world, x, center.getY() + 35, z);
                    
                    world.spawnParticle(Particle.FLAME, spawnLoc, 20, 1, 0.5, 1, 0.1);
                    world.playSound(spawnLoc, Sound.ENTITY_BLAZE_SHOOT, 0.5f, 1.2f);
                    
                    SmallFireball fireball = world.spawn(spawnLoc, SmallFireball.class);
                    // A straight-down heading, so each fireball falls onto the point under its
                    // spawn.
                    fireball.setDirection(new Vector(0, -1.5, 0));
                    fireball.setShooter(player);
                }
                
                count++;
            }
        }.runTaskTimer(plugin, 0L, 4L);
        
        player.sendMessage(ConfigManager.colorize("&#FF69B4Hell Rain activated!"));
    }

    // SKELETON - Arrow Strike
    private void executeArrowStrike(Player player) {
        // The ring is fired from one block above the caster's feet.
        Location loc = player.getLocation().add(0, 1, 0);
        World world = player.getWorld();
        
        world.playSound(loc, Sound.ENTITY_SKELETON_SHOOT, 2f, 0.5f);
        world.spawnParticle(Particle.EXPLOSION_LARGE, loc, 2, 0.5, 0.5, 0.5, 0);
        world.spawnParticle(Particle.CRIT, loc, 80, 2, 1, 2, 0.2);
        world.spawnParticle(Particle.CRIT_MAGIC, loc, 60, 2, 1, 2, 0.15);
        
        // 36 arrows, 10 degrees apart, cover a full circle. Each gets a slight upward tilt of 0.1
        // before being scaled by 2.5.
        for (int i = 0; i < 36; i++) {
            double angle = Math.toRadians(i * 10);
            Vector direction = new Vector(Math.cos(angle), 0.1, Math.sin(angle));
            
            Arrow arrow = world.spawn(loc, Arrow.class);
            arrow.setVelocity(direction.multiply(2.5));
            arrow.setShooter(player);
            // Each arrow can pierce up to 5 entities, cannot be picked up and glows so it is
            // visible in flight.
            arrow.setPierceLevel(5);
            arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
            arrow.setGlowing(true);
            
            // Each arrow has its own 80-tick (4 second) removal task, which leaves a smoke puff if
            // the arrow still exists then.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!arrow.isDead()) {
                    world.spawnParticle(Particle.SMOKE_NORMAL, arrow.getLocation(), 5, 0.1, 0.1, 0.1, 0.02);
                    arrow.remove();
                }
            }, 80L);
        }
        
        player.sendMessage(ConfigManager.colorize("&#DC143CArrow Strike activated!"));
    }

    // SKELETON - One-Shot Arrow
    private void executeOneShotArrow(Player player) {
        Location loc = player.getEyeLocation();
        World world = player.getWorld();
        Vector direction = loc.getDirection();
        
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 2f, 0.3f);
        world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 0.8f, 1.5f);
        world.spawnParticle(Particle.CRIT_MAGIC, loc, 40, 0.5, 0.5, 0.5, 0.1);
        world.spawnParticle(Particle.ENCHANTMENT_TABLE, loc, 30, 0.3, 0.3, 0.3, 0.5);
        
        Arrow arrow = world.spawn(loc, Arrow.class);
        // Speed 6 along the look direction. setDamage sets the arrow's base damage to 1000.
        arrow.setVelocity(direction.multiply(6));
        arrow.setShooter(player);
        arrow.setDamage(1000);
        arrow.setCritical(true);
        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        arrow.setGlowing(true);
        
        new BukkitRunnable() {
            @Override
            public void run() {
                // The trail ends once the arrow is dead or no longer valid, with an explosion
                // effect at its last location.
                if (arrow.isDead() || !arrow.isValid()) {
                    world.spawnParticle(Particle.EXPLOSION_LARGE, arrow.getLocation(), 3, 0.5, 0.5, 0.5, 0);
                    cancel();
                    return;
                }
                
                world.spawnParticle(Particle.CRIT_MAGIC, arrow.getLocation(), 10, 0.1, 0.1, 0.1, 0.05);
                world.spawnParticle(Particle.END_ROD, arrow.getLocation(), 3, 0, 0, 0, 0.02);
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        // A separate 80-tick removal clears an arrow that is still in the world, for example one
        // stuck in a block, which also ends the trail task.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!arrow.isDead()) {
                arrow.remove();
            }
        }, 80L);
        
        player.sendMessage(ConfigManager.colorize("&#DC143COne-Shot Arrow fired!"));
    }

    // MAGMA - Firequake
    private void executeFirequake(Player player) {
        Location loc = player.getLocation();
        World world = player.getWorld();
        
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.5f);
        world.playSound(loc, Sound.BLOCK_LAVA_POP, 2f, 0.8f);
        
        // The bursts spread up to 5 blocks horizontally around the caster; they are visual only.
        world.spawnParticle(Particle.LAVA, loc, 100, 5, 2, 5, 0);
        world.spawnParticle(Particle.FLAME, loc, 80, 4, 1, 4, 0.1);
        world.spawnParticle(Particle.SMOKE_LARGE, loc, 50, 4, 2, 4, 0.05);
        world.spawnParticle(Particle.EXPLOSION_LARGE, loc, 5, 3, 0.5, 3, 0);
        
        // Spawns 12 magma cubes of size 2 at random points within ±6 blocks in x and z, at the
        // caster's height.
        for (int i = 0; i < 12; i++) {
            double x = loc.getX() + (Math.random() - 0.5) * 12;
            double z = loc.getZ() + (Math.random() - 0.5) * 12;
            Location spawnLoc = new Location(world, x, loc.getY(), z);
            
            world.spawnParticle(Particle.LAVA, spawnLoc, 10, 0.5, 0.5, 0.5, 0);
            
            MagmaCube cube = world.spawn(spawnLoc, MagmaCube.class);
            cube.setSize(2);
        }
        
        player.sendMessage(ConfigManager.colorize("&#FFD700Firequake activated!"));
    }

    // MAGMA - Lava Trap
    private void executeLavaTrap(Player player) {
        // The target is the nearest other player within 15 blocks. If none is found, the caster
        // gets a message and no trap is built.
        Player nearestEnemy = findNearestEnemy(player, 15);
        
        if (nearestEnemy == null) {
            player.sendMessage(ConfigManager.colorize("&#FF0000No enemy players nearby!"));
            return;
        }
        
        trapPlayerInObsidianLava(nearestEnemy, player);
        player.sendMessage(ConfigManager.colorize("&#FF4500Trapped " + nearestEnemy.getName() + " in lava!"));
    }

    private Player findNearestEnemy(Player player, double range) {
        Player nearest = null;
        // Starting at range + 1 means the first player found inside range always wins the first
        // comparison.
        double nearestDistance = range + 1;
        
        // getNearbyEntities searches a box, and the real distance is checked afterwards. A player
        // at offset (10, 10, 10) is inside the box but 17.3 away, which is not under 16, so it is
        // skipped.
        for (Entity entity : player.getNearbyEntities(range, range, range)) {
            if (entity instanceof Player target && !target.equals(player)) {
                double distance = player.getLocation().distance(target.getLocation());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = target;
                }
            }
        }
        
        return nearest;
    }

    private void trapPlayerInObsidianLava(Player target, Player caster) {
        Location loc = target.getLocation();
        World world = loc.getWorld();
        if (world == null) return;
        
        // The cage is built around the block the target stands in, not their exact position.
        int baseX = loc.getBlockX();
        int baseY = loc.getBlockY();
        int baseZ = loc.getBlockZ();
        
        // Each block's state (type, data and contents) is recorded before it is overwritten, so the
        // restore can put it back.
        Map<Location, BlockState> originalBlocks = new HashMap<>();
        
        // The cage spans 3 by 5 by 3 blocks. y = -1 is floor, y = 3 is ceiling, and any x or z of
        // ±1 is wall. That gives 42 obsidian blocks, with the 3 central cells at y 0 to 2 filled
        // with lava.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 3; y++) {
                for (int z = -1; z <= 1; z++) {
                    Location blockLoc = new Location(world, baseX + x, baseY + y, baseZ + z);
                    // The state is read before setType, so the map holds what stood there
                    // beforehand.
                    BlockState original = blockLoc.getBlock().getState();
                    
                    boolean isWall = (x == -1 || x == 1 || z == -1 || z == 1);
                    boolean isFloor = (y == -1);
                    boolean isCeiling = (y == 3);
                    boolean isInside = !isWall && !isFloor && !isCeiling && y >= 0 && y <= 2;
                    
                    if (isFloor || isCeiling || isWall) {
                        originalBlocks.put(blockLoc, original);
                        blockLoc.getBlock().setType(Material.OBSIDIAN);
                    } else if (isInside) {
                        originalBlocks.put(blockLoc, original);
                        blockLoc.getBlock().setType(Material.LAVA);
                    }
                }
            }
        }
        
        world.playSound(loc, Sound.BLOCK_LAVA_AMBIENT, 1f, 1f);
        world.spawnParticle(Particle.LAVA, loc.clone().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0);
        
        // After 100 ticks (5 s), each recorded location gets its recorded state back, whatever
        // stands there then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (Map.Entry<Location, BlockState> entry : originalBlocks.entrySet()) {
                // update(true) forces the saved type back even though the block currently has a
                // different type.
                entry.getValue().update(true);
            }
            world.playSound(loc, Sound.BLOCK_LAVA_EXTINGUISH, 1f, 1f);
        }, 100L);
    }

    // DOLPHIN - Riptide
    private void executeRiptide(Player player) {
        Location startLoc = player.getLocation();
        World world = player.getWorld();
        
        world.playSound(startLoc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 1f);
        world.spawnParticle(Particle.WATER_SPLASH, startLoc, 60, 1, 0.5, 1, 0.2);
        world.spawnParticle(Particle.BUBBLE_COLUMN_UP, startLoc, 40, 1, 1, 1, 0.1);
        
        // The look direction times 3, with Y raised to at least 0.6 so even a downward look lifts
        // the player. A level look (y 0) becomes y 0.6, while a steep upward look keeps its larger
        // Y.
        Vector direction = player.getLocation().getDirection().multiply(3);
        direction.setY(Math.max(direction.getY(), 0.6));
        player.setVelocity(direction);
        
        new BukkitRunnable() {
            int ticks = 0;
            
            @Override
            public void run() {
                // Ends after 25 runs (25 ticks), on landing or on logout, with a final splash at
                // the player's position.
                if (ticks >= 25 || player.isOnGround() || !player.isOnline()) {
                    world.spawnParticle(Particle.WATER_SPLASH, player.getLocation(), 40, 1, 0.5, 1, 0.15);
                    cancel();
                    return;
                }
                
                world.spawnParticle(Particle.WATER_SPLASH, player.getLocation(), 30, 0.6, 0.6, 0.6, 0.05);
                world.spawnParticle(Particle.DOLPHIN, player.getLocation(), 8, 0.4, 0.4, 0.4, 0.02);
                world.spawnParticle(Particle.BUBBLE_POP, player.getLocation(), 10, 0.3, 0.3, 0.3, 0.05);
                
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        player.sendMessage(ConfigManager.colorize("&#FFFFFFRiptide activated!"));
    }

    // DOLPHIN - Frost Byte
    private void executeFrostByte(Player player) {
        Location center = player.getLocation();
        World world = player.getWorld();
        int radius = 8;
        
        // The x and z loop covers a disc of radius 8, keeping offsets where x² + z² ≤ 64. For
        // example, (5, 6) gives 61 and is frozen; (6, 6) gives 72 and is skipped.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius) {
                    Location loc = center.clone().add(x, 0, z);
                    // getHighestBlockAt picks the top block of each column, so only the surface
                    // freezes, at whatever height it lies relative to the caster.
                    Location surface = world.getHighestBlockAt(loc).getLocation();
                    
                    // Blocks that are already ice are left alone and get no restore task. Every
                    // changed block gets exactly one restore task of its own.
                    if (surface.getBlock().getType() != Material.ICE) {
                        BlockState original = surface.getBlock().getState();
                        surface.getBlock().setType(Material.ICE);
                        
                        // After 400 ticks (20 s), any of those blocks still ice get back what
                        // stood there.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            // A block that is no longer ice after 20 seconds keeps its current
                            // type.
                            if (surface.getBlock().getType() == Material.ICE) {
                                original.update(true);
                            }
                        }, 400L);
                    }
                }
            }
        }
        
        // Each other player in the 8 by 5 by 8 box around the caster is encased, damaged and
        // slowed.
        for (Entity entity : world.getNearbyEntities(center, radius, 5, radius)) {
            if (entity instanceof Player target && !target.equals(player)) {
                Location targetLoc = target.getLocation();
                
                int tx = targetLoc.getBlockX();
                int ty = targetLoc.getBlockY();
                int tz = targetLoc.getBlockZ();
                
                // Thirteen offsets: the four sides at foot level, the four sides at head level,
                // the block two above the feet, and the four diagonal corners at foot level.
                int[][] offsets = {
                    {-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1},
                    {-1, 1, 0}, {1, 1, 0}, {0, 1, -1}, {0, 1, 1},
                    {0, 2, 0}, {-1, 0, -1}, {1, 0, -1}, {-1, 0, 1}, {1, 0, 1}
                };
                
                Map<Location, Material> originalBlocks = new HashMap<>();
                
                for (int[] offset : offsets) {
                    Location loc = new Location(world, tx + offset[0], ty + offset[1], tz + offset[2]);
                    Material original = loc.getBlock().getType();
                    
                    // Only air or cave air is replaced, so the shell never overwrites solid blocks
                    // and the map records only what changed.
                    if (original == Material.AIR || original == Material.CAVE_AIR) {
                        originalBlocks.put(loc, original);
                        loc.getBlock().setType(Material.PACKED_ICE);
                    }
                }
                
                target.damage(6, player);
                // Slowness amplifier 2 (Slowness III) for 100 ticks, the same 5 seconds the shell
                // lasts.
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 100, 2));
                
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    for (Map.Entry<Location, Material> entry : originalBlocks.entrySet()) {
                        // Only cells that are still packed ice are set back to air, so a block a
                        // player changed in the meantime stays as it is.
                        if (entry.getKey().getBlock().getType() == Material.PACKED_ICE) {
                            entry.getKey().getBlock().setType(entry.getValue());
                        }
                    }
                }, 100L);
            }
        }
        
        world.playSound(center, Sound.BLOCK_GLASS_BREAK, 1.5f, 0.5f);
        world.playSound(center, Sound.ENTITY_PLAYER_HURT_FREEZE, 1f, 1f);
        world.spawnParticle(Particle.SNOW_SHOVEL, center, 150, radius, 3, radius, 0.1);
        world.spawnParticle(Particle.SNOWFLAKE, center, 100, radius, 2, radius, 0.05);
        world.spawnParticle(Particle.END_ROD, center, 50, radius, 1, radius, 0.02);
        
        player.sendMessage(ConfigManager.colorize("&#00BFFFFrost Byte activated!"));
    }

    // CREEPER - Orbital Stab
    private void executeOrbitalStab(Player player) {
        // The TNT appears 35 blocks above the block the caster looks at, up to 50 blocks away.
        Location target = player.getTargetBlock(null, 50).getLocation().add(0, 35, 0);
        World world = player.getWorld();
        
        world.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 2f);
        world.spawnParticle(Particle.PORTAL, target, 100, 1, 5, 1, 0.5);
        
        TNTPrimed tnt = world.spawn(target, TNTPrimed.class);
        // A fuse of 70 ticks (3.5 seconds) and explosion power 6.
        tnt.setFuseTicks(70);
        tnt.setYield(6f);
        tnt.setGlowing(true);
        
        // Draws a trail every 2 ticks. Once the TNT is dead it shows large explosion particles at
        // its last location and stops.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (tnt.isDead()) {
                    world.spawnParticle(Particle.EXPLOSION_HUGE, tnt.getLocation(), 3, 2, 2, 2, 0);
                    cancel();
                    return;
                }
                
                world.spawnParticle(Particle.FLAME, tnt.getLocation(), 20, 0.6, 0.6, 0.6, 0.05);
                world.spawnParticle(Particle.SMOKE_LARGE, tnt.getLocation(), 10, 0.4, 0.4, 0.4, 0.02);
                world.spawnParticle(Particle.END_ROD, tnt.getLocation(), 5, 0.3, 0.3, 0.3, 0.1);
            }
        }.runTaskTimer(plugin, 0L, 2L);
        
        player.sendMessage(ConfigManager.colorize("&#9B59B6Orbital Stab incoming!"));
    }

    // CREEPER - Orbital Strike
    private void executeOrbitalStrike(Player player) {
        Location center = player.getTargetBlock(null, 50).getLocation();
        World world = player.getWorld();
        
        world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.8f, 1.5f);
        world.spawnParticle(Particle.PORTAL, center.clone().add(0, 20, 0), 200, 5, 10, 5, 1);
        
        // Five rings are dropped 12 ticks apart, at 0, 12, 24, 36 and 48 ticks. Each ring holds 10
        // TNT, 36 degrees apart, 35 blocks above the target block. The radius 3 + 2.5 * ring gives
        // 3, 5.5, 8, 10.5 and 13.
        for (int ring = 0; ring < 5; ring++) {
            // The lambda can only capture an effectively final variable, so the loop counter is
            // copied first.
            final int finalRing = ring;
            
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                double radius = 3 + (finalRing * 2.5);
                world.playSound(center, Sound.ENTITY_CREEPER_PRIMED, 1f, 0.8f);
                
                for (int i = 0; i < 10; i++) {
                    double angle = Math.toRadians(i * 36);
                    double x = center.getX() + radius * Math.cos(angle);
                    double z = center.getZ() + radius * Math.sin(angle);
                    Location spawnLoc = new Location(world, x, center.getY() + 35, z);
                    
                    world.spawnParticle(Particle.FLAME, spawnLoc, 15, 0.5, 0.5, 0.5, 0.1);
                    
                    TNTPrimed tnt = world.spawn(spawnLoc, TNTPrimed.class);
                    // The fuse 45 + 12 * ring gives 45, 57, 69, 81 and 93 ticks. Counting each
                    // ring's spawn delay, the rings go off at 45, 69, 93, 117 and 141 ticks after
                    // casting, innermost first.
                    tnt.setFuseTicks(45 + (finalRing * 12));
                    tnt.setYield(3f);
                    tnt.setGlowing(true);
                }
            }, ring * 12L);
        }
        
        player.sendMessage(ConfigManager.colorize("&#9B59B6Orbital Strike incoming!"));
    }

    // Form Abilities
    private void executeFormAbility(Player player, TokenType type) {
        // Every form doubles max health for a configured number of seconds and adds potion effects
        // for another configured span. Values missing from the config fall back to the defaults
        // shown. Seconds become ticks by multiplying by 20: Breeze's default strength of 300
        // seconds gives 6000 ticks at amplifier 1, which is Strength II.
        switch (type) {
            case BREEZE -> {
                int duration = plugin.getConfigManager().getInt("tokens.breeze.abilities.form.duration", 900);
                int strengthDuration = plugin.getConfigManager().getInt("tokens.breeze.abilities.form.strength-duration", 300);
                
                doubleHealth(player, duration);
                player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, strengthDuration * 20, 1));
                player.sendMessage(ConfigManager.colorize("&#00CED1Breeze Form activated!"));
            }
            case ENDERMAN -> {
                int duration = plugin.getConfigManager().getInt("tokens.enderman.abilities.form.duration", 900);
                int effectDuration = plugin.getConfigManager().getInt("tokens.enderman.abilities.form.effect-duration", 360);
                
                doubleHealth(player, duration);
                player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, effectDuration * 20, 0));
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, effectDuration * 20, 0));
                player.sendMessage(ConfigManager.colorize("&#FF8C00Enderman Form activated!"));
            }
            case GHAST -> {
                // Ghast's doubled health lasts 480 seconds by default, shorter than the other
                // forms.
                int duration = plugin.getConfigManager().getInt("tokens.ghast.abilities.form.duration", 480);
                int hasteDuration = plugin.getConfigManager().getInt("tokens.ghast.abilities.form.haste-duration", 300);
                
                doubleHealth(player, duration);
                player.addPotionEffect(new PotionEffect(PotionEffectType.FAST_DIGGING, hasteDuration * 20, 1));
                player.sendMessage(ConfigManager.colorize("&#FF69B4Ghast Form activated!"));
            }
            case SKELETON -> {
                int duration = plugin.getConfigManager().getInt("tokens.skeleton.abilities.form.duration", 600);
                int regenDuration = plugin.getConfigManager().getInt("tokens.skeleton.abilities.form.regen-duration", 120);
                
                doubleHealth(player, duration);
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, regenDuration * 20, 1));
                player.sendMessage(ConfigManager.colorize("&#DC143CSkeleton Form activated!"));
            }
            case MAGMA -> {
                int duration = plugin.getConfigManager().getInt("tokens.magma.abilities.form.duration", 600);
                int strengthDuration = plugin.getConfigManager().getInt("tokens.magma.abilities.form.strength-duration", 120);
                
                doubleHealth(player, duration);
                player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, strengthDuration * 20, 1));
                player.sendMessage(ConfigManager.colorize("&#FFD700Magma Form activated!"));
            }
            case DOLPHIN -> {
                int duration = plugin.getConfigManager().getInt("tokens.dolphin.abilities.form.duration", 600);
                int luckDuration = plugin.getConfigManager().getInt("tokens.dolphin.abilities.form.luck-duration", 120);
                
                doubleHealth(player, duration);
                // Luck at amplifier 1, which is Luck II, for 120 seconds by default.
                player.addPotionEffect(new PotionEffect(PotionEffectType.LUCK, luckDuration * 20, 1));
                player.sendMessage(ConfigManager.colorize("&#FFFFFFDolphin Form activated!"));
            }
            case CREEPER -> {
                int duration = plugin.getConfigManager().getInt("tokens.creeper.abilities.form.duration", 600);
                int speedDuration = plugin.getConfigManager().getInt("tokens.creeper.abilities.form.speed-duration", 300);
                
                doubleHealth(player, duration);
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, speedDuration * 20, 0));
                player.sendMessage(ConfigManager.colorize("&#9B59B6Creeper Form activated!"));
            }
        }
    }

    /**
     * Doubles the current base max health, whatever it is at that moment, and fills health to the
     * new maximum. For example, 30 becomes 60 with health set to 60.
     */
    private void doubleHealth(Player player, int durationSeconds) {
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHealthAttr == null) return;
        
        // Reading the live base value means the doubling builds on the held token's bonus, or on
        // 20 when no token is set.
        double originalMax = maxHealthAttr.getBaseValue();
        double doubledMax = originalMax * 2;
        
        maxHealthAttr.setBaseValue(doubledMax);
        player.setHealth(doubledMax);
        
        // After the duration, max health follows the main-hand token again and health is clamped
        // to it. This runs only if the player is online then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                updatePlayerHealthForToken(player);
            }
        }, durationSeconds * 20L);
    }
}

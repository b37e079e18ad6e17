// Stand-in for the Bukkit server (1.20): one flat world, the players, commands, ban list and boss
// bars, ticked by hand or, in main, 20 times a second. main plays the server that loads a plug-in
// jar and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World("world");
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> known = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final BanList banList = new BanList();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private JavaPlugin plugin;
    private boolean echo;

    /** A server whose folder holds plugins/ and the list of players who have joined. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        try {
            if (knownFile().exists()) {
                for (String line : Files.readAllLines(knownFile().toPath())) {
                    known.put(UUID.fromString(line.substring(0, 36)), line.substring(37));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File knownFile() {
        return new File(folder, "players.txt");
    }

    /** Reads plugin.yml through the loader, makes its main class, registers its commands, enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
            .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
            .keySet().forEach(c -> commands.put(c, new PluginCommand(c)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((p, v) -> {
            // Only a default of true counts here; Bukkit's op and not op defaults give no one the
            // permission in this stub.
            if (Boolean.TRUE.equals(v.get("default"))) {
                defaultPermissions.add(p);
            }
        });
        getLogger().info("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        if (plugin != null) {
            plugin.onDisable();
            plugin = null;
        }
    }

    public Logger getLogger() {
        return Logger.getLogger("Server");
    }

    /** Stand-in only: prints what someone is sent, colours stripped, when the server runs from main. */
    public void show(String who, String text) {
        if (echo) {
            System.out.println("[" + who + "] " + ChatColor.stripColor(text));
        }
    }

    /** Stand-in only: a game client connects. Refused (null) when the name is banned. */
    public Player join(String name) {
        if (banList.isBanned(name)) {
            show(name, "[refused] You are banned from this server.");
            return null;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        boolean playedBefore = known.containsKey(id);
        if (!playedBefore) {
            known.put(id, name);
            try {
                Files.writeString(knownFile().toPath(), id + " " + name + "\n", StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Player player = new Player(this, id, name, playedBefore);
        player.teleport(world.getSpawnLocation());
        players.put(id, player);
        world.entities.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Stand-in only: a player leaves. */
    public void quit(Player player) {
        if (players.remove(player.getUniqueId()) != null) {
            world.entities.remove(player);
            pluginManager.callEvent(new PlayerQuitEvent(player));
        }
    }

    /** Stand-in only: advances the server by the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        // Only the command names from plugin.yml are registered, so the aliases and
        // plugin-prefixed labels that Bukkit also accepts find no command here.
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        // Returns a snapshot that later joins and quits don't change, whereas Bukkit returns a
        // live view of the online players.
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = players.get(id);
        if (online != null) {
            return online;
        }
        String name = known.get(id);
        return new OfflinePlayer() {
            public String getName() {
                return name;
            }

            public UUID getUniqueId() {
                return id;
            }

            public boolean hasPlayedBefore() {
                return name != null;
            }
        };
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Stand-in only: makes a player an operator. */
    public void op(String name) {
        ops.add(name.toLowerCase());
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    public BanList getBanList(BanList.Type type) {
        // The type is ignored, so name and IP bans share one list, unlike Bukkit, which keeps a
        // separate list for each type.
        return banList;
    }

    public int broadcastMessage(String message) {
        players.values().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    /** Stand-in only: every boss bar made so far. */
    public List<BossBar> getBossBars() {
        return new ArrayList<>(bossBars);
    }

    /** Runs one console line; false for stop. */
    boolean console(String line) {
        String[] words = line.trim().split("\\s+", 3);
        Player named = words.length > 1 ? getPlayerExact(words[1]) : null;
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "" -> { }
            case "op" -> op(words[1]);
            case "join" -> join(words[1]);
            case "quit" -> {
                if (named != null) {
                    quit(named);
                }
            }
            case "as" -> {
                if (named == null || words.length < 3 || !dispatchCommand(named, words[2])) {
                    System.out.println("No such player or command");
                }
            }
            default -> {
                if (!dispatchCommand(console, line)) {
                    System.out.println("Unknown command. Console lines: <command>, op NAME, join NAME, quit NAME, "
                        + "as NAME <command>, stop");
                }
            }
        }
        return true;
    }

    /** Loads the plug-in jar named first, then ticks 20 times a second and reads console lines. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        server.echo = true;
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                try {
                    if (!server.console(line)) {
                        server.stop();
                        return;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            server.tick(1);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}

// Stand-in for Bukkit's API: the server, kept to what the plugin and the console host use:
// players, plugins, services, commands and a scheduler driven by the server's ticks.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitTask;

/**
 * Bukkit's Server is an interface; this stub is a class that keeps the players, tasks and tick
 * count itself.
 */
public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() { return pluginsFolder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }

    // A message to a player or the console prints as "[to] text", colour codes left out.
    public void print(String to, String message) {
        out.println("[" + to + "] " + message.replaceAll(ChatColor.COLOR_CHAR + ".", ""));
    }

    // The named player joins on first use, with an offline-mode UUID, and PlayerJoinEvent fires.
    public Player join(String name) {
        Player player = players.get(name);
        if (player == null) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new Player(this, name, id);
            players.put(name, player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    // The joined player with that UUID, else an offline player with no name.
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return new OfflinePlayer() {
            @Override public String getName() { return null; }
            @Override public UUID getUniqueId() { return id; }
            @Override public boolean isOnline() { return false; }
            @Override public Player getPlayer() { return null; }
        };
    }

    // Runs "label args..." for the sender through the plugin that declares the command.
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        PluginCommand command = pluginManager.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
            return false;
        }
        return command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
    }

    // The task first runs `delay` ticks from now, then every `period` ticks.
    public BukkitTask schedule(Plugin owner, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(owner, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin owner) {
        for (BukkitTask task : tasks) {
            if (task.getOwner() == owner) task.cancel();
        }
    }

    // One server tick: each due task runs; one that throws is logged and stays scheduled.
    public void tick() {
        currentTick++;
        tasks.removeIf(BukkitTask::isCancelled);
        for (BukkitTask task : new ArrayList<>(tasks)) {
            try {
                task.runIfDue(currentTick);
            } catch (RuntimeException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Task failed", e);
            }
        }
    }
}

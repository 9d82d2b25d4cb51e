// Stand-in for Bukkit's API: a task a plugin schedules on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        // Scheduling the same runnable twice makes two tasks here; Bukkit throws
        // IllegalStateException.
        return Bukkit.getServer().schedule(plugin, this, delay, period);
    }

    // The stand-in server has one thread, so an asynchronous task runs on the tick as well.
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        return runTaskTimer(plugin, delay, period);
    }
}

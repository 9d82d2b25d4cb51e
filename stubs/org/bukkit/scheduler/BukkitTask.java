// Stand-in for Bukkit's API: a task scheduled on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final Plugin owner;
    private final Runnable task;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    public BukkitTask(Plugin owner, Runnable task, long firstTick, long period) {
        this.owner = owner;
        this.task = task;
        this.nextTick = firstTick;
        this.period = period;
    }

    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    // Runs the task when its turn has come, and sets the next turn.
    public void runIfDue(long tick) {
        if (cancelled || tick < nextTick) return;
        // A negative period runs the task every tick here; Bukkit runs such a task once.
        nextTick = tick + period;
        task.run();
    }
}

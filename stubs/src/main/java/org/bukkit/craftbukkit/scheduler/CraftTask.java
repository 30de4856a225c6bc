// Stand-in of the Paper server for this project: a task waiting for its server tick.
package org.bukkit.craftbukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class CraftTask implements BukkitTask {
    private final long order;
    private final Plugin owner;
    private final Runnable runnable;
    private final long period;
    private long nextRunTick;
    private boolean cancelled;

    CraftTask(long order, Plugin owner, Runnable runnable, long nextRunTick, long period) {
        this.order = order;
        this.owner = owner;
        this.runnable = runnable;
        this.nextRunTick = nextRunTick;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    /** The tick it runs at next. */
    public long getNextRunTick() {
        return nextRunTick;
    }

    /** Ticks between runs, or 0 for a task that runs once. */
    public long getPeriod() {
        return period;
    }

    long getOrder() {
        return order;
    }

    void setNextRunTick(long nextRunTick) {
        this.nextRunTick = nextRunTick;
    }

    void run() {
        runnable.run();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}

// Stand-in of the Paper server for this project: runs tasks when the stand-in server is ticked.
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class CraftScheduler implements BukkitScheduler {
    private final List<CraftTask> pending = new ArrayList<>();
    private long currentTick;
    private long nextOrder;

    public long getCurrentTick() {
        return currentTick;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1L, period));
    }

    private CraftTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        if (plugin == null || task == null) {
            throw new IllegalArgumentException("Plugin and task must not be null");
        }
        CraftTask scheduled = new CraftTask(nextOrder++, plugin, task, currentTick + Math.max(1L, delay), period);
        pending.add(scheduled);
        return scheduled;
    }

    /** Tasks not yet run or still repeating, and not cancelled. */
    public List<CraftTask> getPendingTasks() {
        List<CraftTask> tasks = new ArrayList<>();
        for (CraftTask task : pending) {
            if (!task.isCancelled()) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Cancels every task of the plugin. */
    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : pending) {
            if (task.getOwner() == plugin) {
                task.cancel();
            }
        }
    }

    /**
     * Advances one tick and runs, in order of due tick then scheduling, every task due by then. A
     * task scheduled during this tick runs on a later one. An exception from a task comes out of
     * this call.
     */
    public void tick() {
        currentTick++;
        pending.removeIf(CraftTask::isCancelled);
        List<CraftTask> due = new ArrayList<>();
        for (CraftTask task : pending) {
            if (task.getNextRunTick() <= currentTick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong(CraftTask::getNextRunTick).thenComparingLong(CraftTask::getOrder));
        for (CraftTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.getPeriod() > 0) {
                task.setNextRunTick(currentTick + task.getPeriod());
            } else {
                pending.remove(task);
            }
            task.run();
        }
        pending.removeIf(CraftTask::isCancelled);
    }
}

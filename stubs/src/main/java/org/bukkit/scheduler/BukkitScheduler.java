package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API's BukkitScheduler: tasks run on the stand-in server's ticks.
 */
public class BukkitScheduler {

    private record Task(Runnable runnable, long due, long period) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), 0));
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    /**
     * Advances one tick and runs the tasks that are due, in the order they were scheduled.
     */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due() > currentTick) {
                continue;
            }
            tasks.remove(task);
            if (task.period() > 0) {
                tasks.add(new Task(task.runnable(), currentTick + task.period(), task.period()));
            }
            try {
                task.runnable().run();
            } catch (RuntimeException e) {
                StandInServer.print("[WARNING] A scheduled task threw an exception");
                StandInServer.printStackTrace(e);
            }
        }
    }
}

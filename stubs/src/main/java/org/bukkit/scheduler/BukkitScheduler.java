// Stand-in for the Bukkit API, not the real server: sync tasks run on the main thread, one tick at a
// time, when the server ticks; async tasks run at once on other threads.
package org.bukkit.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    /** A scheduled task; the Bukkit and the Paper-style schedulers both hand it out. */
    public final class Task implements BukkitTask, ScheduledTask {
        private final int id;
        private final Consumer<ScheduledTask> body;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(Consumer<ScheduledTask> body, long delay, long period) {
            this.id = nextId++;
            this.body = body;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (BukkitScheduler.this) {
                tasks.remove(this);
            }
        }

        private void run() {
            if (cancelled) return;
            try {
                body.accept(this);
            } catch (Throwable e) {
                Bukkit.getLogger().warning("Task #" + id + " generated an exception: " + e);
            }
        }
    }

    /** A sync task that runs after delay ticks, then every period ticks if period is above 0. */
    public synchronized Task schedule(Consumer<ScheduledTask> body, long delay, long period) {
        Task task = new Task(body, delay, period);
        tasks.add(task);
        return task;
    }

    public Task runAsync(Consumer<ScheduledTask> body) {
        Task task;
        synchronized (this) {
            task = new Task(body, 0, 0);
        }
        async.execute(task::run);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable runnable) { return schedule(t -> runnable.run(), 0, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return schedule(t -> runnable.run(), delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(t -> runnable.run(), delay, period);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(t -> runnable.run(), delay, period).id;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) { return runAsync(t -> runnable.run()); }

    public void cancelTask(int id) {
        List<Task> matching;
        synchronized (this) {
            matching = tasks.stream().filter(task -> task.id == id).toList();
        }
        matching.forEach(Task::cancel);
    }

    public void cancelTasks() {
        List<Task> all;
        synchronized (this) {
            all = new ArrayList<>(tasks);
        }
        all.forEach(Task::cancel);
    }

    /** One server tick: runs each sync task that is due, in the order they were scheduled. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.nextRun <= currentTick).toList();
            for (Task task : due) {
                if (task.period > 0) task.nextRun += task.period;
                else tasks.remove(task);
            }
        }
        due.forEach(Task::run);
    }
}

/*
 * Schedules delayed and repeating tasks for an entity. On Folia it uses the entity's own scheduler
 * through reflection; otherwise it uses the Bukkit global scheduler. On Folia each task wraps the
 * runnable in a consumer that checks a shared cancel flag, and two method signatures are tried in
 * turn. If neither is found or anything throws, the code falls back to the Bukkit scheduler. Both
 * methods return a Handle whose cancel stops the task on either path. The plugin instance is
 * looked up with SimpleSpawn.getPlugin on every call.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Paper/Folia-aware entity scheduling.
 */
final class Scheduler {
    /**
     * Folia is detected by whether its RegionizedServer class can be loaded. The check is not
     * cached, so it repeats on every scheduling call.
     */
    private static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * A single cancel operation that hides whether a Bukkit task or a reflected Folia task is
     * behind it.
     */
    interface Handle { void cancel(); }

    static Handle runEntityLater(Entity e, Runnable r, long delayTicks) {
        // Delays below 1 tick are raised to 1 on both paths; Folia rejects them. For example, 0 or
        // -5 both become 1.
        delayTicks = Math.max(1, delayTicks);
        if (isFolia()) {
            try {
                Object scheduler = e.getClass().getMethod("getScheduler").invoke(e);
                // The flag keeps the runnable from running after cancel, even if the Folia task
                // still fires once more.
                AtomicBoolean canceled = new AtomicBoolean(false);
                AtomicReference<Object> scheduledRef = new AtomicReference<>();

                // The consumer ignores the task object it receives and only runs the runnable.
                Consumer<Object> consumer = t -> { if (!canceled.get()) r.run(); };

                Method m = null; Object scheduled = null;
                try {
                    m = scheduler.getClass().getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
                    scheduled = m.invoke(scheduler, SimpleSpawn.getPlugin(SimpleSpawn.class), consumer, delayTicks);
                } catch (NoSuchMethodException ignored) {}
                // The second signature takes an extra Runnable, which is passed as null.
                if (scheduled == null) {
                    try {
                        m = scheduler.getClass().getMethod("runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class);
                        scheduled = m.invoke(scheduler, SimpleSpawn.getPlugin(SimpleSpawn.class), consumer, null, delayTicks);
                    } catch (NoSuchMethodException ignored) {}
                }
                // If neither signature was found, scheduled stays null and execution continues to
                // the Bukkit fallback.
                if (scheduled != null) {
                    scheduledRef.set(scheduled);
                    return () -> {
                        canceled.set(true);
                        // getAndSet(null) makes repeated cancels harmless. Only the first call
                        // finds the task and invokes its cancel; failures in that call are
                        // swallowed.
                        Object t = scheduledRef.getAndSet(null);
                        if (t != null) try { Method cancel = t.getClass().getMethod("cancel"); cancel.invoke(t); } catch (Throwable ignored) {}
                    };
                }
            } catch (Throwable ex) {
                // Any reflective failure is printed and then handled by the Bukkit scheduler
                // below.
                ex.printStackTrace();
            }
        }
        // This is the path for non-Folia servers and for every Folia failure above.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(SimpleSpawn.getPlugin(SimpleSpawn.class), r, delayTicks);
        return task::cancel;
    }

    static Handle runEntityTimer(Entity e, Runnable r, long delay, long period) {
        // Both delay and period are raised to at least 1 tick on both paths. A period of 0 becomes
        // a task that runs every tick.
        delay = Math.max(1, delay);
        period = Math.max(1, period);
        if (isFolia()) {
            try {
                Object scheduler = e.getClass().getMethod("getScheduler").invoke(e);
                AtomicBoolean canceled = new AtomicBoolean(false);
                AtomicReference<Object> scheduledRef = new AtomicReference<>();
                Consumer<Object> consumer = t -> { if (!canceled.get()) r.run(); };
                Object scheduled = null;
                try {
                    Method m = scheduler.getClass().getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);
                    scheduled = m.invoke(scheduler, SimpleSpawn.getPlugin(SimpleSpawn.class), consumer, delay, period);
                } catch (NoSuchMethodException ignored) {}
                if (scheduled == null) {
                    try {
                        Method m = scheduler.getClass().getMethod("runAtFixedRate", Plugin.class, Consumer.class, Runnable.class, long.class, long.class);
                        // As with runDelayed, the fallback signature gets null for its Runnable
                        // argument.
                        scheduled = m.invoke(scheduler, SimpleSpawn.getPlugin(SimpleSpawn.class), consumer, null, delay, period);
                    } catch (NoSuchMethodException ignored) {}
                }
                if (scheduled != null) {
                    scheduledRef.set(scheduled);
                    return () -> {
                        canceled.set(true);
                        Object t = scheduledRef.getAndSet(null);
                        if (t != null) try { Method cancel = t.getClass().getMethod("cancel"); cancel.invoke(t); } catch (Throwable ignored) {}
                    };
                }
            } catch (Throwable ex) { ex.printStackTrace(); }
        }
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(SimpleSpawn.getPlugin(SimpleSpawn.class), r, delay, period);
        return task::cancel;
    }

    /**
     * Only static members are used, so instances are never needed.
     */
    private Scheduler() {}
}

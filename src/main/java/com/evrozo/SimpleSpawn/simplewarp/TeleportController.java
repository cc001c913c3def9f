/*
 * Tracks at most one pending warp teleport per player, plus the time of each player's last use.
 * checkAndStart replaces any pending task with a new TeleportTask whose finish and cancel
 * callbacks remove only their own entry; a finish also stamps the cooldown time. WarpListener
 * reaches pending tasks through hasPending, getPending and the cancel methods, which remove the
 * entry before the task is cancelled.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

class TeleportController {

    private final SimpleSpawn plugin;
    private final WarpsConfig cfg;
    private final WarpManager manager;

    /**
     * Maps a player id to the task now counting down or teleporting.
     */
    final Map<UUID, TeleportTask> active = new ConcurrentHashMap<>();
    /**
     * Holds the millisecond time of each player's last successful teleport, in memory only.
     */
    private final Map<UUID, Long> lastUse = new ConcurrentHashMap<>();

    TeleportController(SimpleSpawn plugin, WarpsConfig cfg, WarpManager manager) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.manager = manager;
    }

    boolean hasPending(Player p) {
        return active.containsKey(p.getUniqueId());
    }

    TeleportTask getPending(Player p) {
        return active.get(p.getUniqueId());
    }

    void cancelAll() {
        // The values are copied first because each cancelSilent runs the cancel callback, which
        // removes from this map; clear then drops any entries left.
        new ArrayList<>(active.values()).forEach(TeleportTask::cancelSilent);
        active.clear();
    }

    void cancelForMovement(Player p) {
        TeleportTask t = active.remove(p.getUniqueId());
        if (t != null) {
            t.cancelForMovement();
        }
    }

    void cancelForDamage(Player p) {
        TeleportTask t = active.remove(p.getUniqueId());
        if (t != null) {
            t.cancelForDamage();
        }
    }

    boolean checkAndStart(Player p, String warp, boolean bypassDelay) {
        // The old task is removed and cancelled before the new one is put. Its callbacks remove
        // only its own entry, so one that completes later never drops the new task.
        TeleportTask old = active.remove(p.getUniqueId());
        if (old != null) {
            old.cancelSilent();
        }

        int delay = (cfg.tdEnabled() && !bypassDelay) ? cfg.tdSeconds() : 0;

        // The callbacks are built before the task exists, so this one-slot holder lets them reach
        // the task once it is stored below.
        TeleportTask[] self = new TeleportTask[1];
        TeleportTask task = new TeleportTask(plugin, cfg, manager,
                p, warp, delay,
                pl -> onFinish(pl, self[0]), pl -> onCancel(pl, self[0]));
        self[0] = task;

        // Registered before start() so completion, which removes this task's entry, always finds it.
        active.put(p.getUniqueId(), task);
        task.start();
        return true;
    }

    private void onFinish(Player p, TeleportTask t) {
        active.remove(p.getUniqueId(), t);
        // Only a success records a time, so cancelled or failed teleports start no cooldown.
        lastUse.put(p.getUniqueId(), System.currentTimeMillis());
    }

    private void onCancel(Player p, TeleportTask t) {
        active.remove(p.getUniqueId(), t);
    }

    boolean isOnCooldown(Player p) {
        if (!cfg.cdEnabled()) {
            return false;
        }
        Long last = lastUse.get(p.getUniqueId());
        if (last == null) {
            return false;
        }
        // Elapsed time is counted in whole seconds, rounded down. With cdSeconds 5 and 3.7 s since
        // the last use, elapsed is 3, so the player is still on cooldown.
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        return elapsed < cfg.cdSeconds();
    }

    int remainingCooldown(Player p) {
        Long last = lastUse.get(p.getUniqueId());
        if (last == null) {
            return 0;
        }
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        // This uses the same flooring as isOnCooldown: 3.7 s after use with cdSeconds 5 gives 5 -
        // 3 = 2. A negative result is clamped to 0.
        long remaining = cfg.cdSeconds() - elapsed;
        return (int) Math.max(remaining, 0L);
    }
}

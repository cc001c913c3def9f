package com.evrozo.SimpleSpawn.utils;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Runs tasks on the Bukkit scheduler, or on Folia, which has no main-thread BukkitScheduler, on
 * Paper's global region, async and entity schedulers.
 */
public class SchedulerUtil {

    public static void runSync(SimpleSpawn plugin, Runnable task) {
        if (plugin.isFolia()) {
            plugin.getServer().getGlobalRegionScheduler().execute(plugin, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public static void runLater(SimpleSpawn plugin, Runnable task, long delayTicks) {
        if (plugin.isFolia()) {
            plugin.getServer().getGlobalRegionScheduler().runDelayed(plugin, scheduled -> task.run(), delayTicks);
        } else {
            Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
        }
    }

    public static void runRepeating(SimpleSpawn plugin, Runnable task, long delayTicks, long periodTicks) {
        if (plugin.isFolia()) {
            plugin.getServer().getGlobalRegionScheduler().runAtFixedRate(plugin, scheduled -> task.run(), delayTicks, periodTicks);
        } else {
            Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
        }
    }

    public static void runAsync(SimpleSpawn plugin, Runnable task) {
        if (plugin.isFolia()) {
            plugin.getServer().getAsyncScheduler().runNow(plugin, scheduled -> task.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    /**
     * On Folia the task runs on the player's own scheduler, elsewhere on the main thread.
     */
    public static void runForPlayer(SimpleSpawn plugin, Player player, Runnable task) {
        if (plugin.isFolia()) {
            player.getScheduler().run(plugin, scheduled -> task.run(), null);
        } else {
            runSync(plugin, task);
        }
    }
}

// Stand-in for the Paper API, not the real server: the global region runs on the server's main thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler {
    public void execute(Plugin plugin, Runnable runnable) { Bukkit.getScheduler().schedule(t -> runnable.run(), 0, 0); }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return Bukkit.getScheduler().schedule(task, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return Bukkit.getScheduler().schedule(task, initialDelayTicks, periodTicks);
    }
}

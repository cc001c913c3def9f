// Stand-in for the Paper API, not the real server: an entity's tasks run on the server's main thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return Bukkit.getScheduler().schedule(task, 0, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                       long initialDelayTicks, long periodTicks) {
        return Bukkit.getScheduler().schedule(task, initialDelayTicks, periodTicks);
    }
}

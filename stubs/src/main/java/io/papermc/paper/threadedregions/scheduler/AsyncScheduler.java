// Stand-in for the Paper API, not the real server.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class AsyncScheduler {
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return Bukkit.getScheduler().runAsync(task); }
}

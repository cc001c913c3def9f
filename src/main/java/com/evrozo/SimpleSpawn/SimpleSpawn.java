/*
 * Runs the plugin's startup and shutdown and owns the managers that other classes reach through
 * its getters. onEnable must run first: it sets the static instance, loads config.yml and
 * warpconfig.yml, then builds the config, location and command managers in that order, because
 * later steps read from the earlier ones. Two atomic counters are refreshed on a repeating task
 * and read by bStats chart suppliers. When warpconfig.yml disables SimpleWarp, a task on the main
 * or global thread strips this plugin's warp commands out of the server's CommandMap by
 * reflection. reloadPlugin re-reads both files and pushes the fresh config into the three
 * config-backed holders.
 */
package com.evrozo.SimpleSpawn;

import com.evrozo.SimpleSpawn.commands.CommandManager;
import com.evrozo.SimpleSpawn.config.ConfigManager;
import com.evrozo.SimpleSpawn.config.TeleportVisualsConfig;
import com.evrozo.SimpleSpawn.listeners.PlayerListener;
import com.evrozo.SimpleSpawn.simplewarp.SimpleWarp;
import com.evrozo.SimpleSpawn.utils.LocationManager;
import com.evrozo.SimpleSpawn.utils.SchedulerUtil;
import com.evrozo.SimpleSpawn.utils.UpdateChecker;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleSpawn extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static SimpleSpawn instance;

    private ConfigManager configManager;
    private LocationManager locationManager;
    private CommandManager commandManager;
    private UpdateChecker updateChecker;
    private boolean folia;

    private TeleportVisualsConfig teleportVisualsConfig;

    /**
     * Stays null when warpconfig.yml turns SimpleWarp off; onDisable checks for that.
     */
    private SimpleWarp simpleWarp;

    private File warpConfigFile;
    /**
     * Volatile because reloadPlugin replaces it while the bStats supplier may read it from another
     * thread.
     */
    private volatile FileConfiguration warpConfig;

    /**
     * Bridges the game thread and the metrics thread: the repeating task writes these and the
     * chart suppliers only read the cached numbers.
     */
    private final AtomicInteger onlinePlayersCached = new AtomicInteger(0);
    private final AtomicInteger spawnCountCached    = new AtomicInteger(0);

    @Override
    public void onEnable() {
        instance = this;

        // Detected before anything is scheduled, because runSync and the scheduler calls branch on
        // this flag.
        folia = detectFolia();

        saveDefaultConfig();
        loadWarpConfig();

        this.configManager = new ConfigManager(this);
        this.locationManager = new LocationManager(this);
        this.teleportVisualsConfig = new TeleportVisualsConfig(this, getConfig());

        this.commandManager = new CommandManager(this);
        this.commandManager.registerCommands();

        // The flag is read only here, at enable time; a later reload changes the chart value but
        // does not start or purge SimpleWarp.
        boolean simpleWarpEnabled = warpConfig.getBoolean("Simplewarp-enabled", true);
        if (simpleWarpEnabled) {
            this.simpleWarp = new SimpleWarp(this);
            this.simpleWarp.init();
            getLogger().info("SimpleWarp enabled -> Commands registered.");
        } else {
            getLogger().info("[SimpleWarp] Disabled via warpconfig.yml -> will purge commands");
            // The purge is deferred to a scheduled task instead of running inline, so it runs
            // after this enable step has finished.
            runSync(this::purgeSimpleWarpCommands);
        }

        // First run after 20 ticks, then every 20 ticks, so the charts can lag the live counts by
        // up to one interval.
        SchedulerUtil.runRepeating(this, () -> {
            onlinePlayersCached.set(Bukkit.getOnlinePlayers().size());
            spawnCountCached.set(locationManager.getAllSpawnIds().size());
        }, 20L, 20L);

        SchedulerUtil.runAsync(this, () -> {
            // bStats plugin id
            int pluginId = 0;
            Metrics metrics = new Metrics(this, pluginId);

            metrics.addCustomChart(new SimplePie("online_player", () -> {
                int c = onlinePlayersCached.get();
                // Values are bucketed, for example 150 players reports "150" and 250 reports
                // "201+".
                return c <= 200 ? String.valueOf(c) : "201+";
            }));

            metrics.addCustomChart(new SimplePie("spawn_count", () -> {
                int c = spawnCountCached.get();
                return c <= 100 ? String.valueOf(c) : "101+";
            }));

            metrics.addCustomChart(new SimplePie("simplewarp_enabled", () -> warpConfig.getBoolean("Simplewarp-enabled", true) ? "Enabled" : "Disabled"));
        });

        this.updateChecker = new UpdateChecker(this);
        SchedulerUtil.runAsync(this, updateChecker::checkForUpdates);

        // At 20 ticks per second an hour is 72000 ticks, so the period is 432000 ticks.
        long sixHoursInTicks = 72000L * 6L;
        // The repeating task only hands the network check off to an async task, so the timer
        // thread never waits on it.
        SchedulerUtil.runRepeating(this, () -> SchedulerUtil.runAsync(this, updateChecker::checkForUpdates), sixHoursInTicks, sixHoursInTicks);

        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);

        getLogger().info("SimpleSpawn was loaded successfully! [Folia: " + folia + "]");
    }

    @Override
    public void onDisable() {
        // Null checks cover an enable that failed before these fields were assigned.
        if (locationManager != null) {
            locationManager.shutdown();
        }
        if (simpleWarp != null) {
            simpleWarp.shutdown();
        }
        getLogger().info("SimpleSpawn has been disabled!");
    }

    public static SimpleSpawn getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public boolean isFolia() {
        return folia;
    }

    /**
     * Order matters: both files are re-read from disk before getConfig is fetched, so every holder
     * receives the new values.
     */
    public void reloadPlugin() {
        reloadConfig();
        loadWarpConfig();

        FileConfiguration fresh = getConfig();

        this.configManager.reload(fresh);
        this.teleportVisualsConfig.reload(fresh);
        this.locationManager.reload(fresh);

        getLogger().info("SimpleSpawn config reloaded.");
    }

    public TeleportVisualsConfig getTeleportVisualsConfig() {
        return teleportVisualsConfig;
    }

    /**
     * Folia is recognised by whether its regionized server class is present on the classpath.
     */
    private boolean detectFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    private void loadWarpConfig() {
        try {
            this.warpConfigFile = new File(getDataFolder(), "warpconfig.yml");
            // The bundled copy is written only when the file is missing, so a user's edits are
            // kept.
            if (!warpConfigFile.exists()) {
                saveResource("warpconfig.yml", false);
            }
            this.warpConfig = YamlConfiguration.loadConfiguration(warpConfigFile);
        } catch (Exception e) {
            getLogger().warning("Failed to load warpconfig.yml, defaulting Simplewarp-enabled=true");
            this.warpConfig = new YamlConfiguration();
            this.warpConfig.set("Simplewarp-enabled", true);
        }
    }

    public void purgeSimpleWarpCommands() {
        try {
            // Commands match when their label, name or any alias, compared in lower case, is one
            // of these four words.
            final Set<String> targets = new HashSet<>(Arrays.asList("warp", "warps", "simplewarp", "sw"));

            CommandMap map = getCommandMapReflect();
            if (map == null) {
                getLogger().warning("Could not access CommandMap to purge SimpleWarp commands.");
                return;
            }

            Map<String, Command> known = getKnownCommandsMap(map);
            if (known == null) {
                getLogger().warning("Could not access knownCommands field on this server version.");
                return;
            }

            Set<PluginCommand> ourWarpCommands = known.values().stream()
                    .filter(cmd -> cmd instanceof PluginCommand)
                    .map(cmd -> (PluginCommand) cmd)
                    .filter(pc -> pc.getPlugin() == this)
                    .filter(pc -> {
                        String label = pc.getLabel().toLowerCase(Locale.ROOT);
                        String name  = pc.getName().toLowerCase(Locale.ROOT);
                        boolean matchLabel = targets.contains(label) || targets.contains(name);
                        boolean matchAlias = pc.getAliases().stream()
                                .map(a -> a.toLowerCase(Locale.ROOT))
                                .anyMatch(targets::contains);
                        return matchLabel || matchAlias;
                    })
                    .collect(Collectors.toSet());

            if (ourWarpCommands.isEmpty()) {
                getLogger().info("[SimpleWarp] Nothing to purge (commands not present or already removed).");
                return;
            }

            // Keys are gathered before anything is changed, which avoids modifying the map while
            // iterating it; one command can sit under several keys, such as its label and each
            // alias.
            List<String> keysToRemove = new ArrayList<>();
            for (Map.Entry<String, Command> e : known.entrySet()) {
                if (!ourWarpCommands.contains(e.getValue())) continue;
                keysToRemove.add(e.getKey());
            }

            // Unregistering detaches each command from the map, but the keys are still removed
            // explicitly below.
            for (PluginCommand c : ourWarpCommands) {
                c.unregister(map);
            }

            boolean removedAll = true;
            for (String k : keysToRemove) {
                try {
                    known.remove(k);
                } catch (UnsupportedOperationException uoe) {
                    removedAll = false;
                    break;
                }
            }

            if (!removedAll) {
                // Fallback: build a mutable copy without the collected keys and write it back into
                // the CommandMap's field.
                Map<String, Command> copy = new HashMap<>(known);
                for (String k : keysToRemove) copy.remove(k);
                setKnownCommandsMap(map, copy);
            }

            getLogger().info("[SimpleWarp] Purged commands: " + ourWarpCommands.stream()
                    .map(PluginCommand::getLabel)
                    .collect(Collectors.joining(", ")));

        } catch (Throwable t) {
            getLogger().warning("Failed to purge SimpleWarp commands!");
            t.printStackTrace();
        }
    }

    private CommandMap getCommandMapReflect() {
        try {
            // Looked up on the runtime server class and invoked reflectively; any exception
            // becomes null, which the caller logs.
            var m = Bukkit.getServer().getClass().getMethod("getCommandMap");
            return (CommandMap) m.invoke(Bukkit.getServer());
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Command> getKnownCommandsMap(CommandMap map) {
        Class<?> cls = map.getClass();
        // The field may be declared on an ancestor of the runtime class, so the search climbs
        // superclasses until none are left.
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField("knownCommands");
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<String, Command> km = (Map<String, Command>) f.get(map);
                return km;
            } catch (NoSuchFieldException ignored) {
                cls = cls.getSuperclass();
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Walks the class hierarchy the same way as getKnownCommandsMap, and only logs on failure.
     */
    private void setKnownCommandsMap(CommandMap map, Map<String, Command> newMap) {
        Class<?> cls = map.getClass();
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField("knownCommands");
                f.setAccessible(true);
                f.set(map, newMap);
                return;
            } catch (NoSuchFieldException ignored) {
                cls = cls.getSuperclass();
            } catch (IllegalAccessException e) {
                getLogger().warning("Could not set knownCommands map via reflection.");
                return;
            }
        }
        getLogger().warning("Could not find knownCommands field to set.");
    }

    private void runSync(Runnable task) {
        // Folia has no single main thread, so the global region scheduler stands in for the Bukkit
        // scheduler's next-tick task.
        if (folia) {
            getServer().getGlobalRegionScheduler().execute(this, task);
        } else {
            Bukkit.getScheduler().runTask(this, task);
        }
    }
}

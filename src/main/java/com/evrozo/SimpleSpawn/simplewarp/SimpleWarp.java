/*
 * Sets up the warp subsystem from warpconfig.yml. When warps are disabled, init only purges the
 * warp commands. Otherwise it builds a WarpManager and a TeleportController that share the config,
 * binds the /warp, /warps and /simplewarp commands, and registers the warp listener. shutdown
 * cancels pending teleports only if init got that far, and always purges the commands.
 */
package com.evrozo.SimpleSpawn.simplewarp;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

/**
 * Entry point for the SimpleWarp subsystem: owns submanager instances,
 * command registration, and a clean shutdown.
 */
public class SimpleWarp {

    private final SimpleSpawn plugin;
    private final WarpsConfig cfg;
    /**
     * Stays null when warps are disabled, and tp likewise.
     */
    private WarpManager manager;
    private TeleportController tp;

    public SimpleWarp(SimpleSpawn plugin) {
        this.plugin = plugin;
        this.cfg = new WarpsConfig(plugin);
    }

    public void init() {
        cfg.load();
        if (!cfg.isEnabled()) {
            plugin.purgeSimpleWarpCommands();
            plugin.getLogger().info("[SimpleWarp] Disabled via warpconfig.yml -> commands purged");
            return;
        }

        this.manager = new WarpManager(plugin, cfg);
        this.tp = new TeleportController(plugin, cfg, manager);

        // Register commands
        registerCommand("warp", new WarpCommand(cfg, manager, tp));
        registerCommand("warps", new WarpsCommand(cfg, manager));
        registerCommand("simplewarp", new SimpleWarpCommand(plugin, cfg, manager));

        // Events
        plugin.getServer().getPluginManager().registerEvents(new WarpListener(cfg, tp), plugin);
    }

    public void shutdown() {
        if (tp != null) tp.cancelAll();
        plugin.purgeSimpleWarpCommands();
    }

    /**
     * If the command is not declared for the plugin, getCommand returns null and nothing is bound.
     * The executor and tab completer are each set only if the object implements that interface.
     */
    private void registerCommand(String name, Object executor) {
        PluginCommand cmd = plugin.getCommand(name);
        if (cmd != null && executor instanceof CommandExecutor ce) cmd.setExecutor(ce);
        if (cmd != null && executor instanceof TabCompleter tc) cmd.setTabCompleter(tc);
    }
}

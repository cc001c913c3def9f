package com.evrozo.SimpleSpawn.commands;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

public class CommandManager {

    private final SimpleSpawn plugin;

    public CommandManager(SimpleSpawn plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers all commands with their executors and tab completers
     */
    public void registerCommands() {
        // Register SimpleSpawn command
        registerCommand("simplespawn", new SimpleSpawnCommand(plugin));
        
        // Register spawn command
        registerCommand("spawn", new SpawnCommand(plugin));
    }

    /**
     * Helper method to register a command with its executor and tab completer
     * @param commandName The name of the command to register
     * @param executor The command executor instance
     */
    private void registerCommand(String commandName, Object executor) {
        // Null when the name is not declared in plugin.yml. Enabling then goes on with a warning
        // instead of failing.
        PluginCommand command = plugin.getCommand(commandName);
        
        if (command != null) {
            // The parameter is typed Object, so a non-executor only fails here, at runtime, with a
            // ClassCastException.
            command.setExecutor((CommandExecutor) executor);
            
            // If the executor also implements TabCompleter, set it
            if (executor instanceof TabCompleter tabCompleter) {
                // Only executors that also implement TabCompleter get completion. SpawnCommand
                // does not, so /spawn gets none from here.
                command.setTabCompleter(tabCompleter);
            }
        } else {
            plugin.getLogger().warning("Command '" + commandName + "' could not be registered!");
        }
    }
}

/*
 * Sends a player to spawn point 1 after four checks, made in this order: the sender is a player,
 * holds simplespawn.spawn, spawn 1 is set, and no cooldown is running. Each failed check sends one
 * configured message and stops. Only when all pass does the location manager start a delayed
 * teleport.
 */
package com.evrozo.SimpleSpawn.commands;

import com.evrozo.SimpleSpawn.SimpleSpawn;
import com.evrozo.SimpleSpawn.config.Messages;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the spawn command
 */
public class SpawnCommand implements CommandExecutor {

    private final SimpleSpawn plugin;

    public SpawnCommand(SimpleSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if sender is a player
        if (!(sender instanceof Player player)) {
            Messages.sendMessage(sender, "player-only");
            // Returns true even when refusing, so Bukkit does not also print the command's usage
            // text.
            return true;
        }

        // Check permission
        if (!player.hasPermission("simplespawn.spawn")) {
            Messages.sendMessage(player, "no-permission");
            return true;
        }

        // Check if spawn location is set
        if (!plugin.getLocationManager().hasSpawnLocation(1)) {
            Messages.sendMessage(player, "spawn-not-set");
            return true;
        }

        // Check cooldown
        if (plugin.getLocationManager().isOnCooldown(player)) {
            int remainingTime = plugin.getLocationManager().getRemainingCooldown(player);
            // The remaining cooldown replaces {time} in the message, so a remaining value of 5
            // shows as "5".
            Messages.sendMessage(player, "cooldown", "{time}", String.valueOf(remainingTime));
            return true;
        }

        // Teleport player
        plugin.getLocationManager().teleportWithDelay(player, 1);
        return true;
    }
}

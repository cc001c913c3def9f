/*
 * Handles the /simplespawn admin subcommands and their tab completion. onCommand lower-cases the
 * first argument and routes it to one handler per subcommand. Most handlers check a
 * "simplespawn.<name>" permission, parse any numeric spawn ID, call the plugin's LocationManager
 * or config helpers, and answer with message keys through Messages or ConfigManager. Tab
 * completion suggests only the subcommands the sender holds a permission for, and in second
 * position offers spawn IDs drawn from LocationManager.
 */
package com.evrozo.SimpleSpawn.commands;

import com.evrozo.SimpleSpawn.SimpleSpawn;
import com.evrozo.SimpleSpawn.config.Messages;
import com.evrozo.SimpleSpawn.utils.ColorUtils;
import com.evrozo.SimpleSpawn.utils.ConfigUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SimpleSpawnCommand implements CommandExecutor, TabCompleter {

    private final SimpleSpawn plugin;
    /**
     * Order here is the order of tab suggestions, and each name doubles as the suffix of its
     * permission node.
     */
    private final List<String> subCommands = Arrays.asList(
            "reload", "setspawn", "recreateconfig", "version",
            "deletespawn", "lockspawn", "unlockspawn", "listspawns", "help", "updateconfig"
    );

    public SimpleSpawnCommand(SimpleSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare "/simplespawn" with no subcommand gets the unknown-command message rather than
        // help.
        if (args.length == 0) {
            Messages.sendMessage(sender, "unknown-command");
            return true;
        }

        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "reload" -> handleReloadCommand(sender);
            case "setspawn" -> handleSetSpawnCommand(sender, args);
            case "recreateconfig" -> handleRecreateConfigCommand(sender);
            case "version" -> handleVersionCommand(sender);
            case "deletespawn" -> handleDeleteSpawnCommand(sender, args);
            case "lockspawn" -> handleLockSpawnCommand(sender, args);
            case "unlockspawn" -> handleUnlockSpawnCommand(sender, args);
            case "listspawns" -> handleListSpawnsCommand(sender);
            case "help" -> handleHelpCommand(sender);
            case "updateconfig" -> handleUpdateConfigCommand(sender);
            default -> Messages.sendMessage(sender, "unknown-command");
        }

        // Always returns true, so Bukkit never prints the command's usage text itself; every error
        // path sends its own message.
        return true;
    }

    private void handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("simplespawn.reload")) {
            Messages.sendMessage(sender, "no-permission");
            return;
        }
        // Re-reads config.yml and warpconfig.yml and refreshes the config, visuals and location
        // holders before confirming.
        plugin.reloadPlugin();
        Messages.sendMessage(sender, "reload-complete");
    }

    private void handleSetSpawnCommand(CommandSender sender, String[] args) {
        // Player-only because the new spawn point is taken from the sender's current location.
        if (!(sender instanceof Player player)) {
            Messages.sendMessage(sender, "player-only");
            return;
        }

        if (!player.hasPermission("simplespawn.setspawn")) {
            Messages.sendMessage(player, "no-permission");
            return;
        }

        if (args.length < 2) {
            Messages.sendMessage(player, "usage-setspawn");
            return;
        }

        try {
            // For example "setspawn 3" stores ID 3, while "setspawn abc" throws and is answered
            // with invalid-id.
            int id = Integer.parseInt(args[1]);
            boolean success = plugin.getLocationManager().setSpawnLocation(player, id, player.getLocation());
            // On a false result this method only writes to the console log; it sends the player
            // nothing itself.
            if (!success) {
                plugin.getLogger().info(
                        "Player " +
                                player.getName() +
                                " tried to set an existing spawn ID: " +
                                id
                );
            }
        } catch (NumberFormatException e) {
            Messages.sendMessage(player, "invalid-id");
        }
    }

    private void handleHelpCommand(CommandSender sender) {
        if (!sender.hasPermission("simplespawn.help")) {
            Messages.sendMessage(sender, "no-permission");
            return;
        }
        // Each configured help line is colour-translated and sent as is; an empty or missing list
        // sends nothing.
        for (String line : plugin.getConfig().getStringList("help-messages")) {
            sender.sendMessage(ColorUtils.translateColorCodes(line));
        }
    }

    private void handleUpdateConfigCommand(CommandSender sender) {
        if (!sender.hasPermission("simplespawn.updateconfig")) {
            Messages.sendMessage(sender, "no-permission");
            return;
        }

        // A new updater is built on each call, so needsUpdate reflects the files on disk at that
        // moment.
        ConfigUpdater updater = new ConfigUpdater(plugin);
        if (updater.needsUpdate()) {
            updater.updateConfig();
            sender.sendMessage(plugin.getConfigManager().getMessage("config-updated"));
        } else {
            sender.sendMessage(
                    plugin.getConfigManager().getMessage("config-up-to-date")
            );
        }
    }

    private void handleDeleteSpawnCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplespawn.deletespawn")) {
            Messages.sendMessage(sender, "no-permission");
            return;
        }

        if (args.length < 2) {
            Messages.sendMessage(sender, "usage-deletespawn");
            return;
        }

        try {
            int id = Integer.parseInt(args[1]);
            // True means the spawn existed and was deleted; false is reported as a spawn that does
            // not exist.
            if (plugin.getLocationManager().deleteSpawn(id)) {
                Messages.sendMessage(sender, "spawn-delete");
            } else {
                Messages.sendMessage(sender, "no-exist-spawn");
            }
        } catch (NumberFormatException e) {
            Messages.sendMessage(sender, "invalid-id");
        }
    }

    private void handleLockSpawnCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplespawn.lockspawn")) {
            Messages.sendMessage(sender, "no-permission");
            return;
        }

        if (args.length < 2) {
            Messages.sendMessage(sender, "usage-lockspawn");
            return;
        }

        try {
            int id = Integer.parseInt(args[1]);
            // A false result gets the lock-error message, not the no-exist message used by the
            // unlock and delete handlers.
            if (plugin.getLocationManager().lockSpawn(id)) {
                Messages.sendMessage(sender, "spawnlock-message");
            } else {
                Messages.sendMessage(sender, "spawnlock-error");
            }
        } catch (NumberFormatException e) {
            Messages.sendMessage(sender, "invalid-id");
        }
    }

    private void handleUnlockSpawnCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplespawn.unlockspawn")) {
            Messages.sendMessage(sender, "no-permission");
            return;
        }

        if (args.length < 2) {
            Messages.sendMessage(sender, "usage-unlockspawn");
            return;
        }

        try {
            int id = Integer.parseInt(args[1]);
            if (plugin.getLocationManager().unlockSpawn(id)) {
                Messages.sendMessage(sender, "spawnunlock-message");
            } else {
                Messages.sendMessage(sender, "no-exist-spawn");
            }
        } catch (NumberFormatException e) {
            Messages.sendMessage(sender, "invalid-id");
        }
    }

    private void handleVersionCommand(CommandSender sender) {
        // The version comes from the plugin descriptor and fills the {version} placeholder in the
        // configured message.
        String version = plugin.getDescription().getVersion();
        sender.sendMessage(
                plugin.getConfigManager()
                        .getMessage("current-version")
                        .replace("{version}", version)
        );
    }

    private void handleListSpawnsCommand(CommandSender sender) {
        // Copied into a new list so sorting never touches the collection LocationManager returns.
        List<Integer> ids = new ArrayList<>(plugin.getLocationManager().getAllSpawnIds());
        if (ids.isEmpty()) {
            Messages.sendMessage(sender, "listspawns-none");
            return;
        }

        // IDs are listed in ascending order, for example {5, 1, 3} is shown as 1, 3, 5.
        ids.sort(Comparator.naturalOrder());
        sender.sendMessage(plugin.getConfigManager().getMessage("listspawns-header"));

        for (Integer id : ids) {
            // Locked spawns are shown in red (§c) and unlocked ones in green (§a), with one
            // isLocked lookup per ID.
            boolean locked = plugin.getLocationManager().isLocked(id);
            if (locked) {
                sender.sendMessage("§c- Spawn ID: " + id);
            } else {
                sender.sendMessage("§a- Spawn ID: " + id);
            }
        }
    }

    private void handleRecreateConfigCommand(CommandSender sender) {
        if (!sender.hasPermission("simplespawn.recreateconfig")) {
            Messages.sendMessage(sender, "no-permission");
            return;
        }

        File configFile = new File(plugin.getDataFolder(), "config.yml");
        File oldConfigFile = new File(plugin.getDataFolder(), "oldconfig.yml");

        // The old backup is deleted first, because renaming onto an existing file can fail on some
        // platforms.
        if (oldConfigFile.exists() && !oldConfigFile.delete()) {
            sender.sendMessage("§cCould not delete existing oldconfig.yml.");
            return;
        }

        // With no config.yml present the rename is skipped and a fresh file is still written;
        // either failure stops before anything is overwritten.
        if (configFile.exists() && !configFile.renameTo(oldConfigFile)) {
            sender.sendMessage("§cCould not rename config.yml to oldconfig.yml.");
            return;
        }

        // Passing true overwrites any config.yml still present, and the reload that follows makes
        // the plugin use the new defaults at once.
        plugin.saveResource("config.yml", true);
        plugin.reloadPlugin();

        sender.sendMessage("§aNew config.yml has been created.");
        sender.sendMessage("§7Old config was saved as §eoldconfig.yml§7.");
    }

    @Override
    public List<String> onTabComplete(
            CommandSender sender,
            Command command,
            String alias,
            String[] args
    ) {
        // Senders holding none of these nodes get no suggestions at any argument position.
        if (
                !sender.hasPermission("simplespawn.help") &&
                        !sender.hasPermission("simplespawn.setspawn") &&
                        !sender.hasPermission("simplespawn.spawn") &&
                        !sender.hasPermission("simplespawn.reload") &&
                        !sender.hasPermission("simplespawn.deletespawn") &&
                        !sender.hasPermission("simplespawn.lockspawn") &&
                        !sender.hasPermission("simplespawn.unlockspawn") &&
                        !sender.hasPermission("simplespawn.listspawns") &&
                        !sender.hasPermission("simplespawn.updateconfig") &&
                        !sender.hasPermission("simplespawn.version")
        ) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            // Keeps subcommands whose node the sender has and whose name starts with the typed
            // text, for example "lo" with lockspawn permission gives ["lockspawn"].
            return subCommands.stream()
                    .filter(sub -> sender.hasPermission("simplespawn." + sub.toLowerCase()))
                    .filter(sub -> sub.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // The second argument is completed from spawn IDs, and only when the sender also holds
        // that subcommand's permission.
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Suggests every existing ID as is, without filtering on what has already been typed.
            if (sub.equals("deletespawn") && sender.hasPermission("simplespawn.deletespawn")) {
                return plugin.getLocationManager()
                        .getAllSpawnIds()
                        .stream()
                        .map(String::valueOf)
                        .collect(Collectors.toList());
            }
            if (sub.equals("spawn") && sender.hasPermission("simplespawn.spawn")) {
                return plugin.getLocationManager()
                        .getAllSpawnIds()
                        .stream()
                        .map(String::valueOf)
                        .collect(Collectors.toList());
            }
            if (sub.equals("setspawn") && sender.hasPermission("simplespawn.setspawn")) {
                return plugin.getLocationManager()
                        .getAllSpawnIds()
                        .stream()
                        .map(String::valueOf)
                        .collect(Collectors.toList());
            }
            // Lock suggests only unlocked IDs and unlock only locked ones, so each list shows IDs
            // whose state the command would change.
            if (sub.equals("lockspawn") && sender.hasPermission("simplespawn.lockspawn")) {
                return plugin.getLocationManager()
                        .getUnlockedSpawnIds()
                        .stream()
                        .map(String::valueOf)
                        .collect(Collectors.toList());
            }
            if (sub.equals("unlockspawn") && sender.hasPermission("simplespawn.unlockspawn")) {
                return plugin.getLocationManager()
                        .getLockedSpawnIds()
                        .stream()
                        .map(String::valueOf)
                        .collect(Collectors.toList());
            }
        }

        return Collections.emptyList();
    }
}

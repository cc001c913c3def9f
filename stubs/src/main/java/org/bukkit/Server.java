// Stand-in for the Paper (Bukkit) server, not the real one: it loads one plug-in, holds its commands,
// listeners, tasks and the online players, and prints what players would see.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File root;
    private final Consumer<String> output;
    private final Logger logger = Logger.getAnonymousLogger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandMap commandMap = new CommandMap();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;

    /** A server whose plug-ins live in root/plugins, printing each line it shows to output. */
    public Server(File root, Consumer<String> output) {
        this.root = root;
        this.output = output;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new World(this, name));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { print("[" + record.getLevel() + "] " + record.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        Bukkit.setServer(this);
    }

    public void print(String line) { output.accept(line); }

    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }

    public void setOnline(Player player, boolean isOnline) {
        if (isOnline) online.add(player);
        else online.remove(player);
    }

    public World getWorld(String name) { return worlds.get(name); }

    public BukkitScheduler getScheduler() { return scheduler; }

    public GlobalRegionScheduler getGlobalRegionScheduler() { return globalRegionScheduler; }

    public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    public CommandMap getCommandMap() { return commandMap; }

    public Logger getLogger() { return logger; }

    public String getName() { return "StandIn"; }

    public String getVersion() { return "stand-in"; }

    /**
     * This stub always returns false; Bukkit reports the server's own online-mode setting.
     */
    public boolean getOnlineMode() { return false; }

    /** An op has what plugin.yml gives ops and what it does not declare; others what it gives everyone. */
    public boolean hasPermission(boolean op, String permission) {
        // Bukkit reads more spellings of a default, such as "notop" or "isop"; here only "true",
        // "op" and "not op" can grant anything, and any other text gives false.
        String def = permissionDefaults.get(permission);
        if (def == null) return op;
        return switch (def.toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "op" -> op;
            case "not op" -> !op;
            default -> false;
        };
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, registers its commands and enables it. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        // A permission without its own default gets op here; Bukkit uses the plugin.yml
        // default-permission key first, if one is given.
        description.getPermissions().forEach((name, entry) ->
                permissionDefaults.put(name, String.valueOf(entry == null ? "op" : entry.getOrDefault("default", "op"))));
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        description.getCommands().forEach((name, entry) -> {
            Object aliases = entry == null ? null : entry.get("aliases");
            List<String> names = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                    : aliases == null ? List.of() : List.of(aliases.toString());
            commandMap.register(description.getName(), new PluginCommand(name, names, plugin));
        });
        plugin.setEnabled(true);
        return plugin;
    }

    public void disable() {
        plugin.setEnabled(false);
        scheduler.cancelTasks();
    }

    public void tick() { scheduler.tick(); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commandMap.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.severe("Unhandled exception executing command '" + commandLine + "': " + e);
            e.printStackTrace();
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The suggestions for the last word; a line that ends in a space asks for an empty last word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = commandMap.getCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}

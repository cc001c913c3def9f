// Stand-in for the Bukkit API, not the real server: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> LOADED = new ConcurrentHashMap<>();

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server after it creates the plug-in's main class. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        LOADED.put(getClass(), this);
    }

    /**
     * Gives null for a class that was never passed through init; Bukkit throws
     * IllegalStateException when the class has no loaded plug-in.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) { return clazz.cast(LOADED.get(clazz)); }

    /** Calls onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public boolean isEnabled() { return enabled; }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    @Override
    public File getDataFolder() { return dataFolder; }

    /**
     * Returns the server's shared logger, whereas Bukkit gives each plug-in its own logger that
     * prefixes messages with the plug-in's name.
     */
    @Override
    public Logger getLogger() { return server.getLogger(); }

    public PluginCommand getCommand(String name) {
        return server.getCommandMap().getCommand(name) instanceof PluginCommand command
                && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Only reads the file; Bukkit also sets the jar's config.yml as defaults.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    /** Copies a file from the plug-in's jar into the data folder; an existing file stays unless replace. */
    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            if (target.exists() && !replace) return;
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().severe("Could not save " + name + ": " + e);
        }
    }
}

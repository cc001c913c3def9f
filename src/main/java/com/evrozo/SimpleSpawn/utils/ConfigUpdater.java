package com.evrozo.SimpleSpawn.utils;

import com.evrozo.SimpleSpawn.SimpleSpawn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Compares config.yml on disk with the one in the jar. Both files are read here, not through
 * getConfig(), whose defaults would hide a missing key.
 */
public class ConfigUpdater {

    private final SimpleSpawn plugin;
    private final File configFile;

    public ConfigUpdater(SimpleSpawn plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
    }

    /**
     * True when the file lacks a key that the jar's config.yml has, or its ConfigVersion differs.
     */
    public boolean needsUpdate() {
        YamlConfiguration bundled = loadBundledConfig();
        YamlConfiguration current = YamlConfiguration.loadConfiguration(configFile);
        return !missingKeys(bundled, current).isEmpty()
                || !Objects.equals(bundled.getString("ConfigVersion"), current.getString("ConfigVersion"));
    }

    /**
     * Adds the missing keys with the jar's values, keeps every value the user set, takes the
     * jar's ConfigVersion, saves and reloads the plugin.
     */
    public void updateConfig() {
        YamlConfiguration bundled = loadBundledConfig();
        YamlConfiguration current = YamlConfiguration.loadConfiguration(configFile);
        for (String key : missingKeys(bundled, current)) {
            current.set(key, bundled.get(key));
        }
        current.set("ConfigVersion", bundled.getString("ConfigVersion"));
        try {
            current.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save config.yml: " + e.getMessage());
            return;
        }
        plugin.reloadPlugin();
    }

    private List<String> missingKeys(YamlConfiguration bundled, YamlConfiguration current) {
        return bundled.getKeys(true).stream()
                .filter(key -> !bundled.isConfigurationSection(key) && !current.contains(key))
                .toList();
    }

    private YamlConfiguration loadBundledConfig() {
        try (InputStream in = plugin.getResource("config.yml")) {
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

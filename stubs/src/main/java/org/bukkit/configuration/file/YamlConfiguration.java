// Stand-in for the Bukkit API, not the real server: a configuration read and written as YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    /** An empty configuration when the file is missing or is not valid YAML. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) config.fill(map);
        } catch (YAMLException ignored) {
        }
        return config;
    }

    public YamlConfigurationOptions options() { return options; }

    /**
     * Defaults here only fill unset paths at save time with copyDefaults on; in Bukkit, get also
     * falls back to them.
     */
    public void addDefault(String path, Object value) { defaults.put(path, value); }

    @Override
    public String saveToString() {
        if (options.copyDefaults) defaults.forEach((path, value) -> { if (!isSet(path)) set(path, value); });
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder out = new StringBuilder();
        if (options.header != null) options.header.lines().forEach(line -> out.append("# ").append(line).append('\n'));
        Map<String, Object> map = toMap();
        return out.append(map.isEmpty() ? "" : new Yaml(dump).dump(map)).toString();
    }
}

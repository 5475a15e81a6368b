package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API's YamlConfiguration: SnakeYAML reads and writes the file.
 */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // A top-level value that is not a map leaves the configuration empty with no
                // message, where Bukkit reports the file as invalid.
                if (new Yaml().load(reader) instanceof Map<?, ?> loaded) {
                    config.map.putAll(withStringKeys(loaded));
                }
            } catch (IOException | YAMLException e) {
                StandInServer.print("[SEVERE] Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    // YAML keys such as 3 or 10 arrive as numbers; sections are keyed by strings.
    private static Map<String, Object> withStringKeys(Map<?, ?> loaded) {
        Map<String, Object> map = new LinkedHashMap<>();
        loaded.forEach((key, value) ->
                map.put(String.valueOf(key), value instanceof Map<?, ?> section ? withStringKeys(section) : value));
        return map;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(map), StandardCharsets.UTF_8);
    }
}

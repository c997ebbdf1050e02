// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes YAML through snakeyaml; nested maps become sections.
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * A missing or unreadable file gives an empty configuration, and the reason is logged.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            // A root that is not a map, such as a lone scalar, is skipped without a log line,
            // while Bukkit reports it.
            if (root instanceof Map<?, ?> values) config.load("", values);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + e);
        }
        return config;
    }

    private void load(String prefix, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String path = prefix + entry.getKey();
            if (entry.getValue() instanceof Map<?, ?> child) load(path + ".", child);
            else set(path, entry.getValue());
        }
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        // An empty configuration dumps as {} here, while Bukkit writes an empty string.
        return new Yaml(options).dump(toMap(this));
    }

    private static Map<String, Object> toMap(MemorySection section) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            result.put(key, value instanceof MemorySection child ? toMap(child) : value);
        }
        return result;
    }
}

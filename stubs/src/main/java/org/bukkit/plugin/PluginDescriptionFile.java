// Stand-in for the Bukkit API of Minecraft 1.20.4 (stubs/): only what SqizleCrates calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * What a plug-in's plugin.yml says: name, version, main class, authors and commands.
 */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * No field is checked here: a plugin.yml without name, version or main loads, and the getter
     * gives the text "null", where Bukkit throws InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> loaded = new Yaml().load(stream);
        this.map = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.map = new LinkedHashMap<>(Map.of("name", pluginName, "version", pluginVersion, "main", mainClass));
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    /**
     * "author" first, then the "authors" list.
     */
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List<?> list) list.forEach(author -> authors.add(String.valueOf(author)));
        return authors;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : Map.of();
    }
}

// Stand-in for org.bukkit.plugin.PluginDescriptionFile of the Spigot API 1.20: reads name, version, main, depend and commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final Map<String, Map<String, Object>> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // No field is checked here, where Spigot rejects a file lacking name, version or main; a
        // missing version here becomes the text "null".
        this.name = (String) map.get("name");
        this.version = String.valueOf(map.get("version"));
        this.main = (String) map.get("main");
        this.depend = (List<String>) map.getOrDefault("depend", List.of());
        this.commands = (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.depend = List.of();
        this.commands = Map.of();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return depend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}

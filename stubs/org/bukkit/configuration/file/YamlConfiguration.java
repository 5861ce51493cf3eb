// Stand-in for org.bukkit.configuration.file.YamlConfiguration of the Spigot API 1.20: dotted paths over a YAML tree, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final Map<Object, Object> map;
    private YamlConfiguration defaults;

    public YamlConfiguration() {
        this(new LinkedHashMap<>());
    }

    private YamlConfiguration(Map<Object, Object> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object data = new Yaml().load(reader);
        return data instanceof Map ? new YamlConfiguration((Map<Object, Object>) data) : new YamlConfiguration();
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // Bukkit logs a failed read and returns an empty configuration; this stub throws
            // instead.
            throw new UncheckedIOException(e);
        }
    }

    public void setDefaults(YamlConfiguration defaults) {
        this.defaults = defaults;
    }

    /** The value at a dotted path in this file alone, or null. */
    private Object find(String path) {
        Object value = map;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /** As find, falling back to the defaults when the file has no value. */
    private Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        // Ignores deep and leaves out default keys, both of which Bukkit's getKeys includes.
        for (Object key : map.keySet()) keys.add(String.valueOf(key));
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<Object, Object> section = map;
        for (int i = 0; i < parts.length - 1; i++) {
            section = (Map<Object, Object>) section.compute(parts[i], (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
        }
        if (value == null) section.remove(parts[parts.length - 1]);
        else section.put(parts[parts.length - 1], value);
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    @Override
    public double getDouble(String path, double def) {
        return find(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Only numbers count here; Bukkit also parses strings and characters into
                // integers.
                if (value instanceof Number n) list.add(n.intValue());
            }
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        // The returned section has no defaults, unlike Bukkit's.
        return get(path) instanceof Map<?, ?> section ? new YamlConfiguration((Map<Object, Object>) section) : null;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Unlike Bukkit, parent folders are not created first.
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}

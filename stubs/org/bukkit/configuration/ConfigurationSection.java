// Stand-in for org.bukkit.configuration.ConfigurationSection of the Spigot API 1.20.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    void set(String path, Object value);

    int getInt(String path);

    double getDouble(String path, double def);

    List<Integer> getIntegerList(String path);

    ConfigurationSection getConfigurationSection(String path);
}

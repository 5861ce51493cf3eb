// Stand-in for org.bukkit.plugin.Plugin of the Spigot API 1.20.
package org.bukkit.plugin;

public interface Plugin {
    PluginDescriptionFile getDescription();

    boolean isEnabled();

    String getName();
}

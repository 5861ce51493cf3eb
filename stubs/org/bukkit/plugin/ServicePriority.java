// Stand-in for org.bukkit.plugin.ServicePriority of the Spigot API 1.20.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}

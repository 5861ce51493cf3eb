// Stand-in for org.bukkit.event.Listener of the Spigot API 1.20.
package org.bukkit.event;

public interface Listener {
}

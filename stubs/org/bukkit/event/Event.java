// Stand-in for org.bukkit.event.Event of the Spigot API 1.20: events are passed to the @EventHandler methods that take them.
package org.bukkit.event;

public abstract class Event {
}

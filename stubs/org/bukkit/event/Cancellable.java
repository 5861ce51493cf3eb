// Stand-in for org.bukkit.event.Cancellable of the Spigot API 1.20.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}

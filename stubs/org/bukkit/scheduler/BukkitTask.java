// Stand-in for org.bukkit.scheduler.BukkitTask of the Spigot API 1.20.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}

// Stand-in for org.bukkit.OfflinePlayer of the Spigot API 1.20.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    Player getPlayer();
}

// Stand-in for org.bukkit.entity.Entity of the Spigot API 1.20.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    Location getLocation();

    void remove();

    UUID getUniqueId();
}

// Stand-in for org.bukkit.World of the Spigot API 1.20.
package org.bukkit;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
}

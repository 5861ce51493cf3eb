// Stand-in for org.bukkit.Chunk of the Spigot API 1.20.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    Entity[] getEntities();
}

// Stand-in for org.bukkit.entity.Hanging of the Spigot API 1.20.
package org.bukkit.entity;

import org.bukkit.block.BlockFace;

public interface Hanging extends Entity {
    BlockFace getAttachedFace();
}

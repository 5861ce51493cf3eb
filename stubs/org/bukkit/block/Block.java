// Stand-in for org.bukkit.block.Block of the Spigot API 1.20.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public interface Block {
    Block getRelative(BlockFace face);

    World getWorld();

    Location getLocation();
}

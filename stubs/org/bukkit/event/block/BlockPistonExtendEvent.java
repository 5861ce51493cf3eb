// Stand-in for org.bukkit.event.block.BlockPistonExtendEvent of the Spigot API 1.20.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonExtendEvent extends BlockPistonEvent {
    public BlockPistonExtendEvent(Block block, List<Block> blocks, BlockFace direction) {
        // Unlike Bukkit, the direction is dropped.
        super(block, blocks);
    }
}

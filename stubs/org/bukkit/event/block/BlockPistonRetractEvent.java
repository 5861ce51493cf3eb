// Stand-in for org.bukkit.event.block.BlockPistonRetractEvent of the Spigot API 1.20.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonRetractEvent extends BlockPistonEvent {
    public BlockPistonRetractEvent(Block block, List<Block> blocks, BlockFace direction) {
        // Unlike Bukkit, the direction is dropped.
        super(block, blocks);
    }
}

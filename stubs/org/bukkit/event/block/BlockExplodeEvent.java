// Stand-in for org.bukkit.event.block.BlockExplodeEvent of the Spigot API 1.20.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    private final List<Block> blocks;
    private boolean cancel;

    public BlockExplodeEvent(Block what, List<Block> blocks, float yield) {
        super(what);
        // The yield is dropped; Bukkit keeps it for getYield.
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}

// Stand-in for the server's world "world": its blocks, chunks and the entities in it.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

public class StandInWorld implements World {
    final List<Entity> entities = new ArrayList<>();
    private final String name;

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockAt(this, x, y, z);
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    /** A block is equal to another at the same world and coordinates. */
    record BlockAt(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Block getRelative(BlockFace face) {
            return new BlockAt(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
        }

        @Override
        public Chunk getChunk() {
            return new ChunkAt(world, x >> 4, z >> 4);
        }
    }

    record ChunkAt(StandInWorld world, int x, int z) implements Chunk {
        @Override
        public Entity[] getEntities() {
            return world.entities.stream()
                    .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                    .toArray(Entity[]::new);
        }
    }
}

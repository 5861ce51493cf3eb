// Stand-in for the server's world "world": its blocks and the entities in it.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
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

    /** Each entity whose location lies within x, y and z of the location's along each axis. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.stream().filter(e -> Math.abs(e.getLocation().getX() - location.getX()) <= x
                && Math.abs(e.getLocation().getY() - location.getY()) <= y
                && Math.abs(e.getLocation().getZ() - location.getZ()) <= z).toList();
    }

    /** A block is equal to another at the same world and coordinates. */
    record BlockAt(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Block getRelative(BlockFace face) {
            return new BlockAt(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }
    }
}

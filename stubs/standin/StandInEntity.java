// Stand-in for the server's entities: the players' base, item frames and dropped items.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

public abstract class StandInEntity implements Entity {
    final StandInWorld world;
    private final UUID id;
    private final Location location;

    StandInEntity(StandInWorld world, UUID id, Location location) {
        this.world = world;
        this.id = id;
        this.location = location;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void remove() {
        world.entities.remove(this);
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    /**
     * Gives the class's simple name, such as Frame or Drop, where Spigot gives the entity type's
     * name.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /** An item frame in block x y z, hanging on the block north of it. */
    public static final class Frame extends StandInEntity implements ItemFrame {
        private ItemStack item;

        Frame(StandInWorld world, int x, int y, int z) {
            super(world, UUID.randomUUID(), new Location(world, x, y, z));
        }

        @Override
        public BlockFace getAttachedFace() {
            return BlockFace.NORTH;
        }

        @Override
        public ItemStack getItem() {
            // Hands out the stored stack itself, where Spigot returns a copy, so meta set on it
            // here reaches the frame.
            return item;
        }

        @Override
        public void setItem(ItemStack item) {
            this.item = item == null ? null : item.clone();
        }
    }

    /** An item lying in the world. */
    public static final class Drop extends StandInEntity implements Item {
        private final ItemStack stack;

        Drop(StandInWorld world, Location location, ItemStack stack) {
            super(world, UUID.randomUUID(), location);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }
}

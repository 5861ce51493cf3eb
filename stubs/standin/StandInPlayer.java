// Stand-in for a player on the server: name, op flag, 36-slot inventory, cursor, open view and the messages sent to them.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    boolean op;
    boolean online;
    ItemStack cursor;
    public final List<String> messages = new ArrayList<>();
    private final StandInInventory inventory = new StandInInventory(InventoryType.PLAYER, 36, "Inventory");
    /** The player's own view, open whenever no other is: title Crafting, top CRAFTING, bottom PLAYER. */
    private final InventoryView ownView = new View(new StandInInventory(InventoryType.CRAFTING, 5, "Crafting"));
    private InventoryView view = ownView;

    StandInPlayer(StandInServer server, UUID id, String name) {
        super(server.world, id, new Location(server.world, 0, 64, 0));
        this.server = server;
        this.name = name;
    }

    private final class View extends InventoryView {
        private final Inventory top;

        View(Inventory top) {
            this.top = top;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return inventory;
        }

        @Override
        public HumanEntity getPlayer() {
            return StandInPlayer.this;
        }

        @Override
        public String getTitle() {
            return ((StandInInventory) top).title;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    /** Ops hold every permission, as undeclared permissions default to op on a real server. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new View(inventory);
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == ownView) return;
        InventoryView closing = view;
        server.callEvent(new InventoryCloseEvent(closing));
        if (view != closing) return;
        view = ownView;
        // As in the game, an item still on the cursor goes back into the inventory.
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void updateInventory() {
    }
}

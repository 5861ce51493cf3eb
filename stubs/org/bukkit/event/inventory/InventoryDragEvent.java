// Stand-in for org.bukkit.event.inventory.InventoryDragEvent of the Spigot API 1.20.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;

    /**
     * Spigot's constructor instead takes a map of slots to new items.
     */
    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) {
        super(view);
        this.oldCursor = oldCursor;
        this.rawSlots = rawSlots;
    }

    public ItemStack getOldCursor() {
        return oldCursor.clone();
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}

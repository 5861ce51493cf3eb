// Stand-in for org.bukkit.event.inventory.InventoryClickEvent of the Spigot API 1.20.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final Inventory clickedInventory;
    private final int slot;
    private final InventoryAction action;
    private final int hotbarKey;
    private final ItemStack cursor;

    /** clickedInventory is null for a raw slot the stand-in does not map (armour and off hand). */
    public InventoryClickEvent(InventoryView view, int rawSlot, Inventory clickedInventory, int slot, InventoryAction action, int hotbarKey, ItemStack cursor) {
        super(view);
        this.rawSlot = rawSlot;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.action = action;
        this.hotbarKey = hotbarKey;
        this.cursor = cursor;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public ItemStack getCurrentItem() {
        // Gives null for armour and off-hand slots here; Bukkit returns the item in those slots.
        return clickedInventory == null ? null : clickedInventory.getItem(slot);
    }

    public void setCurrentItem(ItemStack stack) {
        // Does nothing for those slots, whereas Bukkit sets the item there.
        if (clickedInventory != null) clickedInventory.setItem(slot, stack);
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    public InventoryAction getAction() {
        return action;
    }
}

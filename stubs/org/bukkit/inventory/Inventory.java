// Stand-in for org.bukkit.inventory.Inventory of the Spigot API 1.20; standin.StandInInventory implements it.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

    void clear();

    InventoryType getType();
}

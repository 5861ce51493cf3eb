// Stand-in for org.bukkit.entity.ItemFrame of the Spigot API 1.20.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Hanging {
    ItemStack getItem();

    void setItem(ItemStack item);
}

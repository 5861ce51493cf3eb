// Stand-in for org.bukkit.entity.Item (an item lying in the world) of the Spigot API 1.20.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}

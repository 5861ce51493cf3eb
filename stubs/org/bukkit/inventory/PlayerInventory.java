// Stand-in for org.bukkit.inventory.PlayerInventory of the Spigot API 1.20.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}

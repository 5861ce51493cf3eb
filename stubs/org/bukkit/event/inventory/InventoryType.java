// Stand-in for org.bukkit.event.inventory.InventoryType of the Spigot API 1.20.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING
}

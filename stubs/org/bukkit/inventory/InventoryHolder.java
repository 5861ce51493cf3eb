// Stand-in for org.bukkit.inventory.InventoryHolder of the Spigot API 1.20.
package org.bukkit.inventory;

public interface InventoryHolder {
}

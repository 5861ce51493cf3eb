// Stand-in for org.bukkit.event.inventory.InventoryAction of the Spigot API 1.20: the actions of a plain, shift and number-key click.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, HOTBAR_MOVE_AND_READD, HOTBAR_SWAP
}

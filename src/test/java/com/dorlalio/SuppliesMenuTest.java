/*
 * Checks the admin supplies menu that the casino admin command opens. The first test requires one
 * filled map per table, starting at slot 10, each tagged with its table action and the server
 * owner. It then requires that clicking a map is cancelled, hands the player a named, tagged copy
 * with a chat notice, closes the menu and leaves the map in place. The second test requires that
 * clicking a border pane, or clicking raw slot 54 after a map has been handed out, is cancelled
 * and gives the player nothing. Each test joins an operator and sends the command before reading
 * the open top inventory.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class SuppliesMenuTest extends CasinoTest {

    @Test
    void theMenuHoldsSevenTaggedTableMapsAndHandsOutACopy() {
        StandInPlayer op = server.join("Op", 0, true);
        server.dispatchCommand(op, "casino admin");
        Inventory menu = op.getOpenInventory().getTopInventory();
        // Table i sits in slot 10 + i, so comparing against TABLES.get(i) fixes both the order and
        // the tags; for example, i = 4 reads slot 14.
        for (int i = 0; i < TABLES.size(); i++) {
            ItemStack map = menu.getItem(10 + i);
            assertEquals(Material.FILLED_MAP, map.getType());
            PersistentDataContainer tags = map.getItemMeta().getPersistentDataContainer();
            assertEquals(TABLES.get(i), tags.get(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING));
            assertEquals("Server Casino", tags.get(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING));
        }

        // Slot 14 holds table index 4, which the next assertion expects to be RUSSIAN_ROULETTE;
        // the click must be cancelled so that the map is copied rather than moved.
        assertTrue(server.click(op, 14, false, -1).isCancelled());
        ItemStack copy = op.getInventory().getItem(0);
        assertEquals("RUSSIAN_ROULETTE", copy.getItemMeta().getPersistentDataContainer()
                .get(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING));
        assertEquals("§8§lRussian Roulette", name(copy));
        assertTrue(op.messages.contains("§8[§aDorlaLio§8]§r §aYou received a Casino Table Map!"));
        // A Crafting title shows that the menu was closed after the copy was handed out.
        assertEquals("Crafting", title(op));
        assertEquals(Material.FILLED_MAP, menu.getItem(14).getType());
    }

    @Test
    void theMenusOwnItemsCannotBeTakenNorAMapBelowCopied() {
        StandInPlayer op = server.join("Op", 0, true);
        server.dispatchCommand(op, "casino admin");
        Inventory menu = op.getOpenInventory().getTopInventory();
        // Slot 0 holds a border pane: the cancelled click must leave it in place, give the player
        // nothing and keep the menu open.
        assertTrue(server.click(op, 0, false, -1).isCancelled());
        assertEquals(Material.BROWN_STAINED_GLASS_PANE, menu.getItem(0).getType());
        assertNull(op.getInventory().getItem(0));
        assertEquals("§8§lUltimate Casino Supplies", title(op));

        // Clicking slot 12 hands out table index 2 and closes the menu, so the command is sent
        // again to reopen it.
        click(op, 12);
        server.dispatchCommand(op, "casino admin");
        // The click on raw slot 54 must be cancelled and must not put a second map into inventory
        // slot 1.
        assertTrue(server.click(op, 54, false, -1).isCancelled());
        assertNull(op.getInventory().getItem(1));
    }
}

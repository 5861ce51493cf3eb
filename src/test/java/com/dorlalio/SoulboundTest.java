/*
 * Checks that a casino table map cannot leave its holder. Dropping the map destroys it with a
 * message, moves inside the player's own inventory are allowed, and every way into an open chest
 * is cancelled with the REFUSED message. withMap gives an op the blackjack map in hotbar slot 0
 * from the admin panel and clears the panel's messages, so only messages from the test remain.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class SoulboundTest extends CasinoTest {

    private static final String REFUSED = "§8[§aDorlaLio§8]§r §cYou cannot store Casino maps in here!";

    @Test
    void aDroppedTableMapIsDestroyedWithAMessage() {
        StandInPlayer op = withMap();
        // The drop is not cancelled, yet the map is gone and no Item entity lies in the world, so
        // it is destroyed rather than kept.
        assertFalse(server.drop(op, 0).isCancelled());
        assertNull(op.getInventory().getItem(0));
        assertEquals(0, Bukkit.getWorld("world").getEntitiesByClass(Item.class).size());
        assertTrue(op.messages.contains("§8[§aDorlaLio§8]§r §cYou discarded the Casino table map."));
    }

    @Test
    void aTableMapMovesInTheOwnInventoryButNeverIntoAChest() {
        StandInPlayer op = withMap();
        // Moves within the player's own inventory view go through and send no refusal.
        assertFalse(server.click(op, 36, false, -1).isCancelled());
        assertFalse(server.click(op, 9, false, -1).isCancelled());
        assertEquals(Material.FILLED_MAP, op.getInventory().getItem(9).getType());
        assertEquals(0, Collections.frequency(op.messages, REFUSED));

        Inventory chest = server.openChest(op).getTopInventory();
        // With the chest open, raw slots 0-26 are the chest and 27 upward the player's inventory;
        // the four actions that would put the map in the chest are cancelled, each with one
        // REFUSED message, and the chest stays empty.
        assertTrue(server.click(op, 27, true, -1).isCancelled());
        assertFalse(server.click(op, 27, false, -1).isCancelled());
        assertFalse(server.drag(op, 28).isCancelled());
        assertFalse(server.click(op, 28, false, -1).isCancelled());
        assertTrue(server.click(op, 0, false, -1).isCancelled());
        assertTrue(server.drag(op, 0).isCancelled());
        assertFalse(server.click(op, 54, false, -1).isCancelled());
        assertTrue(server.click(op, 0, false, 0).isCancelled());
        assertEquals(4, Collections.frequency(op.messages, REFUSED));
        assertNull(chest.getItem(0));
        assertEquals(Material.FILLED_MAP, op.getInventory().getItem(0).getType());
    }

    /** An op holding the blackjack table map in hotbar slot 0. */
    private StandInPlayer withMap() {
        StandInPlayer op = server.join("Op", 0, true);
        server.dispatchCommand(op, "casino admin");
        click(op, 10);
        op.messages.clear();
        return op;
    }
}

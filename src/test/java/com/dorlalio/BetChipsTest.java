/*
 * Checks which chips the bet menu shows and what clicking a chip does. Chips fill the menu from
 * slot 9 on, and blank-named filler follows them.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.dorlalio.gui.BetSelectionGUI;
import com.dorlalio.gui.DiceGUI;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class BetChipsTest extends CasinoTest {

    @Test
    void chipsComeFromTheGamesListElseTheDefaultElseTheBuiltInListAtMostNine() {
        StandInPlayer alice = join("Alice", 0);
        // The game's own list is used, so $5 and $15 take slots 9 and 10 and slot 11 is already
        // filler.
        plugin.getConfig().set("bets.russian-roulette", List.of(5, 15));
        plugin.getConfig().set("bets.default", List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        server.use(alice, hang("RUSSIAN_ROULETTE", 0));
        assertEquals(BetSelectionGUI.TITLE, title(alice));
        assertEquals("§f§l$5 Chip", name(slot(alice, 9)));
        assertEquals("§f§l$15 Chip", name(slot(alice, 10)));
        assertEquals(" ", name(slot(alice, 11)));

        // Dice has no list of its own, so the ten-entry default applies, cut to nine chips: $9
        // ends in slot 17 (9 + 8) and slot 18 is filler.
        server.use(alice, hang("DICE", 2));
        assertEquals("§f§l$9 Chip", name(slot(alice, 17)));
        assertEquals(" ", name(slot(alice, 18)));

        plugin.getConfig().set("bets.default", List.of());
        // An empty default falls back to the built-in amounts, from $10 in slot 9 to $50000 in
        // slot 17.
        server.use(alice, hang("DICE", 4));
        assertEquals("§f§l$10 Chip", name(slot(alice, 9)));
        assertEquals("§f§l$50000 Chip", name(slot(alice, 17)));
    }

    @Test
    void aChipSeatsThePlayerAtItsGameAndOneWithoutATypeAtBlackjack() {
        StandInPlayer alice = join("Alice", 1000);
        ItemFrame dice = hang("DICE", 0);
        sit(alice, dice, 10);
        assertEquals(DiceGUI.TITLE, title(alice));
        // Slot 10 is the $50 chip, which becomes her chip size at the dice table.
        assertEquals(50, plugin.getDiceManager().getSessionByPlayer(alice).getPlayerChipSize(alice.getUniqueId()));

        StandInPlayer bob = join("Bob", 1000);
        server.use(bob, hang("BLACKJACK_TABLE", 2));
        ItemStack chip = new ItemStack(Material.COAL);
        ItemMeta meta = chip.getItemMeta();
        // The chip carries an amount and a table location but no game type, and clicking it still
        // takes $250 and seats Bob at the blackjack table hung in block 2 64 5.
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "bj_bet"), PersistentDataType.DOUBLE, 250.0);
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "bj_loc"), PersistentDataType.STRING, "world,2,64,5");
        chip.setItemMeta(meta);
        bob.getOpenInventory().getTopInventory().setItem(9, chip);
        click(bob, 9);
        assertEquals(750, balance(bob));
        assertEquals(250, plugin.getBlackjackManager().getSessionByPlayer(bob).getBet(bob.getUniqueId()));
    }
}

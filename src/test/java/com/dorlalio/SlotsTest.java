/*
 * Tests the slot machine GUI. Two buttons step the bet through a fixed ladder, and the lever
 * charges the bet once and rolls three reels shown in slots 12 to 14. When all three reels match,
 * the payout is bet × multiplier, and only the profit is taxed. The bet is read back from the
 * lever's lore after each click, so the tests follow exactly what the player sees.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dorlalio.gui.SlotsGUI;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class SlotsTest extends CasinoTest {

    private static final int DOWN = 29;
    private static final int LEVER = 31;
    private static final int UP = 33;
    /**
     * Multiplier for three matching reels of each material, used to work out the expected balance.
     */
    private static final Map<Material, Double> MULTIPLIERS = Map.of(Material.COAL, 2.0, Material.IRON_INGOT, 4.0,
            Material.GOLD_INGOT, 10.0, Material.EMERALD, 25.0, Material.DIAMOND, 50.0);

    @Test
    void aSpinChargesOnceRollsAndPaysATripleLessTaxOnTheProfit() {
        StandInPlayer alice = join("Alice", 1000);
        server.use(alice, hang("SLOT_MACHINE", 0));
        assertEquals(SlotsGUI.TITLE, title(alice));
        // Up moves the default 50 to 60 and Down moves it back; the second lever click comes
        // during the spin and must not charge again, so 1000 - 50 = 950.
        click(alice, UP);
        assertEquals(60.0, bet(alice));
        click(alice, DOWN);
        click(alice, LEVER);
        click(alice, LEVER);
        assertEquals(950, balance(alice));
        tickUntil(() -> !plugin.getSlotsGUI().isSpinning(alice));

        Material reel = slot(alice, 12).getType();
        boolean triple = reel == slot(alice, 13).getType() && reel == slot(alice, 14).getType();
        // On a triple the stake comes back with the profit taxed, e.g. coal pays 50 × 2 = 100,
        // giving 1000 + (100 - 50) × TAX; otherwise the balance stays 950.
        assertEquals(triple ? 1000 + (50 * MULTIPLIERS.get(reel) - 50) * TAX : 950, balance(alice), 1e-9);
        assertEquals(50.0, bet(alice));
    }

    @Test
    void aPullWithoutTheMoneyChargesNothing() {
        // 40 is below the 50 default bet, so the pull is refused.
        StandInPlayer bob = join("Bob", 40);
        server.use(bob, hang("SLOT_MACHINE", 0));
        click(bob, LEVER);
        assertEquals(List.of("§c[Casino] You don't have enough money to spin!"), bob.messages);
        assertEquals(40, balance(bob));
        assertFalse(plugin.getSlotsGUI().isSpinning(bob));
    }

    @Test
    void stoppingMidRollGivesTheBetBack() {
        StandInPlayer alice = join("Alice", 1000);
        server.use(alice, hang("SLOT_MACHINE", 0));
        click(alice, LEVER);
        // Stopping the server 10 ticks into the roll must refund the 50.
        server.tick(10);
        server.stop();
        assertEquals(1000, balance(alice));
    }

    @Test
    void theBetStepsUpAndDownBetweenTenAndTenThousand() {
        // A zero balance shows that stepping the bet needs no money; the ladder tops out at 10000
        // and bottoms out at 10.
        StandInPlayer alice = join("Alice", 0);
        server.use(alice, hang("SLOT_MACHINE", 0));
        assertEquals(List.of(60.0, 70.0, 80.0, 90.0, 100.0, 150.0, 200.0, 250.0, 300.0, 350.0, 400.0, 450.0, 500.0,
                1000.0, 1500.0, 2000.0, 2500.0, 5000.0, 7500.0, 10000.0), steps(alice, UP));
        assertEquals(List.of(7500.0, 5000.0, 2500.0, 2000.0, 1500.0, 1000.0, 500.0, 450.0, 400.0, 350.0, 300.0, 250.0,
                200.0, 150.0, 100.0, 90.0, 80.0, 70.0, 60.0, 50.0, 40.0, 30.0, 20.0, 10.0), steps(alice, DOWN));
    }

    /** The bets the lever shows after each click of the button, until it stops changing. */
    private List<Double> steps(StandInPlayer player, int button) {
        List<Double> bets = new ArrayList<>();
        // Collects each new bet and stops at the first click that leaves the bet unchanged, i.e.
        // at either end of the ladder.
        for (double last = bet(player); ; ) {
            click(player, button);
            if (bet(player) == last) return bets;
            last = bet(player);
            bets.add(last);
        }
    }

    private static double bet(StandInPlayer player) {
        String lore = slot(player, LEVER).getItemMeta().getLore().get(0);
        return Double.parseDouble(lore.substring(lore.indexOf('$') + 1));
    }
}

/*
 * Covers roulette tables end to end: placing chips through the GUI, the countdown and spin
 * timeline, the payout times TAX, and the reset to WAITING. It also checks refunds when the server
 * stops and the payout rules for each bet type. calculatePayout is private, so the payout helper
 * calls it by reflection on a session built for the test and passes the bet map and result number
 * directly.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.stream.IntStream;

import com.dorlalio.gui.RouletteGUI;
import com.dorlalio.managers.RouletteSession;
import com.dorlalio.managers.RouletteSession.GameState;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RouletteTest extends CasinoTest {

    @Test
    void aRoundTakesChipsSpinsPaysLessTaxAndResets() throws Exception {
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, hang("ROULETTE_TABLE", 0), 11);
        assertEquals(RouletteGUI.TITLE, title(alice));
        // The chip starts at $100; slots 25 and 46 put it on 17 and Red, as the bets map below
        // confirms, so 1000 - 200 = 800.
        assertEquals("§7Current Chip: §6$100.0", slot(alice, 53).getItemMeta().getLore().get(1));
        click(alice, 25);
        click(alice, 46);
        assertEquals(800, balance(alice));
        RouletteSession session = plugin.getRouletteManager().getSessionByPlayer(alice);
        assertEquals(Map.of("17", 100.0, "Red", 100.0), session.getBets(alice.getUniqueId()));

        // Closing the inventory mid-round brings the table GUI back one tick later.
        alice.closeInventory();
        server.tick(1);
        assertEquals(RouletteGUI.TITLE, title(alice));
        // After 19 × 20 ticks the table is still counting down, and 20 more ticks start the spin.
        server.tick(19 * 20);
        assertEquals(GameState.COUNTDOWN, session.getState());
        server.tick(20);
        assertEquals(GameState.SPINNING, session.getState());
        tickUntil(() -> session.getState() == GameState.FINISHED);
        int number = session.getFinalResultNumber();
        // A straight 17 pays 36 × 100 = 3600 and Red pays 2 × 100 = 200; the total times TAX is
        // added to 800.
        double won = (number == 17 ? 3600 : 0) + (RouletteSession.isRed(number) ? 200 : 0);
        assertEquals(800 + won * TAX, balance(alice), 1e-9);
        // 100 ticks after the finish the table is WAITING again and Alice's bets are cleared.
        server.tick(100);
        assertEquals(GameState.WAITING, session.getState());
        assertEquals(0, session.getPlayerTotalBet(alice.getUniqueId()));
    }

    @Test
    void aStopRefundsTheStakesOfARoundNotYetPaidOnly() {
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, hang("ROULETTE_TABLE", 0), 11);
        click(alice, 46);
        RouletteSession paid = plugin.getRouletteManager().getSessionByPlayer(alice);
        // Alice's round is paid in full before the stop, so her balance must not change, while
        // Bob's $100 is still riding after 10 ticks and must come back.
        tickUntil(() -> paid.getState() == GameState.FINISHED);
        double afterPayout = balance(alice);
        StandInPlayer bob = join("Bob", 1000);
        sit(bob, hang("ROULETTE_TABLE", 2), 11);
        click(bob, 46);
        server.tick(10);
        assertEquals(900, balance(bob));
        server.stop();
        assertEquals(afterPayout, balance(alice));
        assertEquals(1000, balance(bob));
    }

    @Test
    void aBettorRemovedMidRoundIsStillPaid() {
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, hang("ROULETTE_TABLE", 0), 9);
        RouletteSession session = plugin.getRouletteManager().getSessionByPlayer(alice);
        // $10 on each of 0-36 costs 370, leaving 630; one number always wins 36 × 10 = 360, which
        // is paid even though Alice was removed.
        for (int number = 0; number <= 36; number++) session.placeBet(alice, String.valueOf(number), 10);
        session.removePlayer(alice);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        assertEquals(630 + 360 * TAX, balance(alice), 1e-9);
    }

    @Test
    void numbersPayThirtySixTimesColoursAndParityTwiceDozensThriceAndZeroOnlyItself() throws Exception {
        assertEquals(3600, payout(Map.of("17", 100.0), 17));
        assertEquals(0, payout(Map.of("17", 100.0), 18));
        assertEquals(200, payout(Map.of("Red", 100.0), 1));
        assertEquals(200, payout(Map.of("Black", 100.0), 2));
        assertEquals(200, payout(Map.of("Even", 100.0), 2));
        assertEquals(200, payout(Map.of("Odd", 100.0), 3));
        // 2 is even and not red, so the Odd and Red bets both lose.
        assertEquals(0, payout(Map.of("Odd", 100.0, "Red", 100.0), 2));
        assertEquals(300, payout(Map.of("1st 12", 100.0), 12));
        assertEquals(300, payout(Map.of("2nd 12", 100.0), 13));
        assertEquals(300, payout(Map.of("3rd 12", 100.0), 36));
        assertEquals(0, payout(Map.of("3rd 12", 100.0), 24));
        // On 0 only the straight bet pays: Black, Even and 1st 12 all lose, leaving 36 × 100 =
        // 3600.
        assertEquals(3600, payout(Map.of("0", 100.0, "Black", 100.0, "Even", 100.0, "1st 12", 100.0), 0));
    }

    @Test
    void theWheelHasEighteenRedNumbers() {
        // Exactly 18 of 0-36 are red, and 0 is not among them.
        assertEquals(18, IntStream.rangeClosed(0, 36).filter(RouletteSession::isRed).count());
        assertTrue(RouletteSession.isRed(1));
        assertTrue(RouletteSession.isRed(36));
        assertFalse(RouletteSession.isRed(2));
        assertFalse(RouletteSession.isRed(0));
    }

    /** RouletteSession.calculatePayout, which is private to the session. */
    private double payout(Map<String, Double> bets, int number) throws Exception {
        Method calculate = RouletteSession.class.getDeclaredMethod("calculatePayout", Map.class, int.class, boolean.class);
        calculate.setAccessible(true);
        // The session is built with a null third argument; only calculatePayout is used on it.
        return (double) calculate.invoke(new RouletteSession(plugin, "test", null), bets, number, true);
    }
}

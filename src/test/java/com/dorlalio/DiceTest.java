/*
 * Plays the dice table. Seated players stake their chip on faces in the menu, a countdown leads to
 * a roll, stakes on the rolled face pay five times over times TAX, and the table then returns to
 * WAITING with its bets cleared.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import com.dorlalio.gui.DiceGUI;
import com.dorlalio.managers.DiceSession;
import com.dorlalio.managers.DiceSession.GameState;

import org.bukkit.entity.ItemFrame;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class DiceTest extends CasinoTest {

    /**
     * Raw menu slots of face one and face six.
     */
    private static final int FACE_ONE = 28;
    private static final int FACE_SIX = 34;

    @Test
    void stakesOnTheFaceRolledPayFiveTimesLessTaxAndTheTableResets() {
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, hang("DICE", 0), 11);
        assertEquals(DiceGUI.TITLE, title(alice));
        click(alice, FACE_ONE);
        DiceSession session = plugin.getDiceManager().getSessionByPlayer(alice);
        // Stakes can still be added after 200 ticks; the three stakes take $300 in all.
        server.tick(200);
        click(alice, FACE_ONE);
        click(alice, FACE_SIX);
        assertEquals(700, balance(alice));
        assertEquals(Map.of("1", 200.0, "6", 100.0), session.getBets(alice.getUniqueId()));
        // The countdown is still running 480 ticks after the first stake and has turned to ROLLING
        // by 500.
        server.tick(14 * 20);
        assertEquals(GameState.COUNTDOWN, session.getState());
        server.tick(20);
        assertEquals(GameState.ROLLING, session.getState());

        tickUntil(() -> session.getState() == GameState.FINISHED);
        int face = session.getFinalResultNumber();
        // The $200 on one returns 1000 and the $100 on six returns 500, each times TAX, on top of
        // the 700 left.
        double won = face == 1 ? 1000 : face == 6 ? 500 : 0;
        assertEquals(700 + won * TAX, balance(alice), 1e-9);
        server.tick(100);
        assertEquals(GameState.WAITING, session.getState());
        assertEquals(0, session.getPlayerTotalBet(alice.getUniqueId()));
    }

    @Test
    void aStopRefundsTheStakesOfARoundNotYetPaidOnly() {
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, hang("DICE", 0), 11);
        click(alice, FACE_ONE);
        DiceSession paid = plugin.getDiceManager().getSessionByPlayer(alice);
        tickUntil(() -> paid.getState() == GameState.FINISHED);
        double afterPayout = balance(alice);
        StandInPlayer bob = join("Bob", 1000);
        sit(bob, hang("DICE", 2), 11);
        click(bob, FACE_ONE);
        server.tick(10);
        // Bob's stake is out after 10 ticks, before his round pays. Stopping the server refunds
        // him and leaves Alice's paid round alone.
        assertEquals(900, balance(bob));
        server.stop();
        assertEquals(afterPayout, balance(alice));
        assertEquals(1000, balance(bob));
    }

    @Test
    void aBettorRemovedMidRoundIsStillPaidForTheFaceRolled() {
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, hang("DICE", 0), 9);
        // Clicking the seven slots from 28 to 34 costs only $60, one $10 stake per face, so
        // whichever face comes up pays 50 × 0.95.
        for (int face = FACE_ONE; face <= FACE_SIX; face++) click(alice, face);
        DiceSession session = plugin.getDiceManager().getSessionByPlayer(alice);
        assertEquals(940, balance(alice));
        session.removePlayer(alice);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        assertEquals(940 + 50 * TAX, balance(alice), 1e-9);
    }

    @Test
    void aSixthPlayerIsRefusedAndLeavingMidRoundReopensTheTable() {
        ItemFrame table = hang("DICE", 0);
        for (String name : List.of("A", "B", "C", "D", "E")) sit(join(name, 1000), table, 9);
        StandInPlayer sixth = join("F", 1000);
        server.use(sixth, table);
        // A table holds five players, and a sixth gets only this message and no menu.
        assertEquals(List.of("§c[Casino] This table is full! (Max 5 players)."), sixth.messages);
        assertEquals("Crafting", title(sixth));

        StandInPlayer a = server.player("A");
        click(a, FACE_SIX);
        // Leaving with a stake down keeps the stake: five ticks later the menu reopens and the
        // balance stays 990.
        a.closeInventory();
        server.tick(5);
        assertEquals(DiceGUI.TITLE, title(a));
        assertEquals(990, balance(a));
    }
}

/*
 * Drives rock-paper-scissors tables through clicks on GUI slots and checks where the money goes.
 * Each player stakes $250 on accept, the winner gets the $500 pot times TAX, and a draw refunds
 * both. Leaving or being removed returns any stake still held. The accepted helper builds a table
 * with Alice as master and Bob as challenger. Tests tick the server until the session reaches
 * FINISHED before checking balances. Playing again takes a new stake from each player as they
 * ready up, so some tests leave with only one side ready and check that side gets its stake back
 * once.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import com.dorlalio.gui.RPSGUI;
import com.dorlalio.managers.RPSSession;
import com.dorlalio.managers.RPSSession.Choice;
import com.dorlalio.managers.RPSSession.GameState;

import org.bukkit.entity.ItemFrame;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RPSTest extends CasinoTest {

    /**
     * Slot numbers in the master's and challenger's views; one number means different buttons in
     * different states, e.g. 27 is rock while choosing but play again after a finish, and 28 is
     * the $250 bet before a round but paper during it.
     */
    private static final int MASTER_ROCK = 27;
    private static final int MASTER_PAPER = 28;
    private static final int MASTER_AGAIN = 27;
    private static final int MASTER_LEAVE = 29;
    private static final int CHALLENGER_PAPER = 34;
    private static final int CHALLENGER_SCISSORS = 35;
    private static final int CHALLENGER_AGAIN = 33;
    private static final int CHALLENGER_LEAVE = 35;
    private static final int ACCEPT = 34;
    private static final int BET_250 = 28;

    private StandInPlayer alice;
    private StandInPlayer bob;

    @Test
    void bothChooseAndTheWinnerTakesThePotLessTax() {
        RPSSession session = accepted(1000);
        assertEquals(RPSGUI.TITLE, title(alice));
        // Both $250 stakes are taken on accept: 1000 - 250 = 750.
        assertEquals(750, balance(alice));
        assertEquals(750, balance(bob));
        click(alice, MASTER_ROCK);
        click(bob, CHALLENGER_SCISSORS);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        // Rock beats scissors, so Alice gets the 500 pot times TAX on top of 750, while Bob stays
        // at 750.
        assertEquals(750 + 500 * TAX, balance(alice), 1e-9);
        assertEquals(750, balance(bob));
    }

    @Test
    void aDrawRefundsBothAndPlayAgainStartsARoundTheTimerDecides() {
        RPSSession session = accepted(1000);
        click(alice, MASTER_PAPER);
        click(bob, CHALLENGER_PAPER);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        assertEquals(1000, balance(alice));
        assertEquals(1000, balance(bob));

        // Readying again takes Alice's stake at once, but the round only starts once Bob is ready
        // too.
        click(alice, MASTER_AGAIN);
        assertEquals(750, balance(alice));
        assertEquals(GameState.FINISHED, session.getState());
        click(bob, CHALLENGER_AGAIN);
        assertEquals(GameState.CHOOSING, session.getState());
        // Nobody clicks a choice here, so the round timer must fill in both choices before it
        // finishes; the expected balances follow getWinner, where 0 is a draw, 1 the master and 2
        // the challenger.
        tickUntil(() -> session.getState() == GameState.FINISHED);
        assertNotEquals(Choice.NONE, session.getMasterChoice());
        assertNotEquals(Choice.NONE, session.getChallengerChoice());
        int winner = session.getWinner();
        assertEquals(winner == 0 ? 1000 : winner == 1 ? 750 + 500 * TAX : 750, balance(alice), 1e-9);
        assertEquals(winner == 0 ? 1000 : winner == 2 ? 750 + 500 * TAX : 750, balance(bob), 1e-9);
    }

    @Test
    void leavingAfterTheOtherIsReadyRefundsTheReadyStake() {
        RPSSession session = accepted(1000);
        click(alice, MASTER_PAPER);
        click(bob, CHALLENGER_PAPER);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        click(alice, MASTER_AGAIN);
        // Bob leaves after Alice re-staked: his view falls back to the plain crafting title,
        // Alice's 250 comes back and the table waits for a new challenger.
        click(bob, CHALLENGER_LEAVE);
        assertEquals("Crafting", title(bob));
        assertEquals(1000, balance(alice));
        assertEquals(GameState.WAITING_FOR_PLAYER, session.getState());
    }

    @Test
    void theMasterLeavingAFinishedTableGivesEachReadyStakeBackOnce() {
        accepted(1000);
        ItemFrame table = server.frameAt(0, 64, 5);
        // The loop runs twice, first with Bob as the only ready player and then with Alice; the
        // master's leave ends the table, so the second pass places a new bet and accept first, and
        // both passes must end at exactly 1000 each, a single refund.
        for (StandInPlayer ready : List.of(bob, alice)) {
            if (ready == alice) {
                server.use(alice, table);
                click(alice, BET_250);
                server.use(bob, table);
                click(bob, ACCEPT);
            }
            RPSSession session = plugin.getRPSManager().getSessionByPlayer(alice);
            click(alice, MASTER_PAPER);
            click(bob, CHALLENGER_PAPER);
            tickUntil(() -> session.getState() == GameState.FINISHED);
            click(ready, ready == alice ? MASTER_AGAIN : CHALLENGER_AGAIN);
            assertEquals(750, balance(ready));
            click(alice, MASTER_LEAVE);
            server.tick(1);
            assertEquals(1000, balance(alice));
            assertEquals(1000, balance(bob));
        }
    }

    @Test
    void rockBeatsScissorsPaperBeatsRockScissorsBeatPaper() {
        // Enough money that seven $250 rounds never run short.
        RPSSession session = accepted(100000);
        List<Object[]> rounds = List.of(
                new Object[] {Choice.ROCK, Choice.SCISSORS, 1}, new Object[] {Choice.SCISSORS, Choice.ROCK, 2},
                new Object[] {Choice.PAPER, Choice.ROCK, 1}, new Object[] {Choice.ROCK, Choice.PAPER, 2},
                new Object[] {Choice.SCISSORS, Choice.PAPER, 1}, new Object[] {Choice.PAPER, Choice.SCISSORS, 2},
                new Object[] {Choice.ROCK, Choice.ROCK, 0});
        for (Object[] round : rounds) {
            // Choices go straight to the session, bypassing the GUI; the winner is already known
            // once both have chosen, before the reveal finishes.
            session.makeChoice(alice, (Choice) round[0]);
            session.makeChoice(bob, (Choice) round[1]);
            assertEquals(round[2], session.getWinner());
            tickUntil(() -> session.getState() == GameState.FINISHED);
            // Both must ready up before the next round can take choices.
            session.readyUp(alice);
            session.readyUp(bob);
        }
    }

    @Test
    void aChallengerRemovedMidRoundGetsBothStakesBackWhileChoosingAndIsPaidAfterTheReveal() {
        RPSSession session = accepted(1000);
        // Removed while choosing: both 250 stakes come back and the table returns to waiting for a
        // challenger.
        session.removeChallenger();
        assertEquals(1000, balance(alice));
        assertEquals(1000, balance(bob));
        assertEquals(GameState.WAITING_FOR_PLAYER, session.getState());

        // Bob rejoins by using the same frame and accepting Alice's standing $250 bet.
        bob.closeInventory();
        server.use(bob, server.frameAt(0, 64, 5));
        click(bob, ACCEPT);
        click(alice, MASTER_ROCK);
        click(bob, CHALLENGER_PAPER);
        // Removed after both chose: the round still plays out, and Bob, whose paper beats rock, is
        // paid 750 + 500 × TAX.
        session.removeChallenger();
        tickUntil(() -> session.getState() == GameState.FINISHED);
        assertEquals(750, balance(alice));
        assertEquals(750 + 500 * TAX, balance(bob), 1e-9);
    }

    /** Alice sets a $250 bet as master, Bob sits as challenger and accepts; both start with money. */
    private RPSSession accepted(double money) {
        // The session is found through Alice, the master, so later calls in a test act on this one
        // table.
        ItemFrame table = hang("ROCK_PAPER_SCISSORS", 0);
        alice = join("Alice", money);
        bob = join("Bob", money);
        server.use(alice, table);
        click(alice, BET_250);
        server.use(bob, table);
        click(bob, ACCEPT);
        return plugin.getRPSManager().getSessionByPlayer(alice);
    }
}

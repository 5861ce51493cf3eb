/*
 * Plays Russian roulette tables where players sit with a bet and the second player to sit starts a
 * countdown. During play, turns pass around the alive players in seat order, and each trigger pull
 * goes through PULLING_TRIGGER before it ends in a click or a bang. Tests check that the first
 * seated bet sets the table's stake, that a bang moves the shooter from alive to dead, and that
 * quitting forfeits the stake. They also check that leaving before the start refunds it and that
 * the last alive player gets the pot times TAX. Helpers set the bullet's chamber by reflection and
 * pull the trigger until FINISHED.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dorlalio.gui.RussianRouletteGUI;
import com.dorlalio.managers.RussianRouletteSession;
import com.dorlalio.managers.RussianRouletteSession.GameState;

import org.bukkit.entity.ItemFrame;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RussianRouletteTest extends CasinoTest {

    /**
     * Slot of the trigger button; a click only acts for the player whose turn it is.
     */
    private static final int TRIGGER = 40;

    @Test
    void theLastPlayerAliveWinsThePotLessTax() {
        ItemFrame table = hang("RUSSIAN_ROULETTE", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        StandInPlayer carol = join("Carol", 1000);
        sit(alice, table, 11);
        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(alice);
        assertEquals(GameState.WAITING, session.getState());
        // The second seated player turns WAITING into COUNTDOWN.
        sit(bob, table, 11);
        assertEquals(RussianRouletteGUI.TITLE, title(bob));
        assertEquals(GameState.COUNTDOWN, session.getState());
        // Carol picks the $50 slot (10) while the table plays for $100 (slot 11), so she is
        // refused with a message and charged nothing.
        sit(carol, table, 10);
        assertEquals(List.of("§c[Casino] This table is currently playing for $100.0. Please select the matching bet amount."), carol.messages);
        assertEquals(1000, balance(carol));
        assertEquals(900, balance(alice));

        tickUntil(() -> session.getState() == GameState.PLAYING);
        playOut(session);
        UUID winner = session.getAlivePlayers().get(0);
        for (StandInPlayer player : List.of(alice, bob)) {
            // Pot is 2 × 100: the winner ends at 900 + 200 × TAX, the loser stays at 900.
            assertEquals(player.getUniqueId().equals(winner) ? 900 + 200 * TAX : 900, balance(player), 1e-9);
        }
    }

    @Test
    void aClickPassesTheTurnOnAndABangRemovesTheShooter() {
        ItemFrame table = hang("RUSSIAN_ROULETTE", 0);
        for (String name : List.of("A", "B", "C")) sit(join(name, 1000), table, 11);
        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(server.player("A"));
        tickUntil(() -> session.getState() == GameState.PLAYING);
        while (session.getState() != GameState.FINISHED) {
            List<UUID> alive = new ArrayList<>(session.getAlivePlayers());
            UUID shooter = session.getCurrentPlayerTurn();
            // The expected next shooter is the one after the current shooter in seat order,
            // wrapping round, e.g. with three alive and C shooting, A is next.
            UUID next = alive.get((alive.indexOf(shooter) + 1) % alive.size());
            StandInPlayer other = (StandInPlayer) server.getPlayer(next);
            // A pull by a player whose turn it is not must leave the state at PLAYING.
            click(other, TRIGGER);
            assertEquals(GameState.PLAYING, session.getState());
            click((StandInPlayer) server.getPlayer(shooter), TRIGGER);
            tickUntil(() -> session.getState() != GameState.PULLING_TRIGGER);
            // A click leaves the alive list as it was, while a bang moves the shooter to the dead
            // list; either way the turn goes to the player worked out before the shot.
            if (session.getAlivePlayers().contains(shooter)) {
                assertEquals(alive, session.getAlivePlayers());
            } else {
                alive.remove(shooter);
                assertEquals(alive, session.getAlivePlayers());
                assertTrue(session.getDeadPlayers().contains(shooter));
            }
            if (session.getState() != GameState.FINISHED) assertEquals(next, session.getCurrentPlayerTurn());
        }
    }

    @Test
    void leavingBeforeTheStartRefundsAndQuittingInPlayForfeits() {
        ItemFrame table = hang("RUSSIAN_ROULETTE", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        StandInPlayer carol = join("Carol", 1000);
        sit(alice, table, 11);
        sit(bob, table, 11);
        // Leaving before the start refunds Alice, and with only Bob seated the table falls back to
        // WAITING.
        alice.closeInventory();
        assertEquals(1000, balance(alice));
        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(bob);
        assertEquals(GameState.WAITING, session.getState());

        // Alice sits again after Bob, so Bob now shoots first.
        sit(alice, table, 11);
        sit(carol, table, 11);
        tickUntil(() -> session.getState() == GameState.PLAYING);
        assertEquals(bob.getUniqueId(), session.getCurrentPlayerTurn());
        // Bob quits on his turn: he counts as dead, his 100 is lost, and the turn passes to Alice.
        server.quit(bob);
        assertTrue(session.getDeadPlayers().contains(bob.getUniqueId()));
        assertEquals(alice.getUniqueId(), session.getCurrentPlayerTurn());
        playOut(session);
        assertEquals(900, balance(bob));
        UUID winner = session.getAlivePlayers().get(0);
        for (StandInPlayer player : List.of(alice, carol)) {
            // Three stakes make a pot of 300 for the survivor.
            assertEquals(player.getUniqueId().equals(winner) ? 900 + 300 * TAX : 900, balance(player), 1e-9);
        }
    }

    @Test
    void aForfeitBeforeTheShooterKeepsTheSeatOrder() throws Exception {
        ItemFrame table = hang("RUSSIAN_ROULETTE", 0);
        for (String name : List.of("A", "B", "C")) sit(join(name, 1000), table, 11);
        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(server.player("A"));
        tickUntil(() -> session.getState() == GameState.PLAYING);
        // A's pull clicks and the turn passes to B; A then quits, and removing a player seated
        // before the shooter must not shift the turn, so B still shoots and C follows.
        loadLastChamber(session);
        click(server.player("A"), TRIGGER);
        server.tick(20);
        server.quit(server.player("A"));
        assertEquals(server.player("B").getUniqueId(), session.getCurrentPlayerTurn());
        click(server.player("B"), TRIGGER);
        server.tick(20);
        assertEquals(server.player("C").getUniqueId(), session.getCurrentPlayerTurn());
    }

    @Test
    void aShooterQuittingMidPullFiresNothingAndTheSurvivorIsPaidOnce() {
        ItemFrame table = hang("RUSSIAN_ROULETTE", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        sit(alice, table, 11);
        sit(bob, table, 11);
        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(alice);
        tickUntil(() -> session.getState() == GameState.PLAYING);
        click(alice, TRIGGER);
        // Alice quits five ticks into her pull, before it resolves: the pull fires nothing, Bob is
        // the last alive and is paid 200 × TAX once, and Alice's 100 is lost.
        server.tick(5);
        server.quit(alice);
        server.tick(20);
        assertEquals(GameState.FINISHED, session.getState());
        assertEquals(900 + 200 * TAX, balance(bob), 1e-9);
        assertEquals(900, balance(alice));
    }

    @Test
    void aTableEveryoneLeftBeforeTheStartTakesANewStake() {
        ItemFrame table = hang("RUSSIAN_ROULETTE", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer dave = join("Dave", 1000);
        sit(alice, table, 11);
        alice.closeInventory();
        assertEquals(1000, balance(alice));
        // Everyone left before the start, so Dave's $50 (slot 10) becomes the table's new stake.
        sit(dave, table, 10);
        assertEquals(950, balance(dave));
        assertEquals(50, plugin.getRussianRouletteManager().getSessionByPlayer(dave).getBetAmount());
    }

    /** The bullet goes in the last chamber, so the next five pulls click. */
    private static void loadLastChamber(RussianRouletteSession session) throws Exception {
        Field bullet = RussianRouletteSession.class.getDeclaredField("bulletPosition");
        bullet.setAccessible(true);
        bullet.setInt(session, 5);
    }

    /** Whoever's turn it is pulls the trigger until one player is left. */
    private void playOut(RussianRouletteSession session) {
        while (session.getState() != GameState.FINISHED) {
            click((StandInPlayer) server.getPlayer(session.getCurrentPlayerTurn()), TRIGGER);
            // Waiting out PULLING_TRIGGER makes sure the next click goes to the new shooter.
            tickUntil(() -> session.getState() != GameState.PULLING_TRIGGER);
        }
    }
}

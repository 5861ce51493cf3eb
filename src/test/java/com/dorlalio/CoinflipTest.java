/*
 * Plays coinflip through its menu. The first player at a table becomes the master, who sets the
 * bet, and the next becomes the challenger, who accepts or declines. Accepting takes both stakes
 * before a timed flip pays the winner the pot times TAX.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import com.dorlalio.gui.CoinflipGUI;
import com.dorlalio.managers.CoinflipSession;
import com.dorlalio.managers.CoinflipSession.GameState;

import org.bukkit.entity.ItemFrame;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CoinflipTest extends CasinoTest {

    /**
     * Raw slots of the challenger's accept and decline buttons.
     */
    private static final int ACCEPT = 2;
    private static final int DECLINE = 6;

    @Test
    void masterAndChallengerFlipForThePotLessTax() {
        ItemFrame table = hang("COINFLIP", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        StandInPlayer carol = join("Carol", 1000);
        server.use(alice, table);
        assertEquals(CoinflipGUI.TITLE, title(alice));
        // Slot 48 sets a $250 bet.
        click(alice, 48);
        server.use(bob, table);
        // With a challenger present the master can no longer change the bet, and a third player is
        // turned away.
        click(alice, 49);
        assertEquals(List.of("§c[Casino] You cannot change the bet while someone is at the table!"), alice.messages);
        server.use(carol, table);
        assertEquals(List.of("§c[Casino] This coinflip table is currently occupied. Please wait."), carol.messages);

        click(bob, ACCEPT);
        // Both stakes go at once. The winner gets 500 × 0.95 = 475 and ends at 1225, and the loser
        // stays at 750.
        assertEquals(750, balance(alice));
        assertEquals(750, balance(bob));
        CoinflipSession session = plugin.getCoinflipManager().getSessionByPlayer(alice);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        assertEquals(session.isMasterWins() ? 750 + 500 * TAX : 750, balance(alice), 1e-9);
        assertEquals(session.isMasterWins() ? 750 : 750 + 500 * TAX, balance(bob), 1e-9);
    }

    @Test
    void theBetStaysWithinTheMastersMoneyAndAcceptNeedsBothStakes() {
        ItemFrame table = hang("COINFLIP", 0);
        StandInPlayer alice = join("Alice", 100);
        StandInPlayer bob = join("Bob", 40);
        server.use(alice, table);
        click(alice, 48);
        // A bet above the master's balance is refused; slot 47 sets $50 instead.
        assertEquals(List.of("§c[Casino] You don't have enough money to bet $250.0!"), alice.messages);
        click(alice, 47);
        CoinflipSession session = plugin.getCoinflipManager().getSessionByPlayer(alice);
        assertEquals(50, session.getBetAmount());
        server.use(bob, table);
        click(bob, ACCEPT);
        // Bob's $40 is short of the $50 stake, so nothing moves and the table keeps waiting.
        assertEquals(List.of("§c[Casino] You don't have enough money ($50.0)!"), bob.messages);
        assertEquals(100, balance(alice));
        assertEquals(40, balance(bob));
        assertEquals(GameState.WAITING_FOR_PLAYER, session.getState());
    }

    @Test
    void theChallengerCanDeclineAndTheMasterLeavingEndsTheTable() {
        ItemFrame table = hang("COINFLIP", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        StandInPlayer carol = join("Carol", 1000);
        server.use(alice, table);
        server.use(bob, table);
        // Declining closes Bob's menu a tick later and frees the challenger seat for Carol.
        click(bob, DECLINE);
        server.tick(1);
        assertEquals("Crafting", title(bob));
        CoinflipSession session = plugin.getCoinflipManager().getSessionByPlayer(alice);
        assertNull(session.getChallengerUUID());
        server.use(carol, table);
        assertEquals(carol.getUniqueId(), session.getChallengerUUID());

        // When the master leaves, the session ends and the challenger's menu closes without a
        // message.
        alice.closeInventory();
        server.tick(1);
        assertNull(plugin.getCoinflipManager().getSessionByPlayer(alice));
        assertEquals("Crafting", title(carol));
        assertTrue(carol.messages.isEmpty());
    }

    @Test
    void aChallengerRemovedMidRoundGetsBothStakesBackInTheCountdownAndIsPaidAfterTheFlip() throws Exception {
        ItemFrame table = hang("COINFLIP", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        server.use(alice, table);
        server.use(bob, table);
        click(bob, ACCEPT);
        CoinflipSession session = plugin.getCoinflipManager().getSessionByPlayer(alice);
        // Removing the challenger in the countdown refunds both stakes and reopens the seat.
        session.removeChallenger();
        assertEquals(1000, balance(alice));
        assertEquals(1000, balance(bob));
        assertEquals(GameState.WAITING_FOR_PLAYER, session.getState());

        bob.closeInventory();
        server.use(bob, table);
        click(bob, ACCEPT);
        tickUntil(() -> session.getState() == GameState.FLIPPING);
        // The private field is set to force a challenger win before he is removed during FLIPPING.
        Field masterWins = CoinflipSession.class.getDeclaredField("masterWins");
        masterWins.setAccessible(true);
        masterWins.setBoolean(session, false);
        session.removeChallenger();
        tickUntil(() -> session.getState() == GameState.FINISHED);
        // Once flipping has begun there is no refund. The untouched bet is $10, so both end at 990
        // and Bob then gets the $20 pot times TAX, 19.
        assertEquals(990, balance(alice));
        assertEquals(990 + 20 * TAX, balance(bob), 1e-9);
    }
}

/*
 * Plays blackjack rounds through the table menu and checks seating, refunds, turn timing, scoring
 * and payouts. The dealt helper swaps in fixed hands during DEALING, so each payout is known in
 * advance. A win returns the stake plus the winnings times TAX.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.dorlalio.gui.BlackjackGUI;
import com.dorlalio.managers.BlackjackSession;
import com.dorlalio.managers.BlackjackSession.GameState;
import com.dorlalio.utils.Card;
import com.dorlalio.utils.Card.Rank;

import org.bukkit.entity.ItemFrame;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class BlackjackTest extends CasinoTest {

    /**
     * Raw slots of the hit, stand and surrender buttons in the blackjack menu.
     */
    private static final int HIT = 47;
    private static final int STAND = 48;
    private static final int SURRENDER = 49;

    @Test
    void aRoundIsDealtTimedOutPlayedByTheDealerAndPaid() {
        ItemFrame table = hang("BLACKJACK_TABLE", 0);
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, table, 11);
        assertEquals(BlackjackGUI.TITLE, title(alice));
        assertEquals(900, balance(alice));
        BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(alice);
        tickUntil(() -> session.getState() != GameState.COUNTDOWN && session.getState() != GameState.DEALING);
        List<Card> hand = session.getPlayerCards(alice.getUniqueId());
        assertEquals(2, hand.size());
        assertEquals(2, session.getDealerCards().size());
        // The deal need not lead to PLAYER_TURN, so herTurn records whether she had a turn to time
        // out of; she never clicks.
        boolean herTurn = session.getState() == GameState.PLAYER_TURN;
        tickUntil(() -> session.getState() == GameState.FINISHED);
        assertEquals(herTurn, alice.messages.contains("§c[Casino] You took too long! Automatically standing."));

        int player = BlackjackSession.calculateScore(hand);
        List<Card> dealer = session.getDealerCards();
        int house = BlackjackSession.calculateScore(dealer);
        assertTrue(house >= 17);
        // She never hits, so a 21 here is made of two cards; it counts as a natural unless the
        // dealer also has 21 in two cards.
        boolean natural = player == 21 && !(house == 21 && dealer.size() == 2);
        // From $1000 with a $100 bet: a bust or loss leaves 900, a push 1000, a win 1000 + 100 ×
        // 0.95 = 1095 and a natural 1000 + 200 × 0.95 = 1190.
        double expected = player > 21 ? 900 : natural ? 1000 + 200 * TAX
                : house > 21 || player > house ? 1000 + 100 * TAX : player == house ? 1000 : 900;
        assertEquals(expected, balance(alice), 1e-9);
        assertNull(plugin.getBlackjackManager().getSessionByPlayer(alice));
        // After payment the session drops her and closes her menu, leaving the player's own
        // inventory view titled Crafting.
        assertEquals("Crafting", title(alice));
    }

    @Test
    void leavingEarlyInTheCountdownRefundsAndLateReopensTheTable() {
        ItemFrame table = hang("BLACKJACK_TABLE", 0);
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, table, 11);
        alice.closeInventory();
        assertEquals(1000, balance(alice));
        assertNull(plugin.getBlackjackManager().getSessionByPlayer(alice));

        sit(alice, table, 11);
        BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(alice);
        // Once the countdown is at 4 or less, closing keeps the seat: within 5 ticks the menu
        // reopens and the bet stays withdrawn.
        tickUntil(() -> session.getCountdown() <= 4);
        alice.closeInventory();
        server.tick(5);
        assertEquals(BlackjackGUI.TITLE, title(alice));
        assertEquals(900, balance(alice));
    }

    @Test
    void aSeatThatClosesLateInTheCountdownAndOpensAgainKeepsItsWholeTurn() {
        StandInPlayer[] p = seat("Alice", "Bob");
        BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(p[0]);
        tickUntil(() -> session.getCountdown() <= 3);
        p[0].closeInventory();
        // She closes late in the countdown and right-clicks the same frame to return to her seat.
        server.use(p[0], server.frameAt(0, 64, 5));
        dealt(p[0], hand(Rank.TEN, Rank.NINE), hand(Rank.TEN, Rank.SIX), hand(Rank.TEN, Rank.SEVEN));
        // Her turn begins when dealt returns and is still hers 19 seconds of 20 ticks later, so
        // closing and reopening did not shorten it.
        server.tick(19 * 20);
        assertEquals(p[0].getUniqueId(), session.getCurrentPlayerTurn());
        tickUntil(() -> p[1].getUniqueId().equals(session.getCurrentPlayerTurn()));
        assertTrue(p[0].messages.contains("§c[Casino] You took too long! Automatically standing."));
    }

    @Test
    void aTableClosedWhileDealingRefundsOnceAndPlaysNoFurther() {
        StandInPlayer alice = join("Alice", 1000);
        sit(alice, hang("BLACKJACK_TABLE", 0), 11);
        BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(alice);
        tickUntil(() -> session.getState() == GameState.DEALING);
        // Closing mid-deal refunds once. A thousand ticks later the state is still DEALING and the
        // balance 1000, so nothing is dealt, paid or refunded afterwards.
        session.closeSession();
        server.tick(1000);
        assertEquals(GameState.DEALING, session.getState());
        assertEquals(1000, balance(alice));
    }

    @Test
    void scoresCountFaceCardsAsTenAndAcesAsElevenOrOne() {
        // Aces drop from 11 to 1 one at a time while the total is over 21: A+A gives 12, A+9+5
        // falls from 25 to 15, and Q+J+5 has no ace to lower.
        assertEquals(21, BlackjackSession.calculateScore(hand(Rank.ACE, Rank.KING)));
        assertEquals(12, BlackjackSession.calculateScore(hand(Rank.ACE, Rank.ACE)));
        assertEquals(15, BlackjackSession.calculateScore(hand(Rank.ACE, Rank.NINE, Rank.FIVE)));
        assertEquals(25, BlackjackSession.calculateScore(hand(Rank.QUEEN, Rank.JACK, Rank.FIVE)));
        assertEquals(9, BlackjackSession.calculateScore(hand(Rank.TWO, Rank.SEVEN)));
    }

    @Test
    void aDeckHoldsFiftyTwoDistinctCards() {
        List<Card> deck = Card.createDeck();
        Set<String> distinct = new HashSet<>();
        int total = 0;
        for (Card card : deck) {
            distinct.add(card.getRank() + " " + card.getSuit());
            total += card.getValue();
        }
        assertEquals(52, distinct.size());
        // One suit sums to 44 for two to nine, plus 10, 30 for the faces and 11 for the ace, which
        // is 95, so the deck totals 380.
        assertEquals(4 * (2 + 3 + 4 + 5 + 6 + 7 + 8 + 9 + 10 + 10 + 10 + 10 + 11), total);
        deck.remove(0);
        assertEquals(51, deck.size());
    }

    @Test
    void naturalWinAndPushPayByTheirRules() {
        StandInPlayer[] p = seat("A", "B", "C");
        StandInPlayer fourth = join("G", 1000);
        server.use(fourth, server.frameAt(0, 64, 5));
        assertEquals(List.of("§c[Casino] This table is full (Max 3 players). Please find another table."), fourth.messages);
        // The dealer has 19; A holds a natural, B 20 and C 19, so A's turn is skipped and B acts
        // first.
        BlackjackSession session = dealt(p[0], hand(Rank.TEN, Rank.NINE),
                hand(Rank.ACE, Rank.KING), hand(Rank.TEN, Rank.QUEEN), hand(Rank.TEN, Rank.NINE));
        assertEquals(p[1].getUniqueId(), session.getCurrentPlayerTurn());
        click(p[1], STAND);
        click(p[2], STAND);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        // A's natural pays 1190, B's 20 beats 19 for 1095, and C's tie returns the stake.
        assertEquals(1000 + 200 * TAX, balance(p[0]), 1e-9);
        assertEquals(1000 + 100 * TAX, balance(p[1]), 1e-9);
        assertEquals(1000, balance(p[2]), 1e-9);
    }

    @Test
    void lossSurrenderAndBustPayByTheirRules() {
        StandInPlayer[] p = seat("D", "E", "F");
        BlackjackSession session = dealt(p[0], hand(Rank.ACE, Rank.EIGHT),
                hand(Rank.TEN, Rank.SEVEN), hand(Rank.TEN, Rank.SIX), hand(Rank.TEN, Rank.QUEEN));
        click(p[0], STAND);
        click(p[1], SURRENDER);
        click(p[2], HIT);
        tickUntil(() -> session.getState() == GameState.FINISHED);
        int hit = BlackjackSession.calculateScore(session.getPlayerCards(p[2].getUniqueId()));
        assertEquals(900, balance(p[0]), 1e-9);
        // Surrender returns half the bet: 900 + 50.
        assertEquals(950, balance(p[1]), 1e-9);
        // From 20 only an ace avoids a bust, counting 1 for 21, which beats the dealer's 19.
        assertEquals(hit > 21 ? 900 : 1000 + 100 * TAX, balance(p[2]), 1e-9);
    }

    /** Three players with $1000 each take a $100 seat at a new table in block 0 64 5. */
    private StandInPlayer[] seat(String... names) {
        ItemFrame table = hang("BLACKJACK_TABLE", 0);
        StandInPlayer[] players = new StandInPlayer[names.length];
        for (int i = 0; i < names.length; i++) {
            players[i] = join(names[i], 1000);
            sit(players[i], table, 11);
        }
        return players;
    }

    /** Once the cards are dealt, replaces the dealer's and each seat's hand, then waits for the first turn. */
    @SafeVarargs
    private BlackjackSession dealt(StandInPlayer first, List<Card> dealer, List<Card>... hands) {
        BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(first);
        tickUntil(() -> session.getState() == GameState.DEALING);
        // Hands are replaced during DEALING, before any turn starts, by clearing and refilling the
        // lists the session returns; hands[i] goes to the i-th seated player.
        session.getDealerCards().clear();
        session.getDealerCards().addAll(dealer);
        for (int i = 0; i < hands.length; i++) {
            List<Card> seat = session.getPlayerCards(session.getSeatedPlayers().get(i));
            seat.clear();
            seat.addAll(hands[i]);
        }
        tickUntil(() -> session.getState() == GameState.PLAYER_TURN);
        return session;
    }

    private static List<Card> hand(Rank... ranks) {
        // Card's constructor is private, so each card is the first of its rank in a fresh shuffled
        // deck. Suits are random, and a repeated rank gives the same card twice.
        List<Card> deck = Card.createDeck();
        return Arrays.stream(ranks)
                .map(rank -> deck.stream().filter(c -> c.getRank() == rank).findFirst().orElseThrow())
                .toList();
    }
}

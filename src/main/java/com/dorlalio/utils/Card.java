package com.dorlalio.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One playing card of the blackjack deck. Cards are only made by createDeck.
 */
public class Card {

    public enum Suit {
        HEARTS("♥"), DIAMONDS("♦"), CLUBS("♣"), SPADES("♠");

        private final String symbol;

        Suit(String symbol) { this.symbol = symbol; }
    }

    public enum Rank {
        TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"), TEN("10"),
        JACK("J"), QUEEN("Q"), KING("K"), ACE("A");

        private final String label;

        Rank(String label) { this.label = label; }
    }

    private final Rank rank;
    private final Suit suit;

    private Card(Rank rank, Suit suit) {
        this.rank = rank;
        this.suit = suit;
    }

    /**
     * A new shuffled deck of all 52 cards. The list is mutable, since the session deals with
     * remove(0).
     */
    public static List<Card> createDeck() {
        List<Card> deck = new ArrayList<>();
        for (Suit suit : Suit.values()) {
            for (Rank rank : Rank.values()) {
                deck.add(new Card(rank, suit));
            }
        }
        Collections.shuffle(deck);
        return deck;
    }

    public Rank getRank() { return rank; }
    public Suit getSuit() { return suit; }

    /**
     * Number cards count their number and face cards 10. The ace starts at 11, and
     * BlackjackSession.calculateScore lowers it to 1 while the hand is over 21.
     */
    public int getValue() {
        if (rank == Rank.ACE) return 11;
        return Math.min(rank.ordinal() + 2, 10);
    }

    public String getDisplayName() {
        String color = (suit == Suit.HEARTS || suit == Suit.DIAMONDS) ? "§c" : "§8";
        return color + "§l" + rank.label + " " + suit.symbol;
    }
}

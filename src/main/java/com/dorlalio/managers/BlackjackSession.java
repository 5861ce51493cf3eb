/*
 * Runs one blackjack round for up to three seated players, moving through GameState from WAITING
 * to FINISHED. Joining starts a one-second countdown; at zero the deck is rebuilt, two cards go to
 * each player and the dealer, and after a two-second pause players act in seat order under a
 * 20-second turn timer. hit, stand, surrender and the timer all advance through nextTurn, which
 * hands over to the dealer's draw task after the last seat, and payout then settles stakes and
 * asks the manager to end the table. turnTask holds whichever timed step is current, so
 * closeSession can cancel it along with the countdown.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;
import com.dorlalio.utils.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class BlackjackSession {

    private final String tableId;
    private final String saloonId;
    private final DorlaLio plugin;
    private GameState state;

    private String getGameName() { return "blackjack"; }

    public enum GameState {
        WAITING, COUNTDOWN, DEALING, PLAYER_TURN, DEALER_TURN, PAYOUT, FINISHED
    }

    /**
     * Seconds left before dealing; restarted at 15 by each join while fewer than three are seated
     * and cut to 3 when the third seat fills.
     */
    private int countdown = 15;
    private int turnTime = 20;

    /**
     * Join order is turn order; turnIndex indexes into this list.
     */
    private final List<UUID> seatedPlayers = new ArrayList<>();
    private final Map<UUID, List<Card>> playerCards = new HashMap<>();
    private final Map<UUID, Double> playerBets = new HashMap<>();
    /**
     * Players who gave up their hand; payout returns half their stake and skips scoring for them.
     */
    private final Set<UUID> surrenderedPlayers = new HashSet<>();
    private List<Card> dealerCards = new ArrayList<>();
    private List<Card> deck = new ArrayList<>();

    private UUID currentPlayerTurn = null;
    private int turnIndex = 0;

    private BukkitTask countdownTask = null;
    private BukkitTask turnTask = null;

    public BlackjackSession(DorlaLio plugin, String tableId, String saloonId) {
        this.plugin = plugin;
        this.tableId = tableId;
        this.saloonId = saloonId;
        this.state = GameState.WAITING;
        this.deck = Card.createDeck();
    }

    public String getTableId() { return tableId; }
    public GameState getState() { return state; }
    /**
     * Returns the live list, not a copy, so callers see later joins and removals.
     */
    public List<UUID> getSeatedPlayers() { return seatedPlayers; }
    public int getCountdown() { return countdown; }
    public int getTurnTime() { return turnTime; }
    public List<Card> getDealerCards() { return dealerCards; }
    public Map<UUID, List<Card>> getPlayersCards() { return playerCards; }
    /**
     * An unseated id gets a fresh empty list that is not stored in the map.
     */
    public List<Card> getPlayerCards(UUID uuid) { return playerCards.getOrDefault(uuid, new ArrayList<>()); }
    public UUID getCurrentPlayerTurn() { return currentPlayerTurn; }
    public double getBet(UUID uuid) { return playerBets.getOrDefault(uuid, 0.0); }

    /**
     * Returns false, seating no one, when the table is full or a round is underway. Only a join in
     * WAITING starts the countdown; in COUNTDOWN the running timer simply picks up the new
     * countdown value.
     */
    public boolean addPlayer(Player p, double bet) {
        if (seatedPlayers.size() >= 3) return false;
        if (state != GameState.WAITING && state != GameState.COUNTDOWN) return false;

        seatedPlayers.add(p.getUniqueId());
        playerCards.put(p.getUniqueId(), new ArrayList<>());
        playerBets.put(p.getUniqueId(), bet);

        // Example: two players seated with 9 seconds left; the third join sets countdown to 3, so
        // dealing follows within about three seconds.
        if (seatedPlayers.size() == 3) {
            this.countdown = 3;
            if (state == GameState.WAITING) {
                startCountdown();
            }
        } else {
            this.countdown = 15;
            if (state == GameState.WAITING) {
                startCountdown();
            }
        }

        updateGUI();
        return true;
    }

    /**
     * Works only before dealing and pays back the full stake. When the last player leaves, the
     * countdown task is cancelled and the table returns to WAITING with 15 seconds ready for the
     * next join.
     */
    public void removePlayer(Player p) {
        if (state == GameState.WAITING || state == GameState.COUNTDOWN) {
            seatedPlayers.remove(p.getUniqueId());
            playerCards.remove(p.getUniqueId());
            double bet = playerBets.remove(p.getUniqueId());
            plugin.getEco().depositPlayer(p, bet);
            p.sendMessage("§e[Casino] You left the table. $" + bet + " was refunded.");
            
            if (seatedPlayers.isEmpty()) {
                state = GameState.WAITING;
                if (countdownTask != null) {
                    countdownTask.cancel();
                    countdownTask = null;
                }
                this.countdown = 15;
            }
            
            updateGUI();
        }
    }

    private void startCountdown() {
        state = GameState.COUNTDOWN;
        // Runs every 20 ticks starting at once and decrements before checking, so from 15 the
        // first run shows 14 and startGame runs on the fifteenth run, 14 seconds after the first.
        countdownTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (state != GameState.COUNTDOWN) {
                    cancel();
                    return;
                }
                
                if (seatedPlayers.isEmpty()) {
                    state = GameState.WAITING;
                    cancel();
                    return;
                }

                countdown--;
                updateGUI();

                if (countdown <= 0) {
                    cancel();
                    startGame();
                } else if (countdown <= 5) {
                    for (UUID uuid : seatedPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) {
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void startGame() {
        state = GameState.DEALING;
        // A fresh deck each round; drawCard only rebuilds it mid-round if it runs out.
        deck = Card.createDeck();

        // Deal cards
        for (UUID uuid : seatedPlayers) {
            playerCards.get(uuid).add(drawCard());
            playerCards.get(uuid).add(drawCard());
        }
        dealerCards.add(drawCard());
        dealerCards.add(drawCard()); // Dealer second card

        updateGUI();

        // Sound of cards being dealt
        for (UUID uuid : seatedPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 5.0f, 1.0f);
            }
        }

        // After 2 seconds (40 ticks), let the first player take their turn. The pause is kept in
        // turnTask, so closeSession cancels it too.
        turnTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            state = GameState.PLAYER_TURN;
            turnIndex = 0;
            // Seat 0 goes first; checkBlackjackOrNext then moves straight past any seat whose
            // first two cards already total 21.
            currentPlayerTurn = seatedPlayers.get(turnIndex);
            turnTime = 20;
            startTurnTimer();
            // Check if first player got a natural Blackjack
            checkBlackjackOrNext();
        }, 40L);
    }

    /**
     * Takes from the front of the list; an empty deck is replaced by a new Card.createDeck() so a
     * long round keeps drawing.
     */
    private Card drawCard() {
        if (deck.isEmpty()) {
            deck = Card.createDeck();
        }
        return deck.remove(0);
    }

    public void hit(Player p) {
        // Each player action is ignored unless it comes from the current seat during PLAYER_TURN,
        // so clicks from other players or after the turn do nothing.
        if (state != GameState.PLAYER_TURN || !p.getUniqueId().equals(currentPlayerTurn)) return;

        playerCards.get(p.getUniqueId()).add(drawCard());
        p.playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 5.0f, 1.2f);
        updateGUI();

        int score = calculateScore(playerCards.get(p.getUniqueId()));
        // At 21 or more the hand ends: over 21 is settled as a bust in payout, exactly 21 stands.
        if (score >= 21) {
            // Bust or Forced Stand
            nextTurn();
        }
    }

    public void stand(Player p) {
        if (state != GameState.PLAYER_TURN || !p.getUniqueId().equals(currentPlayerTurn)) return;
        
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
        nextTurn();
    }

    public void surrender(Player p) {
        if (state != GameState.PLAYER_TURN || !p.getUniqueId().equals(currentPlayerTurn)) return;
        if (playerCards.get(p.getUniqueId()).size() > 2) return; // Only allowed with the initial two cards

        surrenderedPlayers.add(p.getUniqueId());
        p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        nextTurn();
    }

    /**
     * Used by the turn timer: same guard as the player actions, then moves on without drawing, so
     * the hand stands as it is.
     */
    public void forceStandOrBust(UUID uuid) {
        if (state != GameState.PLAYER_TURN || !uuid.equals(currentPlayerTurn)) return;
        nextTurn();
    }

    /**
     * Cancels the running turn timer, then gives the next seat a fresh 20-second turn or, past the
     * last seat, starts the dealer. Through checkBlackjackOrNext it calls itself again for each
     * following seat already at 21 or more, so if the second and third seats were both dealt 21,
     * the first player's stand runs straight through to the dealer.
     */
    private void nextTurn() {
        if (turnTask != null) turnTask.cancel();
        turnIndex++;

        if (turnIndex >= seatedPlayers.size()) {
            // All players done, Dealer's turn
            startDealerTurn();
        } else {
            currentPlayerTurn = seatedPlayers.get(turnIndex);
            turnTime = 20;
            startTurnTimer();
            updateGUI();
            checkBlackjackOrNext();
        }
    }

    private void startTurnTimer() {
        if (turnTask != null) turnTask.cancel();
        // Ticks once a second after a one-second delay; after 20 ticks with no action it stands
        // the hand through forceStandOrBust.
        turnTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (state != GameState.PLAYER_TURN || currentPlayerTurn == null) {
                turnTask.cancel();
                return;
            }
            turnTime--;
            updateGUI();
            if (turnTime <= 0) {
                turnTask.cancel();
                Player p = Bukkit.getPlayer(currentPlayerTurn);
                if (p != null) {
                    p.sendMessage("§c[Casino] You took too long! Automatically standing.");
                }
                forceStandOrBust(currentPlayerTurn);
            }
        }, 20L, 20L);
    }

    /**
     * Ends the turn at once for a hand already at 21 or more, such as a natural; otherwise it only
     * refreshes the view.
     */
    private void checkBlackjackOrNext() {
        int score = calculateScore(playerCards.get(currentPlayerTurn));
        if (score >= 21) {
            nextTurn();
        } else {
            updateGUI();
        }
    }

    /**
     * The dealer's draws reuse turnTask so closeSession can still cancel them. One card per second
     * while under 17: 10+6 draws, 10+7 stops, so the dealer stands on every 17 as calculateScore
     * counts it.
     */
    private void startDealerTurn() {
        state = GameState.DEALER_TURN;
        currentPlayerTurn = null;
        updateGUI();

        // Dealer draws cards until score >= 17
        turnTask = new BukkitRunnable() {
            @Override
            public void run() {
                int score = calculateScore(dealerCards);
                if (score < 17) {
                    dealerCards.add(drawCard());
                    updateGUI();
                } else {
                    cancel();
                    payout();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Stakes were withdrawn at join, so a loss deposits nothing and every other outcome deposits
     * the whole return, stake included. Offline players are paid through OfflinePlayer, get no
     * message and are taxed at the base rate.
     */
    private void payout() {
        state = GameState.PAYOUT;
        updateGUI();

        int dealerScore = calculateScore(dealerCards);
        boolean dealerBust = dealerScore > 21;

        for (UUID uuid : seatedPlayers) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            Player p = op.getPlayer();

            int pScore = calculateScore(playerCards.get(uuid));
            double bet = playerBets.get(uuid);

            if (surrenderedPlayers.contains(uuid)) {
                double half = bet / 2.0;
                plugin.getEco().depositPlayer(op, half);
                if (p != null) {
                    p.sendMessage("§e[Casino] You surrendered. Half your bet ($" + half + ") was returned.");
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 1.0f, 1.0f);
                }
                continue;
            }

            if (pScore > 21) {
                if (p != null) {
                    p.sendMessage("§c[Casino] You busted! You lost $" + bet);
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                }
            } else if (pScore == 21 && playerCards.get(uuid).size() == 2 && (dealerScore != 21 || dealerCards.size() != 2)) {
                // Natural Blackjack! Pays 2-to-1
                double profit = bet * 2.0;
                // A natural is 21 on exactly two cards and beats the dealer unless the dealer also
                // holds a two-card 21, which then ties into the push branch. The rate is
                // taxes.blackjack as a percentage, default 5; bet 100 gives profit 200, tax 10,
                // return 290.
                double baseTax = plugin.getConfig().getDouble("taxes." + getGameName(), 5.0) / 100.0;
                double taxRate = p != null ? plugin.calculateTaxRate(p, baseTax) : baseTax;
                double taxAmount = profit * taxRate;
                double netProfit = profit - taxAmount;
                double totalReturn = bet + netProfit;

                plugin.getEco().depositPlayer(op, totalReturn);
                if (p != null) {
                    p.sendMessage("§a§lBLACKJACK! §aYou won! Payout: $" + totalReturn + " §8(" + (taxRate * 100) + "% Tax)");
                    p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                }
            } else if (dealerBust || pScore > dealerScore) {
                // Player wins 1-to-1
                double profit = bet;
                // An even-money win, also paid to every non-busted player when the dealer busts:
                // bet 100 at 5% gives profit 100, tax 5, return 195.
                double baseTax = plugin.getConfig().getDouble("taxes." + getGameName(), 5.0) / 100.0;
                double taxRate = p != null ? plugin.calculateTaxRate(p, baseTax) : baseTax;
                double taxAmount = profit * taxRate;
                double netProfit = profit - taxAmount;
                double totalReturn = bet + netProfit;

                plugin.getEco().depositPlayer(op, totalReturn);
                if (p != null) {
                    p.sendMessage("§a[Casino] You won! Payout: $" + totalReturn + " §8(" + (taxRate * 100) + "% Tax)");
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                }
            } else if (pScore == dealerScore) {
                // Push
                plugin.getEco().depositPlayer(op, bet);
                if (p != null) {
                    p.sendMessage("§e[Casino] Push (Tie)! You got your $" + bet + " back.");
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 1.0f, 1.0f);
                }
            } else {
                if (p != null) {
                    p.sendMessage("§c[Casino] Dealer wins. You lost $" + bet);
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                }
            }
        }

        // Wait 3 seconds showing results, then reset
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Three seconds later the manager closes the table views and removes this session, so
            // the next join at this frame creates a new one.
            state = GameState.FINISHED;
            plugin.getBlackjackManager().endSession(tableId);
        }, 60L);
    }

    /**
     * Adds each card's value, then takes off 10 per ace while the total is over 21. If an ace adds
     * 11, ace+ace+9 is 31, drops to 21 and stops with one ace still counted high.
     */
    public static int calculateScore(List<Card> hand) {
        int score = 0;
        int aces = 0;

        for (Card c : hand) {
            score += c.getValue();
            if (c.getRank() == Card.Rank.ACE) aces++;
        }

        while (score > 21 && aces > 0) {
            score -= 10;
            aces--;
        }
        return score;
    }

    public void updateGUI() {
        plugin.getBlackjackGUI().updateSharedGUI(this);
    }

    /**
     * Refunds full stakes in COUNTDOWN, DEALING, PLAYER_TURN and DEALER_TURN, where money has been
     * withdrawn but not settled; from PAYOUT on, payout has already settled them.
     */
    public void closeSession() {
        if (countdownTask != null) countdownTask.cancel();
        if (turnTask != null) turnTask.cancel();
        
        // Refund any active bets if game was interrupted
        if (state != GameState.WAITING && state != GameState.PAYOUT && state != GameState.FINISHED) {
            for (UUID uuid : seatedPlayers) {
                if (playerBets.containsKey(uuid)) {
                    plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(uuid), playerBets.get(uuid));
                }
            }
        }
    }
}

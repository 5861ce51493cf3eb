/*
 * Runs a two-player coinflip at one table. A master sets the stake, a challenger sits and accepts,
 * and both stakes are withdrawn. A three-second countdown and a short flip animation then run on
 * Bukkit repeating tasks, and the winner is paid the pot minus tax. State moves
 * WAITING_FOR_PLAYER, COUNTDOWN, FLIPPING, FINISHED, and the single task field holds whichever
 * timer is running. Each state change is pushed to the plugin's coinflip GUI through updateGUI,
 * and closeSession gives both stakes back while money is in play.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CoinflipSession {
    private final DorlaLio plugin;
    private final String tableId;
    /**
     * Suffix of the tax setting read in finishGame, taxes.coinflip.
     */
    private String getGameName() { return "coinflip"; }
    
    public enum GameState { WAITING_FOR_PLAYER, COUNTDOWN, FLIPPING, FINISHED }
    private GameState state;
    
    /**
     * Set by setMaster; while null, accept does nothing.
     */
    private UUID masterUUID;
    /**
     * Null means the seat is empty; setBetAmount refuses changes while it is set.
     */
    private UUID challengerUUID;
    
    /**
     * Stake each player pays, default 10.0; it changes only in WAITING_FOR_PLAYER with no
     * challenger seated.
     */
    private double betAmount = 10.0;
    private org.bukkit.scheduler.BukkitTask task = null;
    /**
     * Seconds left before the flip; startCountdown resets it to 3 and the GUI reads it.
     */
    private int countdown = 3;
    /**
     * Animation steps done so far, 0 to 20.
     */
    private int flipTicks = 0;
    /**
     * Drawn when flipping starts, so the result is fixed before the animation shows it.
     */
    private boolean masterWins = false;

    public CoinflipSession(DorlaLio plugin, String tableId) {
        this.plugin = plugin;
        this.tableId = tableId;
        this.state = GameState.WAITING_FOR_PLAYER;
    }

    public String getTableId() { return tableId; }
    public GameState getState() { return state; }
    public UUID getMasterUUID() { return masterUUID; }
    public UUID getChallengerUUID() { return challengerUUID; }
    public double getBetAmount() { return betAmount; }

    public void setMaster(Player p) {
        this.masterUUID = p.getUniqueId();
        // Puts the table back to waiting whatever state it was in.
        this.state = GameState.WAITING_FOR_PLAYER;
        updateGUI();
    }

    public void setChallenger(Player p) {
        // The master cannot also take the challenger seat.
        if (p.getUniqueId().equals(masterUUID)) return;
        this.challengerUUID = p.getUniqueId();
        updateGUI();
    }

    public void removeChallenger() {
        // During FLIPPING the challenger's stake is in the pot, so the seat is kept for the payout.
        if (state == GameState.FLIPPING) return;
        // Leaving during COUNTDOWN gives both withdrawn stakes back, stops the countdown timer and
        // puts the table back to waiting.
        if (state == GameState.COUNTDOWN) closeSession();
        this.challengerUUID = null;
        // Clearing the seat after a FINISHED game reopens the table, since accept needs
        // WAITING_FOR_PLAYER.
        if (state == GameState.FINISHED || state == GameState.COUNTDOWN) {
            state = GameState.WAITING_FOR_PLAYER;
        }
        updateGUI();
    }

    public void setBetAmount(double amount, Player master) {
        // Bet changes are ignored once a game is under way.
        if (state == GameState.WAITING_FOR_PLAYER) {
            // Only the master's balance is checked here; the challenger's is checked in accept.
            if (plugin.getEco().getBalance(master) >= amount) {
                if (challengerUUID != null) {
                    master.sendMessage("§c[Casino] You cannot change the bet while someone is at the table!");
                    return;
                }
                this.betAmount = amount;
                updateGUI();
                master.playSound(master.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BIT, 1.0f, 1.0f);
                if (challengerUUID != null) {
                    Player c = Bukkit.getPlayer(challengerUUID);
                    if (c != null) c.playSound(c.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BIT, 1.0f, 1.0f);
                }
            } else {
                master.sendMessage("§c[Casino] You don't have enough money to bet $" + amount + "!");
                master.playSound(master.getLocation(), org.bukkit.Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            }
        }
    }

    public void accept(Player challenger) {
        // Only the seated challenger can start a game, and only while the table is waiting.
        if (state != GameState.WAITING_FOR_PLAYER) return;
        if (challengerUUID == null || !challengerUUID.equals(challenger.getUniqueId())) {
            return;
        }
        if (masterUUID == null) {
            return;
        }
        Player master = Bukkit.getPlayer(masterUUID);
        if (master == null) {
            challenger.sendMessage("§c[Casino] The room master has left.");
            return;
        }
        
        // Both players must cover the bet before it is withdrawn
        if (plugin.getEco().getBalance(master) >= betAmount) {
            if (plugin.getEco().getBalance(challenger) >= betAmount) {
                // Both withdrawals come after both balance checks, so neither player is charged
                // when the other cannot pay.
                plugin.getEco().withdrawPlayer(master, betAmount);
                plugin.getEco().withdrawPlayer(challenger, betAmount);
                startCountdown();
            } else {
                challenger.sendMessage("§c[Casino] You don't have enough money ($" + betAmount + ")!");
                challenger.playSound(challenger.getLocation(), org.bukkit.Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            }
        } else {
            challenger.sendMessage("§c[Casino] The room master doesn't have enough money ($" + betAmount + ")!");
            master.sendMessage("§c[Casino] You don't have enough money to cover the bet!");
            challenger.playSound(challenger.getLocation(), org.bukkit.Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }

    private void startCountdown() {
        this.state = GameState.COUNTDOWN;
        this.countdown = 3;
        updateGUI();
        
        // Cancels any leftover timer so only one runs.
        if (task != null) task.cancel();
        // First run is 20 ticks after scheduling, then every 20 ticks (one second at the normal 20
        // ticks per second). The count goes 3, 2, 1, 0 and the flip starts on the third run.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Stops itself if the state was changed elsewhere.
            if (state != GameState.COUNTDOWN) {
                task.cancel();
                return;
            }
            countdown--;
            updateGUI();
            
            Player m = Bukkit.getPlayer(masterUUID);
            Player c = Bukkit.getPlayer(challengerUUID);
            if (m != null) m.playSound(m.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
            if (c != null) c.playSound(c.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
            
            if (countdown <= 0) {
                // Cancelled before startFlipping, which replaces task; in the other order this
                // line would cancel the new flip timer.
                task.cancel();
                startFlipping();
            }
        }, 20L, 20L);
    }

    private void startFlipping() {
        this.state = GameState.FLIPPING;
        this.flipTicks = 0;
        // nextBoolean gives each player an even chance.
        this.masterWins = ThreadLocalRandom.current().nextBoolean();
        
        // Runs every 2 ticks; after 20 runs (40 ticks) the game finishes. The sound pitch rises by
        // 0.1 per run, from 1.1 up to 3.0.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            flipTicks++;
            updateGUI();
            
            Player m = Bukkit.getPlayer(masterUUID);
            Player c = Bukkit.getPlayer(challengerUUID);
            if (m != null) m.playSound(m.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f + (flipTicks * 0.1f));
            if (c != null) c.playSound(c.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f + (flipTicks * 0.1f));
            
            if (flipTicks >= 20) {
                task.cancel();
                finishGame();
            }
        }, 2L, 2L);
    }

    private void finishGame() {
        this.state = GameState.FINISHED;
        Player master = Bukkit.getPlayer(masterUUID);
        Player challenger = Bukkit.getPlayer(challengerUUID);
        
        // Example: a bet of 10 gives a pot of 20, and taxes.coinflip at 5 gives a base rate of
        // 0.05.
        double pot = betAmount * 2;
        double baseTax = plugin.getConfig().getDouble("taxes." + getGameName(), 5.0) / 100.0;
        
        Player winner = masterWins ? master : challenger;
        Player loser = masterWins ? challenger : master;
        
        // The rate comes from plugin.calculateTaxRate only when the winner is online; otherwise
        // the base rate applies. At 0.05 on a pot of 20, tax is 1.0 and the payout 19.0.
        double taxRate = winner != null ? plugin.calculateTaxRate(winner, baseTax) : baseTax;
        double taxAmount = pot * taxRate;
        double winAmount = pot - taxAmount;
        
        if (winner != null) {
            plugin.getEco().depositPlayer(winner, winAmount);
            winner.sendMessage("§a[Casino] You won the coinflip! Payout: $" + winAmount + " §8(-" + (taxRate*100) + "% tax)");
            winner.playSound(winner.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        } else {
            // An offline winner is still paid through their OfflinePlayer record.
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(masterWins ? masterUUID : challengerUUID), winAmount);
        }
        
        if (loser != null) {
            // The loser's stake was already withdrawn in accept, so only a message and sound
            // follow.
            loser.sendMessage("§c[Casino] You lost the coinflip! -$" + betAmount);
            loser.playSound(loser.getLocation(), org.bukkit.Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
        
        updateGUI();
    }

    // Helpers for GUI
    public boolean isMasterWins() { return masterWins; }
    public int getCountdown() { return countdown; }
    public int getFlipTicks() { return flipTicks; }

    public void updateGUI() {
        // Skipped when the plugin has no coinflip GUI.
        if (plugin.getCoinflipGUI() != null) {
            plugin.getCoinflipGUI().updateSharedGUI(this);
        }
    }

    public void closeSession() {
        // Stops whichever timer is running.
        if (task != null) task.cancel();
        
        // Stakes are in play only from accept until the flip ends. In WAITING_FOR_PLAYER nothing
        // was withdrawn, and in FINISHED the pot was already paid. The state itself is left as it
        // is here.
        if (state == GameState.COUNTDOWN || state == GameState.FLIPPING) {
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(masterUUID), betAmount);
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(challengerUUID), betAmount);
        }
    }
}

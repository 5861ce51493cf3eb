/*
 * Runs one two-seat rock-paper-scissors wager. A master sets the stake and a challenger takes the
 * other seat. accept withdraws the stake from both and starts a 10-second choosing timer. Choices
 * arrive through makeChoice, and the round moves on once both are set or the timer runs out (a
 * random choice fills any gap). startRevealing then decides the winner and plays a short animation
 * timer, and finishGame pays the pot minus tax or refunds a draw. readyUp collects a fresh stake
 * from each player and restarts choosing once both have paid. Every change calls updateGUI so the
 * shared GUI redraws from the getters, and one task field holds whichever timer is running.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RPSSession {

    private final DorlaLio plugin;
    
    /**
     * Used only as the suffix of the config key "taxes.rps" that finishGame reads for the base tax
     * percentage.
     */
    private String getGameName() {
        return "rps";
    }
    private final String tableId;
    
    /**
     * A round moves WAITING_FOR_PLAYER → CHOOSING → REVEALING → FINISHED, then back to CHOOSING
     * through readyUp or to WAITING_FOR_PLAYER through removeChallenger.
     */
    public enum GameState { WAITING_FOR_PLAYER, CHOOSING, REVEALING, FINISHED }
    /**
     * NONE marks a seat that has not chosen. The random pick indexes values() with nextInt(3),
     * which covers only the first three constants, so NONE is never drawn.
     */
    public enum Choice { ROCK, PAPER, SCISSORS, NONE }
    
    private GameState state;
    private UUID masterUUID;
    private UUID challengerUUID;
    /**
     * Stake each player pays per round; the pot is twice this value.
     */
    private double betAmount = 10.0;
    
    private Choice masterChoice = Choice.NONE;
    private Choice challengerChoice = Choice.NONE;
    
    private BukkitTask task = null;
    /**
     * Seconds left to choose, lowered once per second by the choosing timer.
     */
    private int countdown = 10;
    /**
     * Counts reveal steps of 2 server ticks each; the reveal ends at 20 steps.
     */
    private int revealTicks = 0;
    /**
     * 0 for a draw, 1 when the master wins, 2 when the challenger wins.
     */
    private int winner = 0;
    /**
     * True once this player's stake for the next round has been withdrawn in readyUp and is held
     * by the session.
     */
    private boolean masterReady = false;
    private boolean challengerReady = false;

    public RPSSession(DorlaLio plugin, String tableId) {
        this.plugin = plugin;
        this.tableId = tableId;
        this.state = GameState.WAITING_FOR_PLAYER;
    }

    public String getTableId() { return tableId; }
    public GameState getState() { return state; }
    public UUID getMasterUUID() { return masterUUID; }
    public UUID getChallengerUUID() { return challengerUUID; }
    public double getBetAmount() { return betAmount; }
    public Choice getMasterChoice() { return masterChoice; }
    public Choice getChallengerChoice() { return challengerChoice; }
    public boolean isMasterReady() { return masterReady; }
    public boolean isChallengerReady() { return challengerReady; }

    /**
     * Resets the state to waiting but leaves the challenger seat, stake and held money as they
     * are.
     */
    public void setMaster(Player p) {
        this.masterUUID = p.getUniqueId();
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
        // During REVEALING the challenger's stake is in the pot, so the seat is kept for the payout.
        if (state == GameState.REVEALING) return;
        // In CHOOSING both stakes are held, so both go back and the choosing timer stops.
        if (state == GameState.CHOOSING) closeSession();
        // After a round, any stake already paid through readyUp goes back, and the flag is cleared
        // so it is not refunded twice.
        if (state == GameState.FINISHED) {
            if (masterReady) { plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(masterUUID), betAmount); masterReady = false; }
            if (challengerReady) { plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(challengerUUID), betAmount); challengerReady = false; }
        }
        this.challengerUUID = null;
        // The REVEALING case has already returned, and WAITING_FOR_PLAYER stays as it is.
        if (state == GameState.FINISHED || state == GameState.CHOOSING) state = GameState.WAITING_FOR_PLAYER;
        updateGUI();
    }

    public void setBetAmount(double amount, Player master) {
        // The stake is fixed once a round has started.
        if (state != GameState.WAITING_FOR_PLAYER) return;
        
        // Only checks the balance here; nothing is withdrawn until accept.
        if (plugin.getEco().getBalance(master) < amount) {
            master.sendMessage("§c[Casino] You don't have enough money to bet $" + amount + "!");
            master.playSound(master.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }
        
        // Keeps the stake fixed while a challenger is seated, so the challenger accepts the amount
        // shown.
        if (challengerUUID != null) {
            master.sendMessage("§c[Casino] You cannot change the bet while someone is at the table!");
            return;
        }
        
        this.betAmount = amount;
        updateGUI();
        master.playSound(master.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 1f, 1f);
        if (challengerUUID != null) {
            Player c = Bukkit.getPlayer(challengerUUID);
            if (c != null) c.playSound(c.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 1f, 1f);
        }
    }

    public void accept(Player challenger) {
        if (state != GameState.WAITING_FOR_PLAYER) return;
        // Only the player sitting in the challenger seat can start the round.
        if (this.challengerUUID == null || !this.challengerUUID.equals(challenger.getUniqueId())) return;
        if (this.masterUUID == null) return;
        
        Player master = Bukkit.getPlayer(this.masterUUID);
        if (master == null) {
            challenger.sendMessage("§c[Casino] The room master has left.");
            return;
        }
        
        // Both balances are checked before either withdrawal, so a failed check takes money from
        // neither player.
        if (plugin.getEco().getBalance(master) < betAmount) {
            challenger.sendMessage("§c[Casino] The room master doesn't have enough money ($" + betAmount + ")!");
            master.sendMessage("§c[Casino] You don't have enough money to cover the bet!");
            challenger.playSound(challenger.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }
        
        if (plugin.getEco().getBalance(challenger) < betAmount) {
            challenger.sendMessage("§c[Casino] You don't have enough money ($" + betAmount + ")!");
            challenger.playSound(challenger.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }
        
        plugin.getEco().withdrawPlayer(master, betAmount);
        plugin.getEco().withdrawPlayer(challenger, betAmount);
        
        startChoosing();
    }

    private void startChoosing() {
        state = GameState.CHOOSING;
        countdown = 10;
        masterChoice = Choice.NONE;
        challengerChoice = Choice.NONE;
        updateGUI();
        
        // Stops any earlier timer so only one timer drives the session.
        if (task != null) task.cancel();
        
        // Runs every 20 ticks after a 20-tick delay. From countdown 10, it beeps at 3, 2 and 1 and
        // reaches 0 on the tenth run.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Stops itself once makeChoice or closeSession has moved the session out of CHOOSING.
            if (state != GameState.CHOOSING) {
                task.cancel(); return;
            }
            
            countdown--;
            updateGUI();
            
            Player m = Bukkit.getPlayer(masterUUID);
            Player c = Bukkit.getPlayer(challengerUUID);
            
            if (countdown <= 3 && countdown > 0) {
                if (m != null) m.playSound(m.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
                if (c != null) c.playSound(c.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
            }
            
            if (countdown <= 0) {
                task.cancel();
                // A player who never chose is given a random rock, paper or scissors so the round
                // can still be settled.
                if (masterChoice == Choice.NONE) masterChoice = Choice.values()[ThreadLocalRandom.current().nextInt(3)];
                if (challengerChoice == Choice.NONE) challengerChoice = Choice.values()[ThreadLocalRandom.current().nextInt(3)];
                startRevealing();
            }
        }, 20L, 20L);
    }

    public void makeChoice(Player p, Choice choice) {
        if (state != GameState.CHOOSING) return;
        // A player can change a choice until both are set. A player in neither seat changes
        // nothing, but the GUI still refreshes.
        if (p.getUniqueId().equals(masterUUID)) { masterChoice = choice; p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); }
        else if (p.getUniqueId().equals(challengerUUID)) { challengerChoice = choice; p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); }
        
        updateGUI();
        
        // Ends choosing early, before the countdown runs out, once both players have picked.
        if (masterChoice != Choice.NONE && challengerChoice != Choice.NONE) {
            if (task != null) task.cancel();
            startRevealing();
        }
    }

    private void startRevealing() {
        state = GameState.REVEALING;
        revealTicks = 0;
        
        // For example, master ROCK against challenger SCISSORS gives winner 1, and master ROCK
        // against challenger PAPER falls to the else and gives 2.
        if (masterChoice == challengerChoice) {
            winner = 0;
        } else if ((masterChoice == Choice.ROCK && challengerChoice == Choice.SCISSORS) || 
                   (masterChoice == Choice.PAPER && challengerChoice == Choice.ROCK) || 
                   (masterChoice == Choice.SCISSORS && challengerChoice == Choice.PAPER)) {
            winner = 1;
        } else { winner = 2; }
        
        // Runs every 2 ticks and raises the sound pitch by 0.1 per step (1.1 on the first step).
        // It finishes on the twentieth run, 40 ticks after starting.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            revealTicks++;
            updateGUI();
            
            Player m = Bukkit.getPlayer(masterUUID);
            Player c = Bukkit.getPlayer(challengerUUID);
            if (m != null) m.playSound(m.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1f + (revealTicks * 0.1f));
            if (c != null) c.playSound(c.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1f + (revealTicks * 0.1f));
            
            if (revealTicks >= 20) {
                task.cancel();
                finishGame();
            }
        }, 2L, 2L);
    }

    private void finishGame() {
        state = GameState.FINISHED;
        Player master = Bukkit.getPlayer(masterUUID);
        Player challenger = Bukkit.getPlayer(challengerUUID);
        // The config value is a percentage, defaulting to 5. With a bet of 10 the pot is 20, a 5%
        // rate takes 1, and the winner gets 19.
        double pot = betAmount * 2;
        double baseTax = plugin.getConfig().getDouble("taxes." + getGameName(), 5.0) / 100.0;
        
        if (winner == 0) { 
            // Refunds go to offline player handles, so players who have left are still repaid.
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(masterUUID), betAmount);
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(challengerUUID), betAmount);
            if (master != null) { master.sendMessage("§e[Casino] Draw! Your bet was refunded."); master.playSound(master.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 1f, 1f); }
            if (challenger != null) { challenger.sendMessage("§e[Casino] Draw! Your bet was refunded."); challenger.playSound(challenger.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 1f, 1f); }
        } else {
            Player winPlayer = winner == 1 ? master : challenger;
            Player losePlayer = winner == 1 ? challenger : master;
            UUID winUUID = winner == 1 ? masterUUID : challengerUUID;
            
            // An online winner's rate comes from plugin.calculateTaxRate applied to the base rate;
            // an offline winner pays the base rate.
            double taxRate = winPlayer != null ? plugin.calculateTaxRate(winPlayer, baseTax) : baseTax;
            double taxAmount = pot * taxRate;
            double winAmount = pot - taxAmount;
            
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(winUUID), winAmount);
            if (winPlayer != null) { 
                winPlayer.sendMessage("§a[Casino] You won the RPS! Payout: $" + winAmount + " §8(-" + (taxRate*100) + "% tax)"); 
                winPlayer.playSound(winPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f); 
            }
            if (losePlayer != null) { 
                losePlayer.sendMessage("§c[Casino] You lost the RPS! -$" + betAmount); 
                losePlayer.playSound(losePlayer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f); 
            }
        }
        updateGUI();
    }

    /**
     * In FINISHED, each seated player pays the stake once. Once both have paid, the flags are
     * cleared because those stakes are now the new pot.
     */
    public void readyUp(Player p) {
        if (state != GameState.FINISHED) return;
        
        // The balance check runs before the seat check, so a player in neither seat is turned away
        // or simply gets nothing withdrawn.
        if (plugin.getEco().getBalance(p) < betAmount) {
            p.sendMessage("§c[Casino] You don't have enough money ($" + betAmount + ") to play again!");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }
        
        if (p.getUniqueId().equals(masterUUID) && !masterReady) {
            plugin.getEco().withdrawPlayer(p, betAmount);
            masterReady = true; p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
        }
        else if (p.getUniqueId().equals(challengerUUID) && !challengerReady) {
            plugin.getEco().withdrawPlayer(p, betAmount);
            challengerReady = true; p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
        }
        updateGUI();
        if (masterReady && challengerReady) {
            masterReady = false; challengerReady = false;
            startChoosing();
        }
    }

    public int getWinner() { return winner; }
    public int getCountdown() { return countdown; }
    public int getRevealTicks() { return revealTicks; }

    /**
     * Does nothing when no RPS GUI is registered.
     */
    public void updateGUI() { if (plugin.getRPSGUI() != null) plugin.getRPSGUI().updateSharedGUI(this); }

    /**
     * Returns held money according to the current state but leaves the seats and the state field
     * unchanged.
     */
    public void closeSession() {
        if (task != null) task.cancel();
        if (state == GameState.CHOOSING || state == GameState.REVEALING) {
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(masterUUID), betAmount);
            plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(challengerUUID), betAmount);
        } else if (state == GameState.FINISHED) {
            // The flags are cleared as in removeChallenger, so a seat closed after this pays nothing back again.
            if (masterReady) { plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(masterUUID), betAmount); masterReady = false; }
            if (challengerReady) { plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(challengerUUID), betAmount); challengerReady = false; }
        }
    }
}

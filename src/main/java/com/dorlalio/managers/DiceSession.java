/*
 * Runs one dice table where several players stake money on result keys. The first bet starts a
 * 15-second countdown, and each further bet resets it to 15. At zero a number from 1 to 6 is
 * drawn, a 30-step roll animation plays, and each bet on that number returns five times its stake
 * minus tax. Five seconds after the result the bets are cleared and the table waits again. Stakes
 * are withdrawn when placed, so closeSession gives back any that are not settled, and each change
 * is pushed to the dice GUI.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.DiceGUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class DiceSession {
    private final DorlaLio plugin;
    private final String tableId;
    /**
     * Saloon owner tag from the table's frame item, or null when the frame has none.
     */
    private final String saloonId;
    private String getGameName() { return "dice"; }
    
    public enum GameState { WAITING, COUNTDOWN, ROLLING, FINISHED }
    private GameState state;
    
    /**
     * Seated players; used for sounds and for closing screens, while payouts walk playerBets.
     */
    private final Set<UUID> activePlayers = new HashSet<>();
    /**
     * Per player, bet key to the total amount staked on it this round.
     */
    private final Map<UUID, Map<String, Double>> playerBets = new HashMap<>();
    private final Map<UUID, Double> playerChipSizes = new HashMap<>();
    
    private org.bukkit.scheduler.BukkitTask task = null;
    private int countdown = 15;
    private int rollTicks = 0;
    /**
     * -1 until the first roll, then 1 to 6.
     */
    private int finalResultNumber = -1;

    public DiceSession(DorlaLio plugin, String tableId, String saloonId) {
        this.plugin = plugin;
        this.tableId = tableId;
        this.saloonId = saloonId;
        this.state = GameState.WAITING;
    }

    public String getTableId() { return tableId; }
    public GameState getState() { return state; }
    public int getCountdown() { return countdown; }
    public int getRollTicks() { return rollTicks; }
    public int getFinalResultNumber() { return finalResultNumber; }
    public Set<UUID> getActivePlayers() { return activePlayers; }
    
    public void addPlayer(Player p, double chipSize) {
        activePlayers.add(p.getUniqueId());
        // putIfAbsent keeps the bets a player already has when they are added again; only the chip
        // size is replaced.
        playerBets.putIfAbsent(p.getUniqueId(), new HashMap<>());
        playerChipSizes.put(p.getUniqueId(), chipSize);
    }
    
    public void removePlayer(Player p) {
        // Bets stay in playerBets, so a player who leaves mid-round is still paid or refunded.
        activePlayers.remove(p.getUniqueId());
        playerChipSizes.remove(p.getUniqueId());
        // An empty table is ended only while WAITING; in other states the round runs to its end.
        if (activePlayers.isEmpty() && state == GameState.WAITING) {
            plugin.getDiceManager().endSession(tableId);
        }
    }

    public double getPlayerTotalBet(UUID uuid) {
        Map<String, Double> bets = playerBets.get(uuid);
        // A player with no bet map counts as 0.
        if (bets == null) return 0;
        return bets.values().stream().mapToDouble(Double::doubleValue).sum();
    }
    
    public Map<String, Double> getBets(UUID uuid) {
        // For a player with no entry, a new empty map is returned that is not stored in
        // playerBets.
        return playerBets.getOrDefault(uuid, new HashMap<>());
    }
    
    public double getPlayerChipSize(UUID uuid) {
        // Falls back to 10.0 when no chip size was recorded.
        return playerChipSizes.getOrDefault(uuid, 10.0);
    }

    /**
     * Gathers who staked on one key, by player name. Offline players are listed as Unknown, and
     * zero amounts are left out.
     */
    public Map<String, Double> getAllBetsOn(String betType) {
        Map<String, Double> map = new HashMap<>();
        for (Map.Entry<UUID, Map<String, Double>> entry : playerBets.entrySet()) {
            double amt = entry.getValue().getOrDefault(betType, 0.0);
            if (amt > 0) {
                Player p = Bukkit.getPlayer(entry.getKey());
                String name = p != null ? p.getName() : "Unknown";
                map.put(name, amt);
            }
        }
        return map;
    }

    public void placeBet(Player p, String betType, double amount) {
        // Bets are taken only in WAITING and COUNTDOWN.
        if (state == GameState.ROLLING || state == GameState.FINISHED) {
            p.sendMessage("§c[Casino] Please wait for the current roll to finish!");
            return;
        }
        
        if (plugin.getEco().getBalance(p) < amount) {
            p.sendMessage("§c[Casino] You don't have enough money!");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }
        
        // Money leaves the player as soon as the bet is placed; payouts and refunds later give it
        // back.
        plugin.getEco().withdrawPlayer(p, amount);
        
        Map<String, Double> bets = playerBets.get(p.getUniqueId());
        if (bets == null) {
            bets = new HashMap<>();
            playerBets.put(p.getUniqueId(), bets);
        }
        // Repeated bets on one key add up: 10 and then 10 on "3" gives 20.0.
        bets.put(betType, bets.getOrDefault(betType, 0.0) + amount);
        
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);
        updateGUI();
        
        if (state == GameState.WAITING) {
            // The first bet of a round starts the countdown.
            startCountdown();
        } else if (state == GameState.COUNTDOWN) {
            // A new bet restarts the countdown at 15
            countdown = 15;
        }
    }

    private void startCountdown() {
        this.state = GameState.COUNTDOWN;
        this.countdown = 15;
        updateGUI();
        
        if (task != null) task.cancel();
        // Runs every 20 ticks. Hat sounds play at 3, 2 and 1, and the roll starts when the count
        // reaches 0, about 15 seconds after the last bet.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (state != GameState.COUNTDOWN) {
                task.cancel();
                return;
            }
            countdown--;
            updateGUI();
            
            if (countdown <= 3 && countdown > 0) {
                broadcastSound(Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
            }
            
            if (countdown <= 0) {
                // Cancelled before startRolling, which replaces task.
                task.cancel();
                startRolling();
            }
        }, 20L, 20L);
    }

    private void startRolling() {
        this.state = GameState.ROLLING;
        this.rollTicks = 0;
        // nextInt(6) gives 0 to 5, so the result is 1 to 6, drawn before the animation shows it.
        this.finalResultNumber = ThreadLocalRandom.current().nextInt(6) + 1;
        
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            rollTicks++;
            updateGUI();
            
            // A click on every second step, so 15 clicks over the roll.
            if (rollTicks % 2 == 0) {
                broadcastSound(Sound.UI_BUTTON_CLICK, 0.5f, 1.5f);
            }
            
            if (rollTicks >= 30) { // 30 steps of 2 ticks, roughly 3 seconds
                task.cancel();
                finishGame();
            }
        }, 2L, 2L);
    }

    private void finishGame() {
        this.state = GameState.FINISHED;
        double baseTax = plugin.getConfig().getDouble("taxes." + getGameName(), 5.0) / 100.0;
        
        for (UUID uuid : playerBets.keySet()) {
            Map<String, Double> bets = playerBets.get(uuid);
            if (bets == null || bets.isEmpty()) continue;
            
            double totalWin = 0;
            // Only the key equal to the drawn number pays; any other key loses.
            String winKey = String.valueOf(finalResultNumber);
            if (bets.containsKey(winKey)) {
                // Returns five times the stake. Example: 10 on "4" with a 4 rolled gives 50; at a
                // 5% rate tax is 2.5 and 47.5 is deposited.
                totalWin = bets.get(winKey) * 5.0;
            }
            
            Player p = Bukkit.getPlayer(uuid);
            if (totalWin > 0) {
                // Online players get plugin.calculateTaxRate applied to the base rate; offline
                // players pay the base rate.
                double taxRate = p != null ? plugin.calculateTaxRate(p, baseTax) : baseTax;
                double tax = totalWin * taxRate;
                double finalPayout = totalWin - tax;
                
                // Deposited through OfflinePlayer so absent winners are still paid.
                plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(uuid), finalPayout);
                if (p != null) {
                    p.sendMessage("§a[Casino] §lWINNER! §aYou won $" + finalPayout + " §8(-" + (taxRate*100) + "% tax)");
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                }
            } else {
                if (p != null) {
                    p.sendMessage("§c[Casino] You lost your bets. Better luck next time!");
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                }
            }
        }
        
        broadcastSound(Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1f);
        updateGUI();
        
        // Reset after 5 seconds
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            playerBets.clear();
            state = GameState.WAITING;
            updateGUI();
        }, 100L);
    }

    private void updateGUI() {
        if (plugin.getDiceGUI() != null) {
            plugin.getDiceGUI().updateSharedGUI(this);
        }
    }
    
    private void broadcastSound(Sound sound, float volume, float pitch) {
        // Only online seated players hear it.
        for (UUID uuid : activePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.playSound(p.getLocation(), sound, volume, pitch);
            }
        }
    }

    public void closeSession() {
        if (task != null) task.cancel();
        // A FINISHED round has been paid already, so its stakes are not given back.
        if (state == GameState.FINISHED) playerBets.clear();
        // Refund active bets
        for (Map.Entry<UUID, Map<String, Double>> entry : playerBets.entrySet()) {
            double total = entry.getValue().values().stream().mapToDouble(Double::doubleValue).sum();
            if (total > 0) {
                plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(entry.getKey()), total);
            }
        }
        playerBets.clear();
        // Iterates a copy, so the loop is not disturbed if activePlayers changes while screens
        // close. Only players whose open view has the dice title are closed.
        for (UUID uuid : new ArrayList<>(activePlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.getOpenInventory().getTitle().equals(DiceGUI.TITLE)) {
                p.closeInventory();
            }
        }
        activePlayers.clear();
    }
}

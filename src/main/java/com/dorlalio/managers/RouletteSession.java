/*
 * Runs one shared roulette table round by round, with a state that goes WAITING, COUNTDOWN,
 * SPINNING, FINISHED and then back to WAITING. Each bet takes the stake from the player at once
 * and is recorded in playerBets. The first bet starts a 20-second countdown. The spin then fixes a
 * number and plays 40 animation steps, after which finishGame pays the winners minus tax. Only one
 * scheduler task is kept in task at a time, and every state change or tick calls updateGUI so the
 * shared RouletteGUI redraws from this session's getters.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.RouletteGUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RouletteSession {

    private final DorlaLio plugin;
    private final String tableId;
    private final String saloonId;
    private GameState state;

    public enum GameState { WAITING, COUNTDOWN, SPINNING, FINISHED }

    private final Set<UUID> activePlayers = new HashSet<>();
    /**
     * Per player, maps a bet label ("0" to "36", "Red", "Black", "Even", "Odd", "1st 12", "2nd
     * 12", "3rd 12") to the total staked on it; these amounts have already been withdrawn, which
     * is why closeSession refunds whatever is still here.
     */
    private final Map<UUID, Map<String, Double>> playerBets = new HashMap<>();

    /**
     * Holds either the countdown task or the spin task, never both, since each phase replaces it.
     */
    private BukkitTask task = null;
    private int countdown = 20;
    private int spinTicks = 0;
    /**
     * Stays -1 until startSpinning picks a number in 0..36.
     */
    private int finalResultNumber = -1;

    public RouletteSession(DorlaLio plugin, String tableId, String saloonId) {
        this.plugin = plugin;
        this.tableId = tableId;
        this.saloonId = saloonId;
        this.state = GameState.WAITING;
    }

    private String getGameName() { return "roulette"; }

    public String getTableId() { return tableId; }
    public GameState getState() { return state; }
    public int getCountdown() { return countdown; }
    public int getSpinTicks() { return spinTicks; }
    public int getFinalResultNumber() { return finalResultNumber; }

    /**
     * Returns the live set, so changes made by callers alter the session itself.
     */
    public Set<UUID> getActivePlayers() { return activePlayers; }

    public void addPlayer(Player p) {
        activePlayers.add(p.getUniqueId());
        // putIfAbsent keeps existing bets when a player who already bet this round is added again.
        playerBets.putIfAbsent(p.getUniqueId(), new HashMap<>());
    }

    public void removePlayer(Player p) {
        activePlayers.remove(p.getUniqueId());
        // Only an idle table ends when its last player leaves; during a countdown or spin the
        // round carries on, so the stakes of players who left are still settled.
        if (activePlayers.isEmpty() && state == GameState.WAITING) {
            plugin.getRouletteManager().endSession(tableId);
        }
    }

    public double getPlayerTotalBet(UUID uuid) {
        Map<String, Double> bets = playerBets.get(uuid);
        if (bets == null) return 0;
        return bets.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    public Map<String, Double> getBets(UUID uuid) {
        // For a player with no entry, a fresh map is returned but not stored, so anything written
        // into it is not kept.
        return playerBets.getOrDefault(uuid, new HashMap<>());
    }

    public boolean hasBets(Player p) {
        return getPlayerTotalBet(p.getUniqueId()) > 0;
    }

    public Map<String, Double> getAllBetsOn(String betType) {
        Map<String, Double> betsDetails = new HashMap<>();
        for (Map.Entry<UUID, Map<String, Double>> entry : playerBets.entrySet()) {
            Map<String, Double> pBets = entry.getValue();
            double amt = pBets.getOrDefault(betType, 0.0);

            if (amt > 0) {
                Player p = Bukkit.getPlayer(entry.getKey());
                String name = (p != null) ? p.getName() : "Unknown";
                betsDetails.put(name, amt);
            }
        }
        return betsDetails;
    }

    public void placeBet(Player p, String betType, double amount) {
        // Bets are accepted only in WAITING and COUNTDOWN.
        if (state == GameState.SPINNING || state == GameState.FINISHED) {
            p.sendMessage("§c[Casino] Please wait for the current round to finish!");
            return;
        }

        if (plugin.getEco().getBalance(p) < amount) {
            p.sendMessage("§c[Casino] You don't have enough money!");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }

        // Money is withdrawn before the bet is recorded, and the stake is returned later only
        // through a payout or closeSession.
        plugin.getEco().withdrawPlayer(p, amount);

        Map<String, Double> bets = playerBets.get(p.getUniqueId());
        if (bets == null) {
            bets = new HashMap<>();
            playerBets.put(p.getUniqueId(), bets);
        }

        // Repeated bets on one label add up: 10 then 5 on "Red" gives 15.
        bets.put(betType, bets.getOrDefault(betType, 0.0) + amount);

        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.0f);

        updateGUI();

        // The first bet starts the countdown, and every later bet resets it to 20, so the spin
        // begins only after 20 seconds pass with no new bet.
        if (state == GameState.WAITING) {
            startCountdown();
        } else if (state == GameState.COUNTDOWN) {
            countdown = 20;
        }
    }

    private void startCountdown() {
        state = GameState.COUNTDOWN;
        countdown = 20;
        updateGUI();

        if (task != null) task.cancel();

        // Runs every 20 ticks, one second at the normal tick rate. The state check stops a task
        // that outlives its phase, and counting down from 20 plays tick sounds at 5, 4, 3, 2 and 1
        // before the spin starts at 0.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (state != GameState.COUNTDOWN) { task.cancel(); return; }

            countdown--;
            updateGUI();

            if (countdown <= 5 && countdown > 0) {
                broadcastSound(Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
            }

            if (countdown <= 0) {
                task.cancel();
                startSpinning();
            }
        }, 20L, 20L);
    }

    private void startSpinning() {
        state = GameState.SPINNING;
        spinTicks = 0;

        // nextInt(100) below 30 gives 30 chances in 100 of using calculateRiggedOutcomeForPlayers;
        // otherwise nextInt(37) draws evenly from 0..36.
        boolean greedyMode = ThreadLocalRandom.current().nextInt(100) < 30;

        if (greedyMode) {
            finalResultNumber = calculateRiggedOutcomeForPlayers();
        } else {
            finalResultNumber = ThreadLocalRandom.current().nextInt(37);
        }

        // The result is fixed before the animation starts; 40 steps of 2 ticks take 80 ticks, with
        // a click on every even step (20 clicks), and then finishGame runs.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            spinTicks++;
            updateGUI();

            if (spinTicks % 2 == 0) {
                broadcastSound(Sound.UI_BUTTON_CLICK, 0.5f, 1.5f);
            }

            if (spinTicks >= 40) {
                task.cancel();
                finishGame();
            }
        }, 2L, 2L);
    }

    // Picks a random number that pays out less than the table's total stake,
    // or the number with the lowest payout if none does.
    private int calculateRiggedOutcomeForPlayers() {
        // Example: one player with 10 on "Red" gives a total of 10; every red number pays 20,
        // while 0 and the 18 black numbers pay 0, so one of those 19 is drawn.
        double totalBetOnTable = 0;
        for (Map<String, Double> bets : playerBets.values()) {
            totalBetOnTable += bets.values().stream().mapToDouble(Double::doubleValue).sum();
        }

        List<Integer> profitableNumbers = new ArrayList<>();
        // worstNumber changes only on a strictly lower payout, so ties go to the smallest number.
        int worstNumber = 0;
        double minTotalPayout = Double.MAX_VALUE;

        for (int i = 0; i <= 36; i++) {
            double simulatedPayout = 0;

            for (Map<String, Double> bets : playerBets.values()) {
                simulatedPayout += calculatePayout(bets, i, false);
            }

            if (simulatedPayout < totalBetOnTable) {
                profitableNumbers.add(i);
            }

            if (simulatedPayout < minTotalPayout) {
                minTotalPayout = simulatedPayout;
                worstNumber = i;
            }
        }

        if (!profitableNumbers.isEmpty()) {
            return profitableNumbers.get(ThreadLocalRandom.current().nextInt(profitableNumbers.size()));
        } else {
            return worstNumber;
        }
    }

    private void finishGame() {
        state = GameState.FINISHED;
        // The config value is a percentage with a default of 5, so 5 becomes 0.05.
        double baseTax = plugin.getConfig().getDouble("taxes." + getGameName(), 5.0) / 100.0;

        for (UUID uuid : playerBets.keySet()) {
            Map<String, Double> bets = playerBets.get(uuid);
            if (bets == null || bets.isEmpty()) continue;

            // totalWin includes the stake of each winning bet (10 on "Red" returns 20), while
            // losing bets in the same map are simply kept.
            double totalWin = calculatePayout(bets, finalResultNumber, true);
            Player p = Bukkit.getPlayer(uuid);

            if (totalWin > 0) {
                // Offline players are taxed at the base rate; online players get whatever
                // plugin.calculateTaxRate returns.
                double taxRate = (p != null) ? plugin.calculateTaxRate(p, baseTax) : baseTax;
                // Example: a win of 20 at 0.05 gives a tax of 1 and a deposit of 19.
                double tax = totalWin * taxRate;
                double finalPayout = totalWin - tax;

                // Paying through the OfflinePlayer means winners who went offline are still paid.
                plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(uuid), finalPayout);

                if (p != null) {
                    p.sendMessage("§a[Casino] §lWINNER! §aYou won $" + finalPayout + " §8(-" + (taxRate * 100.0) + "% tax)");
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                }
            } else {
                double totalBet = 0;
                for (double amt : bets.values()) totalBet += amt;

                double saloonCut = totalBet * 0.20;

                if (p != null) {
                    p.sendMessage("§c[Casino] You lost your bets. Better luck next time!");
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                }
            }
        }

        broadcastSound(Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1f);
        updateGUI();

        // For 100 ticks after payout, placeBet refuses bets and closeSession treats the round as
        // settled; after that the bets are cleared and the table reopens.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            playerBets.clear();
            state = GameState.WAITING;
            updateGUI();
        }, 100L);
    }

    /**
     * Gives the gross return, stake included, of one player's bets. Example: with 5 on "17" and 5
     * on "Odd", a result of 17 pays 180 + 10 = 190.
     */
    private double calculatePayout(Map<String, Double> bets, int winningNumber, boolean isFinal) {
        double payout = 0;
        for (var entry : bets.entrySet()) {
            String betType = entry.getKey();
            double amt = entry.getValue();

            if (betType.equals(String.valueOf(winningNumber))) {
                payout += amt * 36;
                continue;
            }

            // On 0 only a bet on "0" pays; every outside bet returns nothing.
            if (winningNumber == 0) continue;

            boolean isRed = isRed(winningNumber);

            if (betType.equals("Red") && isRed) payout += amt * 2;
            else if (betType.equals("Black") && !isRed) payout += amt * 2;
            else if (betType.equals("Even") && winningNumber % 2 == 0) payout += amt * 2;
            else if (betType.equals("Odd") && winningNumber % 2 != 0) payout += amt * 2;

            else if (betType.equals("1st 12") && winningNumber >= 1 && winningNumber <= 12) payout += amt * 3;
            else if (betType.equals("2nd 12") && winningNumber >= 13 && winningNumber <= 24) payout += amt * 3;
            else if (betType.equals("3rd 12") && winningNumber >= 25 && winningNumber <= 36) payout += amt * 3;
        }
        return payout;
    }

    /**
     * Static so other classes can colour numbers; with 0 excluded, every non-red number counts as
     * black in calculatePayout.
     */
    public static boolean isRed(int number) {
        if (number == 0) return false;
        int[] reds = {1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36};
        for (int r : reds) if (r == number) return true;
        return false;
    }

    private void updateGUI() {
        // The null check lets rounds run when no GUI instance is available.
        if (plugin.getRouletteGUI() != null) {
            plugin.getRouletteGUI().updateSharedGUI(this);
        }
    }

    private void broadcastSound(Sound sound, float volume, float pitch) {
        // Players who are not online are skipped.
        for (UUID uuid : activePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), sound, volume, pitch);
        }
    }

    public void closeSession() {
        // Cancels whichever phase task is running, so no countdown or spin continues after
        // closing.
        if (task != null) task.cancel();
        // A FINISHED round has been paid already, so its stakes are not given back.
        if (state == GameState.FINISHED) playerBets.clear();
        // Any unfinished round's stakes go back in full to each bettor, including bettors who are
        // offline.
        for(Map.Entry<UUID, Map<String, Double>> entry : playerBets.entrySet()) {
            double total = entry.getValue().values().stream().mapToDouble(Double::doubleValue).sum();
            if(total > 0) plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(entry.getKey()), total);
        }
        playerBets.clear();
        // Iterates over a copy, leaving activePlayers free to change during the loop.
        for(UUID uuid : new ArrayList<>(activePlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if(p != null && p.getOpenInventory().getTitle().equals(RouletteGUI.TITLE)) p.closeInventory();
        }
        activePlayers.clear();
    }
}

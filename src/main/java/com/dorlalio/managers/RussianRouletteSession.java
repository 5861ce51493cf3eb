/*
 * Runs one Russian roulette table: players join with a stake, a countdown starts once two are
 * seated, and a single loaded cylinder then passes round the living players until one remains.
 * addPlayer and removePlayer drive the WAITING and COUNTDOWN phases, and a repeating scheduler
 * task counts down and calls startGame. pullTrigger resolves each shot 20 ticks later in a delayed
 * task. pullTrigger, forceForfeit and nextTurn share the alive list and turnIndex, and must keep
 * the index on the shooter as entries are removed. endGame pays the taxed pot, and closeSession
 * refunds stakes for an unfinished game.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RussianRouletteSession {
    private final DorlaLio plugin;
    private final String tableId;
    private final double betAmount;

    public enum GameState { WAITING, COUNTDOWN, PLAYING, PULLING_TRIGGER, FINISHED }
    private GameState state = GameState.WAITING;
    /**
     * Seconds left before the game starts; it is reset to 15 whenever the table falls below two
     * players.
     */
    private int countdown = 15;
    private BukkitTask task = null;

    private final List<UUID> allSeatedPlayers = new ArrayList<>();
    private final List<UUID> alivePlayers = new ArrayList<>();
    private final List<UUID> deadPlayers = new ArrayList<>();
    private UUID currentPlayerTurn = null;
    /**
     * Index into alivePlayers of the current shooter, kept in step with currentPlayerTurn.
     */
    private int turnIndex = 0;

    private int chamberSize = 6; 
    /**
     * Drawn from 0 to chamberSize - 1 on each reload. currentChamber counts up from 0 on each
     * click, so the bullet fires within six pulls at most.
     */
    private int bulletPosition = 0; 
    private int currentChamber = 0;

    public RussianRouletteSession(DorlaLio plugin, String tableId, double betAmount) {
        this.plugin = plugin;
        this.tableId = tableId;
        this.betAmount = betAmount;
    }

    public String getTableId() { return tableId; }
    public double getBetAmount() { return betAmount; }
    public GameState getState() { return state; }
    public int getCountdown() { return countdown; }
    /**
     * These return the session's own lists rather than copies, so a caller that changes them
     * changes the game.
     */
    public List<UUID> getAllSeatedPlayers() { return allSeatedPlayers; }
    public List<UUID> getAlivePlayers() { return alivePlayers; }
    public List<UUID> getDeadPlayers() { return deadPlayers; }
    public UUID getCurrentPlayerTurn() { return currentPlayerTurn; }

    /**
     * A duplicate join adds nothing but still re-runs the start checks. A sixth player shortens
     * the countdown to 3 and starts it if none is running. Two to five players start it only from
     * WAITING.
     */
    public void addPlayer(Player p) {
        if (!allSeatedPlayers.contains(p.getUniqueId())) {
            allSeatedPlayers.add(p.getUniqueId());
            alivePlayers.add(p.getUniqueId());
        }
        if (alivePlayers.size() == 6) { countdown = 3; if (state == GameState.WAITING) startCountdown(); } 
        else if (alivePlayers.size() >= 2 && state == GameState.WAITING) { startCountdown(); }
        updateGUI();
    }

    public void removePlayer(Player p) {
        // Leaving is only handled before play. In later states nothing happens here, and
        // forceForfeit covers a player who flees a running game.
        if (state == GameState.WAITING || state == GameState.COUNTDOWN) {
            allSeatedPlayers.remove(p.getUniqueId());
            alivePlayers.remove(p.getUniqueId());
            plugin.getEco().depositPlayer(p, betAmount);
            p.sendMessage("§e[Casino] You left the table. $" + betAmount + " was refunded.");
            // Dropping below two players stops the timer and restores the full 15-second wait.
            if (alivePlayers.size() < 2) { state = GameState.WAITING; if (task != null) { task.cancel(); task = null; } countdown = 15; }
            updateGUI();
            // The last one leaving frees the table, so the next first player chooses the stake.
            if (allSeatedPlayers.isEmpty()) plugin.getRussianRouletteManager().endSession(tableId);
        }
    }

    private void startCountdown() {
        state = GameState.COUNTDOWN;
        // Runs every 20 ticks after a 20-tick delay. From 15 it ticks 14, 13 … 0, plays a tick
        // sound at 3, 2 and 1, and starts the game at 0.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Any other state means the countdown was abandoned, so the task stops itself.
            if (state != GameState.COUNTDOWN) { task.cancel(); return; }
            countdown--;
            updateGUI();
            if (countdown <= 3 && countdown > 0) broadcastSound(Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
            if (countdown <= 0) { task.cancel(); startGame(); }
        }, 20L, 20L);
    }

    private void startGame() {
        state = GameState.PLAYING;
        reloadGun();
        turnIndex = 0;
        // The first player who sat down and is still alive shoots first.
        currentPlayerTurn = alivePlayers.get(turnIndex);
        broadcastMessage("§eThe game has begun! Good luck.");
        broadcastSound(Sound.BLOCK_PISTON_EXTEND, 1.0f, 0.5f);
        updateGUI();
    }

    private void reloadGun() {
        bulletPosition = ThreadLocalRandom.current().nextInt(chamberSize);
        currentChamber = 0;
        broadcastMessage("§7* The cylinder is spun and snaps shut *");
        broadcastSound(Sound.BLOCK_IRON_TRAPDOOR_OPEN, 1.0f, 1.2f);
    }

    public void pullTrigger(Player p) {
        if (state != GameState.PLAYING) return;
        if (currentPlayerTurn == null || !currentPlayerTurn.equals(p.getUniqueId())) {
            return;
        }
        
        // This blocks further pulls until the delayed result runs. nextTurn restores PLAYING.
        state = GameState.PULLING_TRIGGER;
        updateGUI();
        broadcastSound(Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // A shooter who fled during the pull has forfeited, and the game has moved on.
            if (state != GameState.PULLING_TRIGGER || !p.getUniqueId().equals(currentPlayerTurn)) return;
            // Example: with the bullet at 2, the first two pulls click and advance currentChamber
            // to 1 and then 2, and the third pull fires.
            if (currentChamber == bulletPosition) {
                broadcastSound(Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.0f);
                broadcastSound(Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 0.8f);
                broadcastMessage("§cBANG! " + p.getName() + " died!");
                
                alivePlayers.remove(p.getUniqueId());
                deadPlayers.add(p.getUniqueId());

                // With one player left the game ends; otherwise the gun is reloaded so the next
                // player starts on a fresh cylinder. The next player has moved into the shooter's
                // index, so it steps back one before nextTurn advances it.
                if (alivePlayers.size() == 1) { endGame(alivePlayers.get(0)); } 
                else { reloadGun(); turnIndex--; nextTurn(); }
            } else {
                broadcastSound(Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 1.0f, 1.5f);
                broadcastMessage("§e*Click* " + p.getName() + " survived.");
                // The same cylinder passes to the next player, so the odds rise with each click.
                currentChamber++;
                nextTurn();
            }
        }, 20L);
    }

    public void forceForfeit(UUID uuid) {
        if (!alivePlayers.contains(uuid)) return;
        // Everyone seated after the one leaving moves down one index, the shooter too.
        if (alivePlayers.indexOf(uuid) < turnIndex) turnIndex--;
        alivePlayers.remove(uuid);
        deadPlayers.add(uuid);
        broadcastMessage("§c" + Bukkit.getOfflinePlayer(uuid).getName() + " fled the table and died!");
        
        if (alivePlayers.size() == 1) { endGame(alivePlayers.get(0)); } 
        else {
            // Only a forfeit by the player whose turn it is reloads the gun and moves the turn, to
            // the player who has moved into its index; any other forfeit just refreshes the view.
            if (currentPlayerTurn != null && currentPlayerTurn.equals(uuid)) {
                // Example: [A,B,C] with B shooting (index 1). If B flees, the list becomes [A,C],
                // turnIndex drops to 0, and nextTurn moves it to 1, which is C.
                reloadGun(); turnIndex--; nextTurn();
            } else updateGUI();
        }
    }

    private void nextTurn() {
        if (alivePlayers.isEmpty()) return;
        state = GameState.PLAYING;
        // The modulo wraps the turn from the last alive player back to the first.
        turnIndex = (turnIndex + 1) % alivePlayers.size();
        currentPlayerTurn = alivePlayers.get(turnIndex);
        updateGUI();
    }

    private void endGame(UUID winnerUUID) {
        state = GameState.FINISHED;
        Player winner = Bukkit.getPlayer(winnerUUID);
        
        // Ley de Impuestos
        double totalPot = betAmount * allSeatedPlayers.size();
        double baseTax = plugin.getConfig().getDouble("taxes.russian-roulette", 5.0) / 100.0;
        // An offline winner gets the configured base rate; an online winner gets whatever rate
        // calculateTaxRate returns.
        double taxRate = (winner != null) ? plugin.calculateTaxRate(winner, baseTax) : baseTax;
        
        double taxAmount = totalPot * taxRate;
        double winAmount = totalPot - taxAmount;
        
        // The deposit goes through the offline player, so the winner is paid even if not online.
        plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(winnerUUID), winAmount);
        
        if (winner != null) {
            winner.sendMessage("§a[Casino] You survived! You won the pot: $" + winAmount + " §8(-" + (taxRate * 100) + "% Tax)");
            winner.playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        }
        
        broadcastMessage("§a" + Bukkit.getOfflinePlayer(winnerUUID).getName() + " is the last survivor and won $" + winAmount + "!");
        updateGUI();
        
        // The session stays visible in its FINISHED state for 80 ticks before the manager ends it.
        Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getRussianRouletteManager().endSession(tableId), 80L);
    }

    public void closeSession() {
        if (task != null) task.cancel();
        // In every state but FINISHED, each seated player's stake is returned. A finished game has
        // already paid its winner.
        if (state == GameState.WAITING || state == GameState.COUNTDOWN || state == GameState.PLAYING || state == GameState.PULLING_TRIGGER) {
            for (UUID uuid : allSeatedPlayers) {
                plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(uuid), betAmount);
            }
        }
    }

    private void broadcastMessage(String msg) {
        for (UUID uuid : allSeatedPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            // Seated players who are offline are skipped.
            if (p != null) p.sendMessage("[Casino] " + msg);
        }
    }

    private void broadcastSound(Sound sound, float volume, float pitch) {
        for (UUID uuid : allSeatedPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), sound, volume, pitch);
        }
    }

    public void updateGUI() {
        // This does nothing when no roulette GUI is registered with the plugin.
        if (plugin.getRussianRouletteGUI() != null) plugin.getRussianRouletteGUI().updateSharedGUI(this);
    }
}

/*
 * Keeps one Russian roulette session per frame block location, keyed by "RR_" plus the world name
 * and block coordinates. tryJoinTable reopens the shared GUI for players already seated, or sends
 * newcomers to bet selection. joinWithBet checks balance, the table's stake, state and the
 * six-seat limit before taking the fee and seating the player. endSession and cancelAllGames close
 * each seated player's table GUI and drop sessions from the map, and only cancelAllGames calls
 * closeSession first.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.RussianRouletteGUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class RussianRouletteManager {
    private final DorlaLio plugin;
    /**
     * Holds at most one session per table key; a session is created by the first joinWithBet that
     * passes the balance check.
     */
    private final Map<String, RussianRouletteSession> activeSessions = new HashMap<>();

    public RussianRouletteManager(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void tryJoinTable(Player p, Location frameLoc) {
        // Example: a frame in world "world" at 10, 64, -3 gives "RR_world_10_64_-3"; joinWithBet
        // builds the same string, so the two formats must match.
        String tid = "RR_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        RussianRouletteSession session = activeSessions.get(tid);

        if (session != null) {
            // Seating is open only in WAITING and COUNTDOWN; in any other state nobody, seated or
            // not, gets the GUI from here.
            if (session.getState() == RussianRouletteSession.GameState.WAITING || session.getState() == RussianRouletteSession.GameState.COUNTDOWN) {
                if (session.getAlivePlayers().contains(p.getUniqueId())) {
                    plugin.getRussianRouletteGUI().openSharedGUI(p, session);
                    return;
                }
                // The six-seat limit counts alive players only.
                if (session.getAlivePlayers().size() >= 6) {
                    p.sendMessage("§c[Casino] This table is full (Max 6 players).");
                    return;
                }
            } else {
                p.sendMessage("§c[Casino] This table is currently in a game. Please wait or find another table.");
                return;
            }
        }

        // Open Bet Selection GUI for new players joining
        plugin.getBetSelectionGUI().open(p, frameLoc, "RUSSIAN_ROULETTE");
    }

    public void joinWithBet(Player p, Location frameLoc, double betAmount) {
        String tid = "RR_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        RussianRouletteSession session = activeSessions.get(tid);

        // Balance is checked before any session is created, so a player short of money opens no
        // table.
        if (plugin.getEco().getBalance(p) < betAmount) {
            p.sendMessage("§c[Casino] You need at least $" + betAmount + " to play at this table!");
            return;
        }

        if (session == null) {
            // The first joiner sets the stake that every later joiner must match.
            session = new RussianRouletteSession(plugin, tid, betAmount);
            activeSessions.put(tid, session);
        } else {
            // Exact double comparison: a later joiner must pick the identical amount.
            if (session.getBetAmount() != betAmount) {
                p.sendMessage("§c[Casino] This table is currently playing for $" + session.getBetAmount() + ". Please select the matching bet amount.");
                return;
            }
        }

        if (session.getState() == RussianRouletteSession.GameState.WAITING || session.getState() == RussianRouletteSession.GameState.COUNTDOWN) {
            if (session.getAlivePlayers().contains(p.getUniqueId())) {
                p.sendMessage("§c[Casino] You are already seated at this table!");
                return;
            }
            if (session.getAlivePlayers().size() >= 6) {
                p.sendMessage("§c[Casino] This table is full!");
                return;
            }
            // The fee is taken only after every check passes, so a refused join costs nothing.
            plugin.getEco().withdrawPlayer(p, betAmount);
            p.sendMessage("§a[Casino] You paid the entry fee of $" + betAmount);
            session.addPlayer(p);
            plugin.getRussianRouletteGUI().openSharedGUI(p, session);
        } else {
            p.sendMessage("§c[Casino] Game already started. Please wait for the next round.");
        }
    }

    public void endSession(String tableId) {
        RussianRouletteSession session = activeSessions.get(tableId);
        if (session != null) {
            // Uses getAllSeatedPlayers rather than getAlivePlayers when closing table GUIs.
            for (UUID uuid : session.getAllSeatedPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.getOpenInventory().getTitle().equals(RussianRouletteGUI.TITLE)) {
                    p.closeInventory();
                }
            }
            // closeSession is not called here, only the map entry is removed.
            activeSessions.remove(tableId);
        }
    }

    public RussianRouletteSession getSessionByPlayer(Player p) {
        // Linear scan over all sessions; the first one that lists the player is returned.
        for (RussianRouletteSession session : activeSessions.values()) {
            if (session.getAllSeatedPlayers().contains(p.getUniqueId())) {
                return session;
            }
        }
        return null;
    }

    public void cancelAllGames() {
        for (RussianRouletteSession session : activeSessions.values()) {
            // closeSession runs for each session before its players' table GUIs are closed.
            session.closeSession();
            for (UUID uuid : session.getAllSeatedPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.getOpenInventory().getTitle().equals(RussianRouletteGUI.TITLE)) {
                    p.closeInventory();
                }
            }
        }
        // The map is cleared once, after the loop, not during iteration.
        activeSessions.clear();
    }
}

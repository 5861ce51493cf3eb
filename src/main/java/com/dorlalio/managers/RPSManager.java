/*
 * Keeps one rock paper scissors session per item-frame block, keyed by world name and block
 * coordinates. The first player at a free frame creates the session and becomes master. The next
 * player becomes challenger while the session waits, and either seated player can reopen the
 * shared GUI. Ending a table closes its session and shuts the RPS screen for both seats before the
 * entry is dropped.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.RPSGUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class RPSManager {
    private final DorlaLio plugin;
    private final Map<String, RPSSession> activeSessions = new HashMap<>();

    public RPSManager(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void tryJoinTable(Player p, Location frameLoc) {
        String tableId = "RPS_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        RPSSession session = activeSessions.get(tableId);
        
        if (session != null) {
            // Seated players always get the screen back, whatever the session's state.
            if (p.getUniqueId().equals(session.getMasterUUID()) || p.getUniqueId().equals(session.getChallengerUUID())) {
                plugin.getRPSGUI().openSharedGUI(p, session);
            } else if (session.getChallengerUUID() == null && session.getState() == RPSSession.GameState.WAITING_FOR_PLAYER) {
                session.setChallenger(p);
                plugin.getRPSGUI().openSharedGUI(p, session);
            } else {
                p.sendMessage("§c[Casino] This Rock Paper Scissors table is currently occupied. Please wait.");
            }
        } else {
            // The first player at this frame creates the session and becomes its master.
            session = new RPSSession(plugin, tableId);
            activeSessions.put(tableId, session);
            session.setMaster(p);
            plugin.getRPSGUI().openSharedGUI(p, session);
        }
    }

    public RPSSession getSessionByPlayer(Player p) {
        for (RPSSession session : activeSessions.values()) {
            if (p.getUniqueId().equals(session.getMasterUUID()) || p.getUniqueId().equals(session.getChallengerUUID())) {
                return session;
            }
        }
        return null;
    }

    public void endSession(String tableId) {
        RPSSession session = activeSessions.get(tableId);
        if (session != null) {
            session.closeSession();
            // Null seats are skipped, and only screens showing the RPS title are closed.
            for (UUID uuid : new UUID[]{session.getMasterUUID(), session.getChallengerUUID()}) {
                if (uuid != null) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.getOpenInventory().getTitle().equals(RPSGUI.TITLE)) {
                        p.closeInventory();
                    }
                }
            }
            activeSessions.remove(tableId);
        }
    }

    public void cancelAllGames() {
        for (RPSSession session : activeSessions.values()) {
            session.closeSession();
            for (UUID uuid : new UUID[]{session.getMasterUUID(), session.getChallengerUUID()}) {
                if (uuid != null) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.getOpenInventory().getTitle().equals(RPSGUI.TITLE)) {
                        p.closeInventory();
                    }
                }
            }
        }
        // Cleared after the loop, so no entry is removed while values() is being iterated.
        activeSessions.clear();
    }
}

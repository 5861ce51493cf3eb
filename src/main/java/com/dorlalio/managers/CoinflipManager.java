/*
 * Keeps one coinflip session per item-frame block and seats two people in it. The first to click a
 * free frame becomes master of a new session, and the next other player to click while it waits
 * becomes the challenger. Either participant reopens the shared view by clicking again, and anyone
 * else is turned away. endSession and cancelAllGames close sessions, shut open table views and
 * remove them.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.CoinflipGUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class CoinflipManager {

    private final DorlaLio plugin;
    private final Map<String, CoinflipSession> activeSessions = new HashMap<>();

    public CoinflipManager(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void tryJoinTable(Player p, Location frameLoc) {
        // Same block-based id as blackjack tables but prefixed CF_, keeping it distinct from BJ_
        // ids.
        String tableId = "CF_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        CoinflipSession session = activeSessions.get(tableId);

        if (session != null) {
            // If the player is already the Master or the Challenger, reopen the shared table GUI
            if (p.getUniqueId().equals(session.getMasterUUID()) || p.getUniqueId().equals(session.getChallengerUUID())) {
                plugin.getCoinflipGUI().openSharedGUI(p, session);
                return;
            }

            // Player clicking an open coinflip table
            if (session.getChallengerUUID() == null && session.getState() == CoinflipSession.GameState.WAITING_FOR_PLAYER) {
                session.setChallenger(p);
                plugin.getCoinflipGUI().openSharedGUI(p, session);
                return;
            }

            p.sendMessage("§c[Casino] This coinflip table is currently occupied. Please wait.");
            return;
        }

        // Create a brand new session
        session = new CoinflipSession(plugin, tableId);
        activeSessions.put(tableId, session);
        session.setMaster(p);
        plugin.getCoinflipGUI().openSharedGUI(p, session);
    }

    /**
     * Matches master or challenger; the first match is returned, null when the player sits at no
     * table.
     */
    public CoinflipSession getSessionByPlayer(Player p) {
        for (CoinflipSession session : activeSessions.values()) {
            if (p.getUniqueId().equals(session.getMasterUUID()) || p.getUniqueId().equals(session.getChallengerUUID())) {
                return session;
            }
        }
        return null;
    }

    public void endSession(String tableId) {
        CoinflipSession session = activeSessions.get(tableId);
        if (session != null) {
            session.closeSession();
            // The challenger is null when nobody joined; null ids are skipped below.
            UUID[] participants = {session.getMasterUUID(), session.getChallengerUUID()};
            for (UUID uuid : participants) {
                if (uuid != null) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.getOpenInventory().getTitle().equals(CoinflipGUI.TITLE)) {
                        p.closeInventory();
                    }
                }
            }
            activeSessions.remove(tableId);
        }
    }

    public void cancelAllGames() {
        for (CoinflipSession session : activeSessions.values()) {
            session.closeSession();
            UUID[] participants = {session.getMasterUUID(), session.getChallengerUUID()};
            for (UUID uuid : participants) {
                if (uuid != null) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.getOpenInventory().getTitle().equals(CoinflipGUI.TITLE)) {
                        p.closeInventory();
                    }
                }
            }
        }
        activeSessions.clear();
    }
}

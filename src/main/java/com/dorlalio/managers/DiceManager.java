/*
 * Keeps one dice session per item-frame block and routes players into it. A table id built from
 * the world name and block coordinates keys activeSessions, so clicks on the same frame block
 * reach the same session. tryJoinTable sends players to the bet-size chooser, and joinWithBet
 * creates the session on first use and opens its shared GUI. endSession and cancelAllGames close
 * sessions, which refunds open bets, before dropping them.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class DiceManager {
    private final DorlaLio plugin;
    /**
     * Keyed by table id; joinWithBet adds entries, and endSession or cancelAllGames remove them.
     */
    private final Map<String, DiceSession> activeSessions = new HashMap<>();

    public DiceManager(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void tryJoinTable(Player p, Location frameLoc) {
        // Example: a frame at 10, 64, -3 in world "world" gives DICE_world_10_64_-3; joinWithBet
        // builds the same id.
        String tableId = "DICE_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        DiceSession session = activeSessions.get(tableId);
        
        if (session != null) {
            // An existing table turns newcomers away while rolling or when five players are
            // seated; a player already seated may reopen it even when full.
            if (session.getState() == DiceSession.GameState.ROLLING) {
                p.sendMessage("§c[Casino] The dice are currently rolling! Please wait for the next round.");
                return;
            }
            if (session.getActivePlayers().size() >= 5 && !session.getActivePlayers().contains(p.getUniqueId())) {
                p.sendMessage("§c[Casino] This table is full! (Max 5 players).");
                return;
            }
            // Open the shared GUI by forcing them to select a bet chip size first via BetSelectionGUI
            plugin.getBetSelectionGUI().open(p, frameLoc, "DICE");
        } else {
            // No session yet; it is created once a bet chip size is chosen
            plugin.getBetSelectionGUI().open(p, frameLoc, "DICE");
        }
    }

    public void joinWithBet(Player p, Location frameLoc, double chipAmount) {
        String tableId = "DICE_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        DiceSession session = activeSessions.get(tableId);
        if (session == null) {
            String saloonId = null;
            // Scans the world's item frames for one on the same block, and the first match ends
            // the loop. If that frame's item carries the saloon owner tag, the tag becomes the
            // session's saloonId; otherwise saloonId stays null.
            for (org.bukkit.entity.ItemFrame frame : frameLoc.getWorld().getEntitiesByClass(org.bukkit.entity.ItemFrame.class)) {
                if (frame.getLocation().getBlock().equals(frameLoc.getBlock())) {
                    org.bukkit.inventory.ItemStack item = frame.getItem();
                    if (item != null && item.hasItemMeta() && plugin.getCasinoGUI() != null) {
                        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().saloonOwnerKey, org.bukkit.persistence.PersistentDataType.STRING)) {
                            saloonId = item.getItemMeta().getPersistentDataContainer().get(plugin.getCasinoGUI().saloonOwnerKey, org.bukkit.persistence.PersistentDataType.STRING);
                        }
                    }
                    break;
                }
            }
            session = new DiceSession(plugin, tableId, saloonId);
            activeSessions.put(tableId, session);
        }
        if (session.getState() == DiceSession.GameState.ROLLING) {
            p.sendMessage("§c[Casino] Game already started. Please wait for the next round.");
            return;
        }
        
        if (session.getActivePlayers().contains(p.getUniqueId())) {
            p.sendMessage("§c[Casino] You are already seated at this table!");
            return;
        }
        
        if (session.getActivePlayers().size() >= 5 && !session.getActivePlayers().contains(p.getUniqueId())) {
            p.sendMessage("§c[Casino] This table is full! (Max 5 players).");
            return;
        }
        
        // The player is not added to activePlayers here; openSharedGUI receives the session and
        // the chosen chip amount.
        plugin.getDiceGUI().openSharedGUI(p, session, chipAmount);
    }

    public void endSession(String tableId) {
        // Unknown ids are ignored. closeSession refunds open bets and closes the players' dice
        // screens before the table is forgotten.
        DiceSession session = activeSessions.get(tableId);
        if (session != null) {
            session.closeSession();
            activeSessions.remove(tableId);
        }
    }

    public DiceSession getSessionByPlayer(Player p) {
        // Linear scan; the first session found in HashMap order that seats the player is returned.
        for (DiceSession session : activeSessions.values()) {
            if (session.getActivePlayers().contains(p.getUniqueId())) {
                return session;
            }
        }
        return null;
    }

    public void cancelAllGames() {
        // The map is cleared after the loop instead of calling endSession per table, since
        // removing entries while iterating values() would throw ConcurrentModificationException.
        for (DiceSession session : activeSessions.values()) {
            session.closeSession();
        }
        activeSessions.clear();
    }
}

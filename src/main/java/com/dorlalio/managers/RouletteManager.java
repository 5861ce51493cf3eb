/*
 * Keeps one RouletteSession per roulette item-frame block, keyed by a string built from the world
 * name and block coordinates. tryJoinTable only opens bet selection. joinWithBet receives the
 * chosen chip, creates the session on first use, turns away players who are already seated or who
 * arrive while the wheel spins, records the chip and opens the shared table GUI. endSession and
 * cancelAllGames close sessions before dropping them from the map.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class RouletteManager {

    private final DorlaLio plugin;
    /**
     * Keyed by table id; holds at most one session per frame block.
     */
    private final Map<String, RouletteSession> activeSessions = new HashMap<>();

    public RouletteManager(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void tryJoinTable(Player p, Location frameLoc) {
        // A frame in world "world" at block 10, 64, -3 gives "ROULETTE_world_10_64_-3". Both
        // branches open the same bet screen, and only a spinning wheel stops it.
        String tableId = "ROULETTE_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        RouletteSession session = activeSessions.get(tableId);

        if (session != null) {
            if (session.getState() == RouletteSession.GameState.SPINNING) {
                p.sendMessage("§c[Casino] The wheel is currently spinning! Please wait for the next round.");
                return;
            }
            plugin.getBetSelectionGUI().open(p, frameLoc, "ROULETTE");
        } else {
            plugin.getBetSelectionGUI().open(p, frameLoc, "ROULETTE");
        }
    }

    public void joinWithBet(Player p, Location frameLoc, double chipAmount) {
        String tableId = "ROULETTE_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        RouletteSession session = activeSessions.get(tableId);
        
        if (session == null) {
            String saloonId = null;
            // Scans the world's item frames for the one in this block. The first match ends the
            // loop whether or not its item carries the saloon-owner tag, and saloonId stays null
            // without the tag.
            for (ItemFrame frame : frameLoc.getWorld().getEntitiesByClass(ItemFrame.class)) {
                if (frame.getLocation().getBlock().equals(frameLoc.getBlock())) {
                    ItemStack item = frame.getItem();
                    if (item != null && item.hasItemMeta() && plugin.getCasinoGUI() != null && item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING)) {
                        saloonId = item.getItemMeta().getPersistentDataContainer().get(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING);
                    }
                    break;
                }
            }
            session = new RouletteSession(plugin, tableId, saloonId);
            activeSessions.put(tableId, session);
        }
        
        if (session.getState() == RouletteSession.GameState.SPINNING) {
            p.sendMessage("§c[Casino] Game already started. Please wait for the next round.");
            return;
        }
        
        // Prevents the same player from taking a second seat at one table.
        if (session.getActivePlayers().contains(p.getUniqueId())) {
            p.sendMessage("§c[Casino] You are already seated at this table!");
            return;
        }
        
        // The chip is recorded before the GUI opens, so the listener has it ready for the player's
        // clicks.
        plugin.getRouletteListener().setPlayerChip(p, chipAmount);
        plugin.getRouletteGUI().openSharedGUI(p, session, chipAmount);
    }

    public void endSession(String tableId) {
        RouletteSession session = activeSessions.get(tableId);
        if (session != null) {
            session.closeSession();
            activeSessions.remove(tableId);
        }
    }

    /**
     * Linear scan over all tables; if a player were in several, the first session found is
     * returned.
     */
    public RouletteSession getSessionByPlayer(Player p) {
        for (RouletteSession session : activeSessions.values()) {
            if (session.getActivePlayers().contains(p.getUniqueId())) return session;
        }
        return null;
    }

    public RouletteSession getSession(String tableId) {
        return activeSessions.get(tableId);
    }

    /**
     * Each session returns its money before the map is cleared; clearing after the loop avoids
     * changing the map while iterating.
     */
    public void cancelAllGames() {
        for (RouletteSession session : activeSessions.values()) {
            session.closeSession();
        }
        activeSessions.clear();
    }
}

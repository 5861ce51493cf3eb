/*
 * Connects the shared blackjack table menu to the player's blackjack session. Clicks on three
 * button slots become hit, stand or surrender, and a click from a player without a session closes
 * the menu. On close, the game state decides: during dealing and play, or late in the countdown,
 * the menu is reopened a few ticks later, while in WAITING or earlier in the countdown it counts
 * as leaving the table. Quitting during PLAYER_TURN ends the quitter's turn if it was theirs.
 */
package com.dorlalio.listeners;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.BlackjackGUI;
import com.dorlalio.managers.BlackjackSession;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BlackjackListener implements Listener {
    private final DorlaLio plugin;

    public BlackjackListener(DorlaLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (e.getView().getTitle().equals(BlackjackGUI.TITLE)) {
            // Every click in the table menu is cancelled, so cards and buttons cannot be taken.
            e.setCancelled(true);
            if (e.getCurrentItem() == null) return;
            
            Player p = (Player) e.getWhoClicked();
            BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(p);
            if (session == null) {
                p.closeInventory();
                return;
            }
            
            // Both the raw slot and the item type must match, so a slot holding some other item
            // does nothing.
            if (e.getRawSlot() == 47 && e.getCurrentItem().getType() == Material.LIME_DYE) {
                session.hit(p);
            } else if (e.getRawSlot() == 48 && e.getCurrentItem().getType() == Material.RED_DYE) {
                session.stand(p);
            } else if (e.getRawSlot() == 49 && e.getCurrentItem().getType() == Material.WHITE_BANNER) {
                session.surrender(p);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (e.getView().getTitle().equals(BlackjackGUI.TITLE)) {
            Player p = (Player) e.getPlayer();
            BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(p);
            if (session != null) {
                if (session.getState() == BlackjackSession.GameState.DEALING || 
                    session.getState() == BlackjackSession.GameState.PLAYER_TURN || 
                    session.getState() == BlackjackSession.GameState.DEALER_TURN) {
                    
                    // If it was their turn, force a stand/bust immediately
                    if (session.getCurrentPlayerTurn() != null && session.getCurrentPlayerTurn().equals(p.getUniqueId())) {
                        session.forceStandOrBust(p.getUniqueId());
                    }
                    
                    // Reopen shared UI if they close it mid-game
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (plugin.getBlackjackManager().getSessionByPlayer(p) != null && !p.getOpenInventory().getTitle().equals(BlackjackGUI.TITLE)) {
                            plugin.getBlackjackGUI().openSharedGUI(p, session);
                        }
                    }, 5L);
                } else if (session.getState() == BlackjackSession.GameState.COUNTDOWN && session.getCountdown() <= 4) {
                    // Too late in the countdown to leave -> reopen the table
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (plugin.getBlackjackManager().getSessionByPlayer(p) != null && !p.getOpenInventory().getTitle().equals(BlackjackGUI.TITLE)) {
                            plugin.getBlackjackGUI().openSharedGUI(p, session);
                        }
                    }, 5L);
                } else if (session.getState() == BlackjackSession.GameState.WAITING || 
                           session.getState() == BlackjackSession.GameState.COUNTDOWN) {
                    // Leaving while waiting or early in the countdown
                    session.removePlayer(p);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        BlackjackSession session = plugin.getBlackjackManager().getSessionByPlayer(p);
        // Only PLAYER_TURN is handled here, and only when the quitting player holds the turn;
        // other states leave the session untouched by this handler.
        if (session != null && session.getState() == BlackjackSession.GameState.PLAYER_TURN) {
            if (p.getUniqueId().equals(session.getCurrentPlayerTurn())) {
                session.forceStandOrBust(p.getUniqueId());
            }
        }
    }
}

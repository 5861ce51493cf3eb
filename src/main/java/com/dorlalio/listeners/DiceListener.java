/*
 * Routes clicks and closes on the shared dice table menu to the player's dice session. Raw slots
 * 28 to 30 and 32 to 34 bet on faces one to six, each click placing one chip of the player's
 * current chip size; other slots do nothing. Closing the menu in WAITING or FINISHED leaves the
 * session, and in any other state reopens the table five ticks later with the same chip size.
 */
package com.dorlalio.listeners;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.DiceGUI;
import com.dorlalio.managers.DiceSession;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class DiceListener implements Listener {
    private final DorlaLio plugin;

    public DiceListener(DorlaLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals(DiceGUI.TITLE)) return;
        // All clicks in the table menu are cancelled, including ones on empty slots that return
        // next.
        e.setCancelled(true);
        
        if (e.getCurrentItem() == null) return;
        Player p = (Player) e.getWhoClicked();
        
        DiceSession session = plugin.getDiceManager().getSessionByPlayer(p);
        if (session == null) { p.closeInventory(); return; }
        
        int slot = e.getRawSlot();
        String betType = null;
        
        // Slot 31 is skipped, so faces one to three sit left of the middle and four to six to its
        // right.
        if (slot == 28) betType = "1";
        else if (slot == 29) betType = "2";
        else if (slot == 30) betType = "3";
        else if (slot == 32) betType = "4";
        else if (slot == 33) betType = "5";
        else if (slot == 34) betType = "6";
        
        if (betType != null) {
            double amount = session.getPlayerChipSize(p.getUniqueId());
            session.placeBet(p, betType, amount);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(DiceGUI.TITLE)) return;
        Player p = (Player) e.getPlayer();
        
        DiceSession session = plugin.getDiceManager().getSessionByPlayer(p);
        if (session == null) return;
        
        if (session.getState() == DiceSession.GameState.WAITING || session.getState() == DiceSession.GameState.FINISHED) {
            session.removePlayer(p);
        } else {
            // The task re-checks membership because the player may have been removed during the
            // 5-tick delay.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (plugin.getDiceManager().getSessionByPlayer(p) != null) {
                    plugin.getDiceGUI().openSharedGUI(p, session, session.getPlayerChipSize(p.getUniqueId()));
                }
            }, 5L);
        }
    }
}

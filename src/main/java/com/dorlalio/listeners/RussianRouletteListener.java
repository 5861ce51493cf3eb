/*
 * Connects the shared Russian roulette GUI to the player's session: a click on the trigger button
 * pulls the trigger, and closing the GUI or quitting is handled according to the session state.
 * During play and in the last seconds of the countdown, closing the GUI reopens it after 5 ticks,
 * while earlier on it removes the player. Quitting mid-game forfeits the player, and quitting
 * before the game starts removes them.
 */
package com.dorlalio.listeners;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.RussianRouletteGUI;
import com.dorlalio.managers.RussianRouletteSession;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class RussianRouletteListener implements Listener {

    private final DorlaLio plugin;

    public RussianRouletteListener(DorlaLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals(RussianRouletteGUI.TITLE)) return;
        // Every click in the titled view is cancelled, so the GUI items cannot be moved.
        e.setCancelled(true);

        if (e.getCurrentItem() == null) return;
        Player p = (Player) e.getWhoClicked();

        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(p);
        if (session == null) {
            p.closeInventory();
            return;
        }

        // The trigger only fires from raw slot 40 while that slot holds RED_DYE; any other click
        // does nothing beyond the cancel.
        if (e.getRawSlot() == 40 && e.getCurrentItem().getType() == Material.RED_DYE) {
            session.pullTrigger(p);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(RussianRouletteGUI.TITLE)) return;
        Player p = (Player) e.getPlayer();

        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(p);
        if (session != null) {
            // The cut-off is a countdown of 4: at 5 or more the player can still leave and is
            // removed, and at 4 or below the GUI is reopened instead.
            if (session.getState() == RussianRouletteSession.GameState.WAITING ||
                (session.getState() == RussianRouletteSession.GameState.COUNTDOWN && session.getCountdown() > 4)) {
                session.removePlayer(p);
            } else if ((session.getState() == RussianRouletteSession.GameState.PLAYING || session.getState() == RussianRouletteSession.GameState.PULLING_TRIGGER)
                       && session.getAlivePlayers().contains(p.getUniqueId())) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Membership is checked again when the delayed task runs, so a player who left
                    // the session during the 5-tick wait is not reopened.
                    if (plugin.getRussianRouletteManager().getSessionByPlayer(p) != null) {
                        plugin.getRussianRouletteGUI().openSharedGUI(p, session);
                    }
                }, 5L);
            } else if (session.getState() == RussianRouletteSession.GameState.COUNTDOWN && session.getCountdown() <= 4) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (plugin.getRussianRouletteManager().getSessionByPlayer(p) != null) {
                        plugin.getRussianRouletteGUI().openSharedGUI(p, session);
                    }
                }, 5L);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        RussianRouletteSession session = plugin.getRussianRouletteManager().getSessionByPlayer(p);
        if (session != null) {
            // A quit during play goes through forceForfeit by UUID, and a quit while waiting or
            // counting down only removes the player; any other state leaves the session untouched.
            if (session.getState() == RussianRouletteSession.GameState.PLAYING || session.getState() == RussianRouletteSession.GameState.PULLING_TRIGGER) {
                session.forceForfeit(p.getUniqueId());
            } else if (session.getState() == RussianRouletteSession.GameState.WAITING || session.getState() == RussianRouletteSession.GameState.COUNTDOWN) {
                session.removePlayer(p);
            }
        }
    }
}

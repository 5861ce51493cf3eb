/*
 * Routes clicks in the slot machine GUI to SlotsGUI, which adjusts the bet, spins and reports
 * whether a player's spin is still running. Closing the GUI mid-spin reopens the same inventory
 * one tick later, so the player keeps watching until the spin ends.
 */
package com.dorlalio.listeners;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.SlotsGUI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class SlotsListener implements Listener {

    private final DorlaLio plugin;

    public SlotsListener(DorlaLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals(SlotsGUI.TITLE)) return;
        // Every click in the titled view is cancelled so the GUI items stay in place.
        e.setCancelled(true);

        if (e.getCurrentItem() == null) return;
        Player p = (Player) e.getWhoClicked();

        // A button works only when both its raw slot and its expected material match, and each
        // action receives the open inventory so SlotsGUI can redraw it.
        if (e.getRawSlot() == 29 && e.getCurrentItem().getType() == Material.RED_DYE) {
            plugin.getSlotsGUI().decreaseBet(p, e.getInventory());
        } else if (e.getRawSlot() == 33 && e.getCurrentItem().getType() == Material.LIME_DYE) {
            plugin.getSlotsGUI().increaseBet(p, e.getInventory());
        } else if (e.getRawSlot() == 31 && e.getCurrentItem().getType() == Material.LEVER) {
            plugin.getSlotsGUI().handleSpin(p, e.getInventory());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(SlotsGUI.TITLE)) return;
        Player p = (Player) e.getPlayer();

        // Once the spin has ended, closing is final and nothing is reopened.
        if (plugin.getSlotsGUI().isSpinning(p)) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (p.isOnline()) p.openInventory(e.getInventory());
            }, 1L);
        }
    }
}

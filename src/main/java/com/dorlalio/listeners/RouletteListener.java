/*
 * Remembers a chip value for each player and turns clicks in the roulette GUI into bets of that
 * size on the player's current session. Closing the GUI either forces it open again or takes the
 * player out of the session, depending on the session state and on whether the player has bets.
 */
package com.dorlalio.listeners;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.RouletteGUI;
import com.dorlalio.managers.RouletteSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class RouletteListener implements Listener {

    private final DorlaLio plugin;
    /**
     * Chip value per player UUID; an entry is kept until setPlayerChip overwrites it.
     */
    private final Map<UUID, Double> playerChips = new HashMap<>();

    public RouletteListener(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void setPlayerChip(Player p, double amount) {
        playerChips.put(p.getUniqueId(), amount);
    }

    public double getPlayerChip(Player p) {
        // A player with no stored chip bets 10.0 per click.
        return playerChips.getOrDefault(p.getUniqueId(), 10.0);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals(RouletteGUI.TITLE)) return;
        // The GUI is identified only by its title, and every click inside that view is cancelled
        // so no item can be taken out.
        e.setCancelled(true);

        if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;
        Player p = (Player) e.getWhoClicked();

        RouletteSession session = plugin.getRouletteManager().getSessionByPlayer(p);
        if (session == null) {
            p.closeInventory();
            return;
        }

        // Raw slots 9 to 44 map to numbers 1 to 36 (slot 9 gives 1, slot 44 gives 36); slots 45 to
        // 52 are zero and the outside bets, and any other slot places nothing.
        int slot = e.getRawSlot();
        double chip = getPlayerChip(p);

        if (slot >= 9 && slot <= 44) {
            int number = slot - 8;
            session.placeBet(p, String.valueOf(number), chip);
        } else if (slot == 45) {
            session.placeBet(p, "0", chip);
        } else if (slot == 46) {
            session.placeBet(p, "Red", chip);
        } else if (slot == 47) {
            session.placeBet(p, "Black", chip);
        } else if (slot == 48) {
            session.placeBet(p, "Even", chip);
        } else if (slot == 49) {
            session.placeBet(p, "Odd", chip);
        } else if (slot == 50) {
            session.placeBet(p, "1st 12", chip);
        } else if (slot == 51) {
            session.placeBet(p, "2nd 12", chip);
        } else if (slot == 52) {
            session.placeBet(p, "3rd 12", chip);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(RouletteGUI.TITLE)) return;
        Player p = (Player) e.getPlayer();

        RouletteSession session = plugin.getRouletteManager().getSessionByPlayer(p);
        if (session != null) {
            // While the wheel is spinning, the round is finished, or the player has bets down, the
            // same inventory is reopened one tick later so the player cannot leave; otherwise
            // closing removes the player from the session.
            if (session.getState() == RouletteSession.GameState.SPINNING || session.getState() == RouletteSession.GameState.FINISHED || session.hasBets(p)) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (p.isOnline()) p.openInventory(e.getInventory()); // Force reopen
                }, 1L);
            } else {
                session.removePlayer(p);
            }
        }
    }
}

/*
 * Turns a click on the bet-selection menu into joining a table game. The clicked item carries its
 * bet amount, table location and game type as persistent data under plugin-namespaced keys. The
 * location string of world name and three coordinates is rebuilt into a Location, and the type
 * picks which manager's joinWithBet receives player, location and bet, with blackjack as the
 * fallback.
 */
package com.dorlalio.listeners;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.BetSelectionGUI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BetSelectionListener implements Listener {
    private final DorlaLio plugin;

    public BetSelectionListener(DorlaLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Menus are matched by exact title, the one the bet menu is built with.
        if (e.getView().getTitle().equals(BetSelectionGUI.TITLE)) {
            // Every click in this menu is cancelled so no item can be taken, even clicks that then
            // return early.
            e.setCancelled(true);
            if (e.getCurrentItem() == null || e.getCurrentItem().getItemMeta() == null) return;
            
            PersistentDataContainer pdc = e.getCurrentItem().getItemMeta().getPersistentDataContainer();
            // The keys must match the plugin namespace and names written onto the items, or has()
            // finds nothing and the click does nothing.
            NamespacedKey betKey = new NamespacedKey(plugin, "bj_bet");
            NamespacedKey locKey = new NamespacedKey(plugin, "bj_loc");
            NamespacedKey typeKey = new NamespacedKey(plugin, "bj_type");
            
            if (pdc.has(betKey, PersistentDataType.DOUBLE) && pdc.has(locKey, PersistentDataType.STRING)) {
                double bet = pdc.get(betKey, PersistentDataType.DOUBLE);
                String locStr = pdc.get(locKey, PersistentDataType.STRING);
                // Items without a type entry, and any type not matched below, go to blackjack.
                String gameType = pdc.has(typeKey, PersistentDataType.STRING) ? pdc.get(typeKey, PersistentDataType.STRING) : "BLACKJACK";
                
                String[] parts = locStr.split(",");
                // The string is split on commas into world name and integer x, y, z, so
                // "world,10,64,-3" gives x 10, y 64, z -3; any other number of parts is ignored,
                // and a non-integer coordinate makes parseInt throw NumberFormatException.
                if (parts.length == 4) {
                    Location loc = new Location(Bukkit.getWorld(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                    Player p = (Player) e.getWhoClicked();
                    
                    if (gameType.equals("ROULETTE")) {
                        plugin.getRouletteManager().joinWithBet(p, loc, bet);
                    } else if (gameType.equals("RUSSIAN_ROULETTE")) {
                        plugin.getRussianRouletteManager().joinWithBet(p, loc, bet);
                    } else if (gameType.equals("DICE")) {
                        plugin.getDiceManager().joinWithBet(p, loc, bet);
                    } else {
                        plugin.getBlackjackManager().joinWithBet(p, loc, bet);
                    }
                }
            }
        }
    }
}

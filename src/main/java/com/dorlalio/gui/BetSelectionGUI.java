/*
 * Builds a 27-slot chest menu of bet chips for one game at one table. It fills every slot with
 * black glass, reads the bet amounts from config and places up to nine chips in the middle row.
 * Each chip stores its bet, the table location and the game type in persistent data, so a click
 * handler can read them back.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BetSelectionGUI {
    private final DorlaLio plugin;
    public static final String TITLE = "§8§lSelect Your Bet";

    public BetSelectionGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void open(Player p, Location tableLoc, String gameType) {
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);

        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        if (gm != null) {
            gm.setDisplayName(" ");
            glass.setItemMeta(gm);
        }
        for (int i = 0; i < 27; i++) inv.setItem(i, glass);

        // Get bets from config
        List<Integer> bets = plugin.getConfig().getIntegerList("bets." + gameType.toLowerCase().replace("_", "-"));
        // The config key comes from gameType lowercased with underscores turned into hyphens, e.g.
        // "BLACKJACK_TABLE" becomes "bets.blackjack-table". An empty list falls back to
        // "bets.default", then to the nine built-in amounts.
        if (bets == null || bets.isEmpty()) {
            bets = plugin.getConfig().getIntegerList("bets.default");
        }
        // Default fallback if still empty
        if (bets == null || bets.isEmpty()) {
            bets = Arrays.asList(10, 50, 100, 500, 1000, 2500, 5000, 10000, 50000);
        }

        // Chip material i pairs with bet i. The array has nine entries, matching the nine-chip cap
        // below.
        Material[] mats = {
            Material.COAL, Material.IRON_NUGGET, Material.IRON_INGOT,
            Material.GOLD_NUGGET, Material.GOLD_INGOT, Material.EMERALD,
            Material.DIAMOND, Material.GOLD_NUGGET, Material.NETHER_STAR
        };

        // Only the first nine bets are used, placed in slots 9 to 17. Any further config entries
        // are ignored.
        for (int i = 0; i < Math.min(bets.size(), 9); i++) {
            inv.setItem(9 + i, createChip(mats[i], "§f§l$" + bets.get(i) + " Chip", bets.get(i), tableLoc, gameType));
        }

        p.openInventory(inv);
    }

    private ItemStack createChip(Material mat, String name, int amount, Location loc, String gameType) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(
                    "§7Bet amount: §6$" + amount,
                    "",
                    "§eClick to sit at the table!"
            ));
            
            // Keys live in the plugin's namespace; the bet is stored as a double even though the
            // amount is an int.
            org.bukkit.persistence.PersistentDataContainer pdc = meta.getPersistentDataContainer();
            org.bukkit.NamespacedKey betKey = new org.bukkit.NamespacedKey(plugin, "bj_bet");
            org.bukkit.NamespacedKey locKey = new org.bukkit.NamespacedKey(plugin, "bj_loc");
            org.bukkit.NamespacedKey typeKey = new org.bukkit.NamespacedKey(plugin, "bj_type");
            
            pdc.set(betKey, org.bukkit.persistence.PersistentDataType.DOUBLE, (double) amount);
            // Encoded as "world,x,y,z" from block coordinates, e.g. world "world" at 10, 64, -5
            // gives "world,10,64,-5". loc must have a world.
            String locStr = loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
            pdc.set(locKey, org.bukkit.persistence.PersistentDataType.STRING, locStr);
            pdc.set(typeKey, org.bukkit.persistence.PersistentDataType.STRING, gameType);
            item.setItemMeta(meta);
        }
        return item;
    }
}

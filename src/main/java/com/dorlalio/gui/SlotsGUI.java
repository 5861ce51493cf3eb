/*
 * Runs a per-player slot machine in a 45-slot chest menu, paid through the plugin's economy. open
 * seeds a bet (50 by default) and draws the menu. increaseBet and decreaseBet step that bet while
 * no spin runs. handleSpin withdraws the bet and starts a repeating task that shuffles the three
 * reel slots twenty times before finishSpin settles the result. Two UUID-keyed maps are shared by
 * every method: playerBets keeps each player's chosen bet, and spinning locks bet changes and new
 * spins until a spin ends, is refunded because the menu closed, or is refunded by cancelAllSpins.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SlotsGUI {
    private final DorlaLio plugin;
    public static final String TITLE = "§8§lOne-Armed Bandit (Slots)";
    
    /**
     * Entries are added but never removed here, so a player's chosen bet survives closing and
     * reopening the menu for as long as this object lives.
     */
    private final Map<UUID, Double> playerBets = new HashMap<>();
    /**
     * Set true between the withdrawal in handleSpin and either finishSpin or a refund; every
     * bet-changing and spinning entry point reads it first.
     */
    private final Map<UUID, Boolean> spinning = new HashMap<>();
    
    // Items to spin
    private final Material[] symbols = {
        Material.COAL, // Low value
        Material.IRON_INGOT, // Medium-Low
        Material.GOLD_INGOT, // Medium
        Material.EMERALD, // High
        Material.DIAMOND
    };
    
    // Payout multipliers, one per symbol
    private final double[] multipliers = { 2.0, 4.0, 10.0, 25.0, 50.0 };

    public SlotsGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void open(Player p, Location loc) {
        // An existing bet is kept; only a player seen for the first time gets the default of 50.
        if (!playerBets.containsKey(p.getUniqueId())) playerBets.put(p.getUniqueId(), 50.0);
        spinning.put(p.getUniqueId(), false);
        
        // Listeners recognise this menu by its title, and the spin task detects a closed menu the
        // same way, so the title must stay equal to TITLE.
        Inventory inv = Bukkit.createInventory(null, 45, TITLE);
        render(inv, p);
        p.openInventory(inv);
    }
    
    private void render(Inventory inv, Player p) {
        ItemStack glass = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot gets a black pane first, so the later calls only overwrite the reels (12 to
        // 14), their borders (11 and 15) and the three buttons (29, 31, 33).
        for (int i = 0; i < 45; i++) inv.setItem(i, glass);
        
        double bet = playerBets.getOrDefault(p.getUniqueId(), 50.0);
        
        // Slot symbols columns
        ItemStack whiteGlass = createItem(Material.WHITE_STAINED_GLASS_PANE, " ");
        inv.setItem(11, whiteGlass); inv.setItem(15, whiteGlass); // Borders

        ItemStack qMark = createItem(Material.PAPER, "§8§l?", "§7Pull the lever!");
        inv.setItem(12, qMark);
        inv.setItem(13, qMark);
        inv.setItem(14, qMark);
        
        inv.setItem(29, createItem(Material.RED_DYE, "§c§l- Decrease Bet", "§7Click to lower your bet."));
        // The bet is concatenated as a raw double, so the lore reads like "$50.0".
        inv.setItem(31, createItem(Material.LEVER, "§e§lPULL LEVER (SPIN)", "§7Current Bet: §6$" + bet, "", "§aClick to spin the reels!"));
        inv.setItem(33, createItem(Material.LIME_DYE, "§a§l+ Increase Bet", "§7Click to raise your bet."));
    }

    public void handleSpin(Player p, Inventory inv) {
        // A second lever click during the animation returns here, so the bet is withdrawn once per
        // spin.
        if (spinning.getOrDefault(p.getUniqueId(), false)) return;
        
        double bet = playerBets.getOrDefault(p.getUniqueId(), 50.0);
        
        // Nothing is charged when the balance is short: with 40 in the account and a bet of 50,
        // only the message is sent.
        if (plugin.getEco().getBalance(p) < bet) {
            p.sendMessage("§c[Casino] You don't have enough money to spin!");
            return;
        }
        
        plugin.getEco().withdrawPlayer(p, bet);
        // The flag is set before the animation starts, so bet buttons and further lever clicks are
        // locked at once.
        spinning.put(p.getUniqueId(), true);
        
        inv.setItem(29, createItem(Material.GRAY_DYE, "§7§lSpinning..."));
        inv.setItem(31, createItem(Material.LEVER, "§7§lSpinning...", "§7Good luck!"));
        inv.setItem(33, createItem(Material.GRAY_DYE, "§7§lSpinning..."));

        startSpinAnimation(p, inv, bet);
    }

    private void startSpinAnimation(Player p, Inventory inv, double bet) {
        spinning.put(p.getUniqueId(), true);
        Random rand = new Random();
        
        // A one-element array lets the anonymous Runnable cancel itself, because the task id is
        // only known after scheduleSyncRepeatingTask returns.
        int[] taskId = new int[1];
        // The task runs immediately and then every 2 ticks, so twenty rolls last about 40 ticks,
        // roughly two seconds at 20 ticks per second.
        taskId[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
            int ticks = 0;
            @Override
            public void run() {
                // If the player went offline or is viewing a menu with another title, the spin is
                // abandoned: the task stops, the flag clears and the whole bet is returned through
                // the offline-player handle, which also covers a player who has quit.
                if (!p.isOnline() || !p.getOpenInventory().getTitle().equals(TITLE)) {
                    Bukkit.getScheduler().cancelTask(taskId[0]);
                    spinning.put(p.getUniqueId(), false);
                    plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(p.getUniqueId()), bet); // Refund
                    return;
                }
                
                // Roll random symbols for animation
                inv.setItem(12, new ItemStack(symbols[rand.nextInt(symbols.length)]));
                // These random items are only animation; finishSpin rolls the real outcome afresh.
                inv.setItem(13, new ItemStack(symbols[rand.nextInt(symbols.length)]));
                inv.setItem(14, new ItemStack(symbols[rand.nextInt(symbols.length)]));
                
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
                
                ticks++;
                // ticks counts runs of the task, not game ticks.
                if (ticks >= 20) { // 20 rolls
                    Bukkit.getScheduler().cancelTask(taskId[0]);
                    finishSpin(p, inv, bet);
                }
            }
        }, 0L, 2L);
    }

    private void finishSpin(Player p, Inventory inv, double bet) {
        spinning.put(p.getUniqueId(), false);
        Random rand = new Random();
        
        // Wins only come from the forced-win roll; random triples are broken up
        int r1, r2, r3;
        // A triple only comes from this branch, so a spin wins with probability 0.15, and each of
        // the five symbols with 0.03.
        if (rand.nextDouble() < 0.15) { // 15% force win
            r1 = rand.nextInt(symbols.length);
            r2 = r1;
            r3 = r1;
        } else {
            r1 = rand.nextInt(symbols.length);
            r2 = rand.nextInt(symbols.length);
            r3 = rand.nextInt(symbols.length);
            
            // Break up an accidental triple match
            if (r1 == r2 && r2 == r3) r3 = (r3 + 1) % symbols.length; 
        }
        
        inv.setItem(12, new ItemStack(symbols[r1]));
        inv.setItem(13, new ItemStack(symbols[r2]));
        inv.setItem(14, new ItemStack(symbols[r3]));
        
        if (r1 == r2 && r2 == r3) {
            double multi = multipliers[r1];
            double win = bet * multi;
            
            double profit = win - bet;
            // The config value is a percentage, 5 when "taxes.slots" is absent, turned into a
            // fraction here.
            double taxRate = plugin.getConfig().getDouble("taxes.slots", 5.0) / 100.0;
            
            // Only the profit is taxed and the stake comes back whole: a bet of 100 on three
            // GOLD_INGOT (x10) wins 1000, profit 900, 855 after a 5% tax, so 955 is deposited.
            double taxedReturn = bet + (profit * (1.0 - taxRate));
            plugin.getEco().depositPlayer(p, taxedReturn);
            
            p.sendMessage("§a[Casino] JACKPOT! You hit 3 " + symbols[r1].name() + " and won $" + taxedReturn + " §8(" + (taxRate * 100) + "% Tax applied)");
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        } else {
            p.sendMessage("§c[Casino] You didn't win this time. Try again!");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }
        
        // Restore UI
        inv.setItem(29, createItem(Material.RED_DYE, "§c§l- Decrease Bet", "§7Click to lower your bet."));
        // The buttons are redrawn with the same bet, which is unchanged because bet changes were
        // blocked during the spin.
        inv.setItem(31, createItem(Material.LEVER, "§e§lPULL LEVER (SPIN)", "§7Current Bet: §6$" + bet, "", "§aClick to spin the reels!"));
        inv.setItem(33, createItem(Material.LIME_DYE, "§a§l+ Increase Bet", "§7Click to raise your bet."));
    }

    // --- Betting Mechanics ---
    public void increaseBet(Player p, Inventory inv) {
        if (spinning.getOrDefault(p.getUniqueId(), false)) return;
        double bet = playerBets.getOrDefault(p.getUniqueId(), 50.0);
        if (bet < 10000) { 
            // The step grows with the bet: below 100 it is 10, below 500 it is 50, below 2500 it
            // is 500, otherwise 2500. From 50 this gives 60, 70, ... 100, 150, ... 500, 1000, ...
            // 2500, 5000, 7500 and stops at 10000.
            if (bet < 100) bet += 10;
            else if (bet < 500) bet += 50;
            else if (bet < 2500) bet += 500;
            else bet += 2500;
            playerBets.put(p.getUniqueId(), bet);
            updateBetButton(inv, bet);
        }
    }

    public void decreaseBet(Player p, Inventory inv) {
        if (spinning.getOrDefault(p.getUniqueId(), false)) return;
        double bet = playerBets.getOrDefault(p.getUniqueId(), 50.0);
        if (bet > 10) {
            // Using <= makes each step down mirror the step up: 100 goes to 90, 500 to 450, 2500
            // to 2000, 10000 to 7500, and the outer check stops at 10.
            if (bet <= 100) bet -= 10;
            else if (bet <= 500) bet -= 50;
            else if (bet <= 2500) bet -= 500;
            else bet -= 2500;
            playerBets.put(p.getUniqueId(), bet);
            updateBetButton(inv, bet);
        }
    }

    /**
     * Only the lever's lore shows the bet, so only slot 31 is redrawn.
     */
    private void updateBetButton(Inventory inv, double bet) {
        inv.setItem(31, createItem(Material.LEVER, "§e§lPULL LEVER (SPIN)", "§7Current Bet: §6$" + bet, "", "§aClick to spin the reels!"));
    }

    private ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // An item without metadata is returned bare, with no name or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    public boolean isSpinning(Player p) {
        return spinning.getOrDefault(p.getUniqueId(), false);
    }

    /**
     * Refunds the stored bet of each player flagged as spinning, closes their slots menu if it is
     * open, then clears all flags.
     */
    public void cancelAllSpins() {
        for (Map.Entry<UUID, Boolean> entry : spinning.entrySet()) {
            if (entry.getValue()) {
                // Refund
                double bet = playerBets.getOrDefault(entry.getKey(), 50.0);
                // The refund uses the bet in playerBets, which matches the amount withdrawn
                // because bets cannot change while spinning.
                plugin.getEco().depositPlayer(Bukkit.getOfflinePlayer(entry.getKey()), bet);
                // Try to close inventory
                Player p = Bukkit.getPlayer(entry.getKey());
                if (p != null && p.getOpenInventory().getTitle().equals(TITLE)) {
                    p.closeInventory();
                }
            }
        }
        spinning.clear();
    }
}

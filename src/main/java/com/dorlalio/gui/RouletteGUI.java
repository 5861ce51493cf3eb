/*
 * Draws the shared roulette table inventory for every player in a session: the top row is a
 * nine-slot strip of the wheel and the other five rows hold the betting board and an info slot.
 * openSharedGUI opens an empty 54-slot inventory, registers the player, then calls
 * updateSharedGUI, which redraws the open table of every active player from session state. The
 * wheel strip depends on the session's state, countdown, spin ticks and final number. The board
 * shows the viewer's own bets next to everyone's bets on each field, so each player's copy is
 * rendered separately.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;
import com.dorlalio.managers.RouletteSession;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RouletteGUI {

    private final DorlaLio plugin;
    /**
     * Besides naming the window, this exact title is how updateSharedGUI tells whether a player
     * still has the table open, so any view with this title is treated as the table.
     */
    public static final String TITLE = "§8§lSaloon Roulette";
    
    // Order of the numbers around a single-zero wheel
    private final int[] wheelSequence = {
        0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26
    };

    public RouletteGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void openSharedGUI(Player p, RouletteSession session, double chipAmount) {
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);
        // The inventory is opened before the redraw because updateSharedGUI only draws into
        // players whose open view already carries TITLE.
        p.openInventory(inv);
        session.addPlayer(p);
        updateSharedGUI(session);
    }

    public void updateSharedGUI(RouletteSession session) {
        for (UUID uuid : session.getActivePlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            // Players who went offline or switched to another view are skipped for this redraw but
            // stay in the session's active list.
            if (p != null && p.getOpenInventory().getTitle().equals(TITLE)) {
                Inventory inv = p.getOpenInventory().getTopInventory();
                // Clearing first means every redraw starts blank, so slots the current state does
                // not set stay empty.
                inv.clear();
                
                renderWheel(inv, session);
                renderBoard(inv, session, p);
                
                p.updateInventory();
            }
        }
    }

    /**
     * Fills slots 0 to 8: a uniform pane while waiting or counting down, otherwise nine
     * consecutive wheel numbers positioned from the spin tick count so the strip lands on the
     * final result.
     */
    private void renderWheel(Inventory inv, RouletteSession session) {
        if (session.getState() == RouletteSession.GameState.WAITING) {
            ItemStack wait = createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "§7Waiting for bets...");
            for (int i = 0; i < 9; i++) inv.setItem(i, wait);
        } else if (session.getState() == RouletteSession.GameState.COUNTDOWN) {
            ItemStack time = createItem(Material.YELLOW_STAINED_GLASS_PANE, "§eSpinning in " + session.getCountdown() + "s");
            for (int i = 0; i < 9; i++) inv.setItem(i, time);
        } else if (session.getState() == RouletteSession.GameState.SPINNING || session.getState() == RouletteSession.GameState.FINISHED) {
            int ticks = session.getSpinTicks();
            
            // Calculate where we are in the wheel based on how long it's been spinning
            // The target index is where we want to end up at tick 40
            int offset;
            if (session.getState() == RouletteSession.GameState.FINISHED) {
                // If we are finished, perfectly align with center
                offset = getSequenceIndex(session.getFinalResultNumber()) - 4;
            } else {
                // Example: result 17 sits at index 8, so targetOffset is 4; at tick 40 the strip
                // shows indexes 4 to 12 with 17 in the middle, and at tick 30 the offset is 14, so
                // each tick shifts the strip one position.
                int targetOffset = getSequenceIndex(session.getFinalResultNumber()) - 4;
                // Results in the first four positions give a negative start, so 37 is added to
                // wrap it, e.g. 0 at index 0 gives 33.
                if (targetOffset < 0) targetOffset += 37;
                
                // Current rotation: (40 - ticks)
                offset = (targetOffset + (40 - ticks)) % 37;
            }
            
            for (int i = 0; i < 9; i++) {
                // Adding 370 keeps the sum non-negative before the modulo for offsets down to
                // -370, which covers the unwrapped FINISHED offset; e.g. result 0 gives offset -4
                // and slot 4 reads index (-4 + 4 + 370) % 37 = 0.
                int seqIndex = (offset + i + 370) % 37;
                int num = wheelSequence[seqIndex];
                // Wheel items pass isBoard false, so they become glass panes with a name and no
                // lore.
                inv.setItem(i, getNumberItem(num, false, 0, null));
            }
            
            // Highlight center
            ItemStack centerItem = inv.getItem(4);
            // Slot 4 is the middle of the strip, where the result's index lands at tick 40 and in
            // FINISHED; its name gets an arrow appended.
            if (centerItem != null) {
                ItemMeta meta = centerItem.getItemMeta();
                meta.setDisplayName(meta.getDisplayName() + " §e§l<--");
                centerItem.setItemMeta(meta);
            }
        }
    }

    /**
     * Linear search over the 37 positions; a number not on the wheel yields 0, the position of
     * zero.
     */
    private int getSequenceIndex(int number) {
        for (int i = 0; i < wheelSequence.length; i++) {
            if (wheelSequence[i] == number) return i;
        }
        return 0;
    }

    /**
     * Layout: numbers 1 to 36 in slots 9 to 44, zero at 45, outside bets at 46 to 52 and info at
     * 53. Bet keys are the decimal number strings and the labels passed below, such as "Red" or
     * "1st 12".
     */
    private void renderBoard(Inventory inv, RouletteSession session, Player p) {
        Map<String, Double> pBets = session.getBets(p.getUniqueId());
        
        // Number grid 1-36
        for (int i = 1; i <= 36; i++) {
            // Puts 1 at slot 9 and 36 at slot 44, filling rows two to five left to right in
            // ascending order.
            int slot = 8 + i;
            double betAmount = pBets.getOrDefault(String.valueOf(i), 0.0);
            inv.setItem(slot, getNumberItem(i, true, betAmount, session.getAllBetsOn(String.valueOf(i))));
        }
        
        // 0
        inv.setItem(45, getNumberItem(0, true, pBets.getOrDefault("0", 0.0), session.getAllBetsOn("0")));
        
        // Outside Bets
        inv.setItem(46, createBetItem(Material.RED_DYE, "§c§lRED", "Red", pBets, session.getAllBetsOn("Red")));
        inv.setItem(47, createBetItem(Material.INK_SAC, "§8§lBLACK", "Black", pBets, session.getAllBetsOn("Black")));
        inv.setItem(48, createBetItem(Material.LIGHT_BLUE_DYE, "§b§lEVEN", "Even", pBets, session.getAllBetsOn("Even")));
        inv.setItem(49, createBetItem(Material.MAGENTA_DYE, "§d§lODD", "Odd", pBets, session.getAllBetsOn("Odd")));
        inv.setItem(50, createBetItem(Material.PAPER, "§f§l1st 12", "1st 12", pBets, session.getAllBetsOn("1st 12")));
        inv.setItem(51, createBetItem(Material.PAPER, "§f§l2nd 12", "2nd 12", pBets, session.getAllBetsOn("2nd 12")));
        inv.setItem(52, createBetItem(Material.PAPER, "§f§l3rd 12", "3rd 12", pBets, session.getAllBetsOn("3rd 12")));
        
        // Info Slot
        double totalBet = session.getPlayerTotalBet(p.getUniqueId());
        double currentChip = plugin.getRouletteListener().getPlayerChip(p);
        
        // The total uses US grouping and two decimals, so 1234.5 prints as "1,234.50".
        inv.setItem(53, createItem(Material.PAPER, "§e§lINFO", 
            "§7Total Bet: §a$" + String.format(java.util.Locale.US, "%,.2f", totalBet),
            "§7Current Chip: §6$" + currentChip,
            "",
            "§c§oBets cannot be cleared!"
        ));
    }

    /**
     * Builds an outside-bet button: the viewer's amount from pBets under betType, or a no-bet
     * line, then one line per entry of allBetsOnThis, then the click hint. allBetsOnThis is read
     * without a null check, so it must be non-null.
     */
    private ItemStack createBetItem(Material mat, String name, String betType, Map<String, Double> pBets, Map<String, Double> allBetsOnThis) {
        double amt = pBets.getOrDefault(betType, 0.0);
        java.util.List<String> lore = new java.util.ArrayList<>();
        lore.add(amt > 0 ? "§7Your Bet: §a$" + String.format(java.util.Locale.US, "%,.2f", amt) : "§7No bet placed.");
        lore.add("");
        if (!allBetsOnThis.isEmpty()) {
            lore.add("§e§nPlayers' Bets:");
            for (Map.Entry<String, Double> entry : allBetsOnThis.entrySet()) {
                lore.add("§8- §f" + entry.getKey() + ": §a$" + String.format(java.util.Locale.US, "%,.2f", entry.getValue()));
            }
            lore.add("");
        }
        lore.add("§eClick to place your selected chip!");
        return createItem(mat, name, lore.toArray(new String[0]));
    }

    /**
     * Chooses material and colour by zero, red or other; isBoard picks a dye for the board or a
     * glass pane for the wheel and adds bet lore only on the board, where a null allBetsOnThis
     * just omits the players' list.
     */
    private ItemStack getNumberItem(int number, boolean isBoard, double betAmt, Map<String, Double> allBetsOnThis) {
        Material mat;
        String color;
        if (number == 0) {
            mat = isBoard ? Material.LIME_DYE : Material.LIME_STAINED_GLASS_PANE;
            color = "§a§l";
        } else if (RouletteSession.isRed(number)) {
            mat = isBoard ? Material.RED_DYE : Material.RED_STAINED_GLASS_PANE;
            color = "§c§l";
        } else {
            mat = isBoard ? Material.INK_SAC : Material.BLACK_STAINED_GLASS_PANE;
            color = "§8§l";
        }
        
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color + number);
            
            if (isBoard) {
                java.util.List<String> lore = new java.util.ArrayList<>();
                lore.add(betAmt > 0 ? "§7Your Bet: §a$" + String.format(java.util.Locale.US, "%,.2f", betAmt) : "§7No bet placed.");
                lore.add("");
                if (allBetsOnThis != null && !allBetsOnThis.isEmpty()) {
                    lore.add("§e§nPlayers' Bets:");
                    for (Map.Entry<String, Double> entry : allBetsOnThis.entrySet()) {
                        lore.add("§8- §f" + entry.getKey() + ": §a$" + String.format(java.util.Locale.US, "%,.2f", entry.getValue()));
                    }
                    lore.add("");
                }
                lore.add("§eClick to place your selected chip!");
                meta.setLore(lore);
            }
            
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Lore is set only when at least one line is given; empty strings become blank lore lines.
     */
    private ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) meta.setLore(java.util.Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}

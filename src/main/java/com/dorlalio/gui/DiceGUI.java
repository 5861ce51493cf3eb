/*
 * Draws a shared 54-slot dice betting table for each player in a session who currently has it
 * open. openSharedGUI opens an empty inventory, registers the player's chip amount with the
 * session, then repaints every viewer. updateSharedGUI refills each viewer's own top inventory
 * with a background, a die in slot 13 whose look follows the session state, and a board of six
 * numbers showing that viewer's bet and everyone's bets. Viewers are recognised only by the open
 * view's title matching TITLE.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;
import com.dorlalio.managers.DiceSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DiceGUI {
    private final DorlaLio plugin;
    /**
     * The colour-coded title is what updateSharedGUI matches to find table views, so every view of
     * this table must be created with exactly this string.
     */
    public static final String TITLE = "§8§lDice Table";

    public DiceGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void openSharedGUI(Player p, DiceSession session, double chipAmount) {
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);
        // The inventory is opened before the player is added and the board repainted, because
        // updateSharedGUI only draws into views whose title already matches TITLE.
        p.openInventory(inv);
        session.addPlayer(p, chipAmount);
        updateSharedGUI(session);
    }

    public void updateSharedGUI(DiceSession session) {
        // Each active player's own view is drawn separately so the board lore can show that
        // viewer's bets; offline players (getPlayer returns null) and players looking at another
        // inventory are skipped.
        for (UUID uuid : session.getActivePlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.getOpenInventory().getTitle().equals(TITLE)) {
                Inventory inv = p.getOpenInventory().getTopInventory();
                inv.clear();

                ItemStack bg = createItem(Material.WHITE_STAINED_GLASS_PANE, " ");
                // Every slot gets the background first; the later setItem calls overwrite only the
                // slots they use.
                for (int i = 0; i < 54; i++) inv.setItem(i, bg);

                // Render Dice Animation
                renderDiceAnimation(inv, session);

                // Render Board
                renderBoard(inv, session, p);

                p.updateInventory();
            }
        }
    }

    private void renderDiceAnimation(Inventory inv, DiceSession session) {
        // Slot 13 reflects the state: a grey pane while waiting, a yellow pane with the seconds
        // left during the countdown, and a die face while rolling or finished.
        if (session.getState() == DiceSession.GameState.WAITING) {
            ItemStack wait = createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "§7Waiting for bets...");
            inv.setItem(13, wait);
        } else if (session.getState() == DiceSession.GameState.COUNTDOWN) {
            ItemStack time = createItem(Material.YELLOW_STAINED_GLASS_PANE, "§eRolling in " + session.getCountdown() + "s");
            inv.setItem(13, time);
        } else if (session.getState() == DiceSession.GameState.ROLLING || session.getState() == DiceSession.GameState.FINISHED) {
            // While ROLLING the face cycles through 1 to 6 from the tick count, e.g. rollTicks 13
            // gives 13 % 6 + 1 = 2; once FINISHED it shows the fixed final result. Any other state
            // leaves slot 13 as background.
            int currentNum = session.getState() == DiceSession.GameState.FINISHED ? 
                session.getFinalResultNumber() : ((session.getRollTicks() % 6) + 1);
            ItemStack dice = getNumberItem(currentNum, false, 0, null);
            inv.setItem(13, dice);
        }
    }

    private void renderBoard(Inventory inv, DiceSession session, Player p) {
        // Bets are keyed by the number as a string, "1" to "6", which is why both lookups below
        // use String.valueOf.
        Map<String, Double> pBets = session.getBets(p.getUniqueId());
        
        // Numbers 1-3 left and 4-6 right of the separator in slot 31; info sits in slot 53
        int[] slots = {28, 29, 30, 32, 33, 34};
        
        inv.setItem(31, createItem(Material.BLACK_STAINED_GLASS_PANE, " "));
        
        for (int i = 1; i <= 6; i++) {
            double betAmount = pBets.getOrDefault(String.valueOf(i), 0.0);
            Map<String, Double> allBets = session.getAllBetsOn(String.valueOf(i));
            // slots[i-1] maps number i to its slot, e.g. 1 goes to 28 and 4 to 32, skipping the
            // separator in 31.
            inv.setItem(slots[i-1], getNumberItem(i, true, betAmount, allBets));
        }

        double totalBet = session.getPlayerTotalBet(p.getUniqueId());
        // Locale.US fixes comma grouping and a dot decimal whatever the server locale, e.g. 1234.5
        // shows as "$1,234.50".
        inv.setItem(53, createItem(Material.PAPER, "§e§lINFO", 
            "§7Total Bet: §a$" + String.format(Locale.US, "%,.2f", totalBet),
            "§7Payout: §65x",
            "",
            "§c§oBets cannot be cleared!"));
    }

    /**
     * With isBoard false (the rolling display) the face is concrete with no lore; with isBoard
     * true it is dye with lore built from betAmt and allBetsOnThis. Any number other than 1 to 5
     * falls to magenta, the same as 6.
     */
    private ItemStack getNumberItem(int number, boolean isBoard, double betAmt, Map<String, Double> allBetsOnThis) {
        Material mat;
        if (number == 1) mat = Material.RED_DYE;
        else if (number == 2) mat = Material.ORANGE_DYE;
        else if (number == 3) mat = Material.YELLOW_DYE;
        else if (number == 4) mat = Material.LIME_DYE;
        else if (number == 5) mat = Material.LIGHT_BLUE_DYE;
        else mat = Material.MAGENTA_DYE;

        if (!isBoard) {
            if (number == 1) mat = Material.RED_CONCRETE;
            else if (number == 2) mat = Material.ORANGE_CONCRETE;
            else if (number == 3) mat = Material.YELLOW_CONCRETE;
            else if (number == 4) mat = Material.LIME_CONCRETE;
            else if (number == 5) mat = Material.LIGHT_BLUE_CONCRETE;
            else mat = Material.MAGENTA_CONCRETE;
        }

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§f§l" + number);
            if (isBoard) {
                List<String> lore = new ArrayList<>();
                lore.add(betAmt > 0 ? "§7Your Bet: §a$" + String.format(Locale.US, "%,.2f", betAmt) : "§7No bet placed.");
                lore.add("");
                // allBetsOnThis is null for the rolling display, and then the players' bets
                // section is left out; each entry is shown as its key and amount.
                if (allBetsOnThis != null && !allBetsOnThis.isEmpty()) {
                    lore.add("§e§nPlayers' Bets:");
                    for (Map.Entry<String, Double> entry : allBetsOnThis.entrySet()) {
                        lore.add("§8- §f" + entry.getKey() + ": §a$" + String.format(Locale.US, "%,.2f", entry.getValue()));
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

    private ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Lore is set only when given, so background panes carry just their name.
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}

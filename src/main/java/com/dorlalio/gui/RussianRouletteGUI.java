/*
 * Renders the Russian roulette table as a 54-slot inventory for a session's seated players.
 * openSharedGUI fills a new inventory for one player before opening it, while updateSharedGUI
 * redraws the open table of each seated player whose view still has TITLE. Each redraw clears the
 * grid and rebuilds a frame, up to six seats with alive or dead markers and a turn pointer, the
 * revolver, and a state-dependent control in slot 40 that differs for the viewer whose turn it is.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;
import com.dorlalio.managers.RussianRouletteSession;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RussianRouletteGUI {

    /**
     * Also the marker updateSharedGUI uses to recognise players who still have this table open.
     */
    public static final String TITLE = "§8§lRussian Roulette";
    private final DorlaLio plugin;

    public RussianRouletteGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void openSharedGUI(Player p, RussianRouletteSession session) {
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);
        // Filling before opening means the player never sees an empty grid; only this player's
        // inventory is drawn here.
        updateInventory(inv, session, p);
        p.openInventory(inv);
    }

    public void updateSharedGUI(RussianRouletteSession session) {
        for (UUID uuid : session.getAllSeatedPlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            // Offline players and those viewing another inventory are skipped for this redraw.
            if (p != null && p.getOpenInventory().getTitle().equals(TITLE)) {
                updateInventory(p.getOpenInventory().getTopInventory(), session, p);
            }
        }
    }

    private void updateInventory(Inventory inv, RussianRouletteSession session, Player viewer) {
        // Clearing first means slots the current state does not set stay empty.
        inv.clear();
        
        // Background
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Together with the next line this frames the grid: the whole bottom row plus the first
        // and last slot of rows one to five.
        for (int i = 0; i < 9; i++) inv.setItem(i + 45, bg); // bottom row
        inv.setItem(0, bg); inv.setItem(8, bg); inv.setItem(9, bg); inv.setItem(17, bg); inv.setItem(18, bg); inv.setItem(26, bg); inv.setItem(27, bg); inv.setItem(35, bg); inv.setItem(36, bg); inv.setItem(44, bg);

        // Seats in slots 10-15, turn pointers above them in slots 1-6
        int[] headSlots = {10, 11, 12, 13, 14, 15};
        int[] pointerSlots = {1, 2, 3, 4, 5, 6};   // Turn pointers
        
        // Seats follow the order of the seated list, so list position i maps to seat slot 10 + i
        // and pointer slot 1 + i; positions past six are not drawn and missing ones show an
        // empty-seat pane.
        for (int i = 0; i < 6; i++) {
            if (i < session.getAllSeatedPlayers().size()) {
                UUID pUuid = session.getAllSeatedPlayers().get(i);
                // Seated players missing from the alive list are drawn as a skeleton skull marked
                // dead.
                boolean isAlive = session.getAlivePlayers().contains(pUuid);
                String pName = Bukkit.getOfflinePlayer(pUuid).getName();
                
                if (isAlive) {
                    ItemStack head = createHead(pUuid, "§a" + pName, "§7Status: §aALIVE");
                    inv.setItem(headSlots[i], head);
                } else {
                    ItemStack deadHead = createItem(Material.SKELETON_SKULL, "§c" + pName, "§7Status: §cDEAD (Eliminated)");
                    inv.setItem(headSlots[i], deadHead);
                }
                
                // Turn indicator above the player
                if (session.getCurrentPlayerTurn() != null && session.getCurrentPlayerTurn().equals(pUuid)) {
                    inv.setItem(pointerSlots[i], createItem(Material.YELLOW_STAINED_GLASS_PANE, "§e§lCURRENT TURN"));
                }
            } else {
                inv.setItem(headSlots[i], createItem(Material.WHITE_STAINED_GLASS_PANE, "§7Empty Seat"));
            }
        }
        
        // Center Revolver visual
        inv.setItem(31, createItem(Material.IRON_HORSE_ARMOR, "§8§lThe Revolver", "§7A classic 6-chamber revolver."));
        
        // Controls
        if (session.getState() == RussianRouletteSession.GameState.WAITING) {
            inv.setItem(40, createItem(Material.LIGHT_GRAY_DYE, "§7Waiting for players...", "§e" + session.getAllSeatedPlayers().size() + "/6 Players"));
        } else if (session.getState() == RussianRouletteSession.GameState.COUNTDOWN) {
            inv.setItem(40, createItem(Material.ORANGE_DYE, "§6Starting in " + session.getCountdown() + "s..."));
        } else if (session.getState() == RussianRouletteSession.GameState.PLAYING) {
            // In PLAYING the current turn is read without a null check, so the session must have a
            // turn set in that state; only that player sees the trigger button.
            if (session.getCurrentPlayerTurn().equals(viewer.getUniqueId())) {
                inv.setItem(40, createItem(Material.RED_DYE, "§c§lPULL TRIGGER", "", "§eClick to take your shot!", "§c§oMay luck be on your side..."));
            } else {
                String turnName = Bukkit.getOfflinePlayer(session.getCurrentPlayerTurn()).getName();
                inv.setItem(40, createItem(Material.GRAY_DYE, "§7" + turnName + "'s Turn", "§8Waiting for them to shoot..."));
            }
        } else if (session.getState() == RussianRouletteSession.GameState.PULLING_TRIGGER) {
            inv.setItem(40, createItem(Material.YELLOW_DYE, "§e§lPULLING...", "§7* Click *"));
        } else if (session.getState() == RussianRouletteSession.GameState.FINISHED && session.getAlivePlayers().size() == 1) {
            String winnerName = Bukkit.getOfflinePlayer(session.getAlivePlayers().get(0)).getName();
            inv.setItem(40, createItem(Material.LIME_DYE, "§a§lWINNER: " + winnerName, "§7Game over."));
        }
    }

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

    /**
     * Like createItem, but the head shows the skin of the given player's UUID.
     */
    private ItemStack createHead(UUID uuid, String name, String... lore) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
            meta.setDisplayName(name);
            if (lore.length > 0) meta.setLore(java.util.Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}

/*
 * Keeps one blackjack session per item-frame block and routes players into it. A click goes
 * through tryJoinTable, which either reopens the shared table view for a seated player or hands
 * off to the bet selection menu. The chosen amount comes back through joinWithBet, which withdraws
 * the stake, creates the session on first use and seats the player. Sessions end one at a time
 * through endSession once a round settles, or all together through cancelAllGames.
 */
package com.dorlalio.managers;

import com.dorlalio.DorlaLio;
import com.dorlalio.gui.BlackjackGUI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class BlackjackManager {

    private final DorlaLio plugin;
    /**
     * Keyed by table id, so each frame block has at most one session; an entry lives until
     * endSession or cancelAllGames removes it.
     */
    private final Map<String, BlackjackSession> activeSessions = new HashMap<>();

    public BlackjackManager(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void tryJoinTable(Player p, Location frameLoc) {
        // The id joins the world name and integer block coordinates, so every click on the same
        // block, e.g. world at 10, 64, -3 giving BJ_world_10_64_-3, reaches the same session.
        String tableId = "BJ_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        BlackjackSession session = activeSessions.get(tableId);

        if (session != null) {
            if (session.getState() != BlackjackSession.GameState.WAITING && session.getState() != BlackjackSession.GameState.COUNTDOWN) {
                p.sendMessage("§c[Casino] This table is currently in a game. Please wait or find another table.");
                return;
            }
            
            if (session.getSeatedPlayers().contains(p.getUniqueId())) {
                // Someone already seated is clicking the frame. Just open the shared GUI!
                plugin.getBlackjackGUI().openSharedGUI(p, session);
                return;
            }
            
            if (session.getSeatedPlayers().size() >= 3) {
                p.sendMessage("§c[Casino] This table is full (Max 3 players). Please find another table.");
                return;
            }
        }

        // Open the bet selection GUI
        plugin.getBetSelectionGUI().open(p, frameLoc, "BLACKJACK");
    }

    public void joinWithBet(Player p, Location frameLoc, double betAmount) {
        String tableId = "BJ_" + frameLoc.getWorld().getName() + "_" + frameLoc.getBlockX() + "_" + frameLoc.getBlockY() + "_" + frameLoc.getBlockZ();
        // The join checks from tryJoinTable are repeated below because the round may have started
        // or the table filled while the bet menu was open.
        BlackjackSession session = activeSessions.get(tableId);

        // Check balance
        if (plugin.getEco().getBalance(p) < betAmount) {
            p.sendMessage("§c[Casino] You need at least $" + betAmount + " to play at this table!");
            return;
        }

        // The saloon owner id comes from the first item frame found on this block and stays null
        // when its item has no meta, the key is absent or getCasinoGUI returns null.
        if (session == null) {
            // Find saloon owner ID stored in the persistent data of the item frame's item
            String saloonId = null;
            for (ItemFrame frame : frameLoc.getWorld().getEntitiesByClass(ItemFrame.class)) {
                if (frame.getLocation().getBlock().equals(frameLoc.getBlock())) {
                    ItemStack item = frame.getItem();
                    if (item != null && item.hasItemMeta() && plugin.getCasinoGUI() != null) {
                        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING)) {
                            saloonId = item.getItemMeta().getPersistentDataContainer().get(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING);
                        }
                    }
                    break;
                }
            }
            // The new session is stored before the state and seat checks below; being fresh, it is
            // in WAITING and empty, so those checks pass.
            session = new BlackjackSession(plugin, tableId, saloonId);
            activeSessions.put(tableId, session);
        }

        if (session.getState() != BlackjackSession.GameState.WAITING && session.getState() != BlackjackSession.GameState.COUNTDOWN) {
            p.sendMessage("§c[Casino] Game already started. Please wait for the next round.");
            return;
        }

        if (session.getSeatedPlayers().contains(p.getUniqueId())) {
            p.sendMessage("§c[Casino] You are already seated at this table!");
            return;
        }

        if (session.getSeatedPlayers().size() >= 3) {
            p.sendMessage("§c[Casino] This table is full!");
            return;
        }

        // Deduct money
        plugin.getEco().withdrawPlayer(p, betAmount);
        p.sendMessage("§a[Casino] Placed a bet of $" + betAmount);

        session.addPlayer(p, betAmount);
        
        // Open the shared GUI
        plugin.getBlackjackGUI().openSharedGUI(p, session);
    }

    /**
     * Called after payout; closes the view only for players whose open inventory still has
     * BlackjackGUI.TITLE, leaving other menus alone, then forgets the session.
     */
    public void endSession(String tableId) {
        BlackjackSession session = activeSessions.get(tableId);
        if (session != null) {
            for (UUID uuid : session.getSeatedPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                // Only inventories with the exact title the shared GUI opens with are closed.
                if (p != null && p.getOpenInventory().getTitle().equals(BlackjackGUI.TITLE)) {
                    p.closeInventory();
                }
            }
            activeSessions.remove(tableId);
        }
    }

    public BlackjackSession getSessionByPlayer(Player p) {
        for (BlackjackSession session : activeSessions.values()) {
            if (session.getSeatedPlayers().contains(p.getUniqueId())) {
                return session;
            }
        }
        return null;
    }
    /**
     * closeSession on each table cancels its tasks and refunds stakes of rounds not yet paid out,
     * before the views are closed and the map emptied.
     */
    public void cancelAllGames() {
        for (BlackjackSession session : activeSessions.values()) {
            session.closeSession();
            for (UUID uuid : session.getSeatedPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.getOpenInventory().getTitle().equals(BlackjackGUI.TITLE)) {
                    p.closeInventory();
                }
            }
        }
        activeSessions.clear();
    }
}

/*
 * Shows a 54-slot coinflip table shared by the master and challenger of a CoinflipSession and
 * routes their clicks back to that session. openSharedGUI opens an empty inventory, then
 * updateSharedGUI redraws the whole layout for each session player whose open view carries TITLE.
 * The drawing reflects the bet, state, countdown and flip counter only at the moment of each call.
 * Every click is cancelled, and clicks act only while the session waits for a player: the master
 * sets the bet and the challenger accepts or declines. Closing the view ends the session, removes
 * the challenger or, during a game, reopens the table.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;
import com.dorlalio.managers.CoinflipSession;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class CoinflipGUI implements Listener {
    private final DorlaLio plugin;
    public static final String TITLE = "§8§lCoinflip Table";

    public CoinflipGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void openSharedGUI(Player p, CoinflipSession session) {
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);
        // The inventory must be open before the update, because updateSharedGUI finds it through
        // the player's open view and skips anyone whose title differs.
        p.openInventory(inv);
        updateSharedGUI(session);
    }

    public void updateSharedGUI(CoinflipSession session) {
        // A missing challenger is skipped, as is either player who is offline or viewing another
        // inventory.
        for (UUID uuid : new UUID[]{session.getMasterUUID(), session.getChallengerUUID()}) {
            if (uuid == null) continue;
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.getOpenInventory().getTitle().equals(TITLE)) continue;

            Inventory inv = p.getOpenInventory().getTopInventory();
            // Each call clears and repaints everything, so no item from an earlier state survives.
            inv.clear();

            ItemStack bg = createItem(Material.LIME_STAINED_GLASS_PANE, " ");
            for (int i = 0; i < 54; i++) inv.setItem(i, bg);

            ItemStack divider = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
            // The black divider fills row three except slot 22, which holds the coin.
            int[] divSlots = {18, 19, 20, 21, 23, 24, 25, 26};
            for (int slot : divSlots) {
                inv.setItem(slot, divider);
            }

            Player master = Bukkit.getPlayer(session.getMasterUUID());
            if (master != null) {
                inv.setItem(40, getHead(master, "§e§lRoom Master",
                        "§7Name: §f" + master.getName(),
                        "§7Bet: §a$" + String.format(Locale.US,"%,.2f",session.getBetAmount())));

                if (session.getState() == CoinflipSession.GameState.WAITING_FOR_PLAYER) {
                    // Only the first five configured bets get buttons, in slots 47 to 51. A
                    // button's offset from 47 is its index in the list, which onClick relies on.
                    // The default list is used when the config gives none.
                    List<Integer> bets = plugin.getConfig().getIntegerList("bets.coinflip");
                    if (bets == null || bets.isEmpty()) bets = Arrays.asList(50, 250, 500, 2500, 10000);

                    Material[] mats = {Material.IRON_NUGGET, Material.IRON_INGOT, Material.GOLD_NUGGET, Material.EMERALD, Material.DIAMOND, Material.NETHER_STAR};
                    for (int i = 0; i < Math.min(bets.size(), 5); i++) {
                        int betAmt = bets.get(i);
                        String color = i == 0 ? "§7" : i == 1 ? "§f" : i == 2 ? "§e" : i == 3 ? "§a" : "§b";
                        // With the defaults, i = 3 gives a green emerald named Set $2,500 Bet in
                        // slot 50, since %,d inserts the thousands separator.
                        inv.setItem(47 + i, createItem(mats[Math.min(i, mats.length - 1)], color + "§lSet $" + String.format(Locale.US,"%,d",betAmt) + " Bet"));
                    }
                }
            }

            if (session.getChallengerUUID() != null) {
                Player chal = Bukkit.getPlayer(session.getChallengerUUID());
                if (chal != null) {
                    inv.setItem(4, getHead(chal, "§b§lChallenger",
                            "§7Name: §f" + chal.getName(),
                            "§7Matching Bet: §a$" + String.format(Locale.US,"%,.2f",session.getBetAmount())));

                    if (session.getState() == CoinflipSession.GameState.WAITING_FOR_PLAYER) {
                        // Accept and decline appear only for a present challenger while the
                        // session waits. In a later state, slots 2 and 6 stay as background.
                        inv.setItem(2, createItem(Material.LIME_DYE, "§a§lACCEPT", "§7Current Bet: §a$" + String.format(Locale.US,"%,.2f",session.getBetAmount()), "", "§eClick to match and flip!"));
                        inv.setItem(6, createItem(Material.RED_DYE, "§c§lDECLINE", "§7Leave the table."));
                    }
                }
            } else {
                inv.setItem(4, createItem(Material.BARRIER, "§7Waiting for player..."));
            }

            if (session.getState() == CoinflipSession.GameState.WAITING_FOR_PLAYER) {
                inv.setItem(22, createItem(Material.SUNFLOWER, "§6§lThe Coin", "§7Waiting for accept..."));
            } else if (session.getState() == CoinflipSession.GameState.COUNTDOWN) {
                inv.setItem(22, createItem(Material.CLOCK, "§e§lFlipping in " + session.getCountdown() + "..."));
            } else if (session.getState() == CoinflipSession.GameState.FLIPPING) {
                // The coin icon alternates every two steps of the flip counter: values 0 and 1
                // show a sunflower, 2 and 3 a gold nugget, then the cycle repeats.
                Material m = session.getFlipTicks() % 4 < 2 ? Material.SUNFLOWER : Material.GOLD_NUGGET;
                inv.setItem(22, createItem(m, "§e§kFlipping..."));
            } else if (session.getState() == CoinflipSession.GameState.FINISHED) {
                // isMasterWins picks the winner. If that player is offline, slot 22 keeps the
                // background pane.
                Player winner = session.isMasterWins() ? Bukkit.getPlayer(session.getMasterUUID()) : Bukkit.getPlayer(session.getChallengerUUID());
                if (winner != null) {
                    inv.setItem(22, getHead(winner, "§a§lWINNER!", "§7" + winner.getName() + " won the toss!"));
                }
            }

            // The updated contents are sent to the client.
            p.updateInventory();
        }
    }

    private ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Heads are cached per player UUID so the owning-player skull is built once per player.
     */
    private final Map<UUID, ItemStack> cachedHeads = new HashMap<>();

    private ItemStack getHead(Player p, String name, String... lore) {
        ItemStack head = cachedHeads.get(p.getUniqueId());
        if (head == null) {
            head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(p);
                head.setItemMeta(meta);
            }
            cachedHeads.put(p.getUniqueId(), head);
        }
        // The cached head is cloned, so the name and lore set for this call never reach the cached
        // copy.
        ItemStack finalHead = head.clone();
        ItemMeta meta = finalHead.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            finalHead.setItemMeta(meta);
        }
        return finalHead;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals(TITLE)) return;
        e.setCancelled(true);
        // Clicks outside any slot have no current item and do nothing.
        if (e.getCurrentItem() == null) return;

        Player p = (Player) e.getWhoClicked();
        // A player with no session is viewing a stale table, so it is closed.
        CoinflipSession session = plugin.getCoinflipManager().getSessionByPlayer(p);
        if (session == null) {
            p.closeInventory();
            return;
        }

        if (session.getState() == CoinflipSession.GameState.WAITING_FOR_PLAYER) {
            boolean isMaster = p.getUniqueId().equals(session.getMasterUUID());
            boolean isChallenger = p.getUniqueId().equals(session.getChallengerUUID());
            // Raw slots of the player's own inventory start at 54, so they can never match the
            // button slots checked below.
            int slot = e.getRawSlot();

            if (isMaster && slot >= 47 && slot <= 51) {
                List<Integer> bets = plugin.getConfig().getIntegerList("bets.coinflip");
                if (bets == null || bets.isEmpty()) bets = Arrays.asList(50, 250, 500, 2500, 10000);
                int index = slot - 47;
                // A click on a slot with no matching bet is ignored. With three configured bets,
                // slot 50 gives index 3, which is skipped.
                if (index < bets.size()) {
                    session.setBetAmount(bets.get(index), p);
                }
            }

            if (isChallenger) {
                if (slot == 2) {
                    session.accept(p);
                } else if (slot == 6) {
                    // Declining only closes the view, on the next tick as the API asks of a click
                    // handler. onClose then removes the challenger.
                    Bukkit.getScheduler().runTask(plugin, () -> p.closeInventory());
                }
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(TITLE)) return;
        Player p = (Player) e.getPlayer();
        CoinflipSession session = plugin.getCoinflipManager().getSessionByPlayer(p);
        if (session == null) return;

        // In these two states, closing counts as leaving. The master's exit ends the whole session
        // on the next tick, after the close event finishes, while the challenger's exit only frees
        // the seat.
        if (session.getState() == CoinflipSession.GameState.WAITING_FOR_PLAYER || session.getState() == CoinflipSession.GameState.FINISHED) {
            if (p.getUniqueId().equals(session.getMasterUUID())) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (plugin.getCoinflipManager() != null) {
                        plugin.getCoinflipManager().endSession(session.getTableId());
                    }
                });
            } else if (p.getUniqueId().equals(session.getChallengerUUID())) {
                session.removeChallenger();
            }
        } else {
            // A game is in progress: reopen the table shortly so it cannot be left mid-flip
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The session is looked up again after the 5-tick delay, a quarter second at the
                // normal 20 ticks per second. The table is reopened only if the player still has a
                // session by then.
                if (plugin.getCoinflipManager().getSessionByPlayer(p) != null) {
                    openSharedGUI(p, session);
                }
            }, 5L);
        }
    }
}

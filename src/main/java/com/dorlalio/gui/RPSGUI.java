/*
 * Renders a shared rock-paper-scissors table for a master and an optional challenger, and turns
 * their clicks and closes into session calls. updateSharedGUI repaints the view of whichever of
 * the two has the table open: master controls at the bottom left (slots 27–29, head in 36),
 * challenger controls at the bottom right (33–35, head in 44), and a status item in slot 22.
 * onClick maps those same slot numbers back to actions by session state and role, so layout and
 * click handling must change together. onClose ends the table, removes the challenger or reopens
 * the view, depending on state and role. Player heads are built once per UUID and cloned for each
 * render.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;
import com.dorlalio.managers.RPSSession;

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

public class RPSGUI implements Listener {
    private final DorlaLio plugin;
    /**
     * This title marks table views both for repainting and for filtering click and close events,
     * so it must stay identical in all three places.
     */
    public static final String TITLE = "§8§lRock Paper Scissors";

    public RPSGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void openSharedGUI(Player p, RPSSession session) {
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);
        // The view is opened before the repaint because updateSharedGUI draws only views titled
        // TITLE; the player is not registered here, so they are drawn only if their UUID is
        // already the session's master or challenger.
        p.openInventory(inv);
        updateSharedGUI(session);
    }

    public void updateSharedGUI(RPSSession session) {
        // Only the master and challenger are candidates; a null challenger before anyone joins is
        // skipped.
        for (UUID uuid : new UUID[]{session.getMasterUUID(), session.getChallengerUUID()}) {
            if (uuid == null) continue;
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.getOpenInventory().getTitle().equals(TITLE)) {
                Inventory inv = p.getOpenInventory().getTopInventory();
                inv.clear();

                ItemStack bg = createItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE, " ");
                for (int i = 0; i < 54; i++) inv.setItem(i, bg);

                // Dividers
                ItemStack divider = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
                // Slots 18–26 except 22 form a horizontal divider and 4, 13, 31, 40, 49 a vertical
                // one, leaving 22 free for the status item.
                int[] divSlots = {18, 19, 20, 21, 23, 24, 25, 26, 4, 13, 31, 40, 49};
                for (int slot : divSlots) inv.setItem(slot, divider);

                // Bottom Left: Master Player
                Player master = Bukkit.getPlayer(session.getMasterUUID());
                // Both players' sections are drawn on every viewer's screen, so each side sees the
                // other's head, bet and progress.
                if (master != null) {
                    inv.setItem(36, getHead(master, "§e§lRoom Master", "§7Name: §f" + master.getName(), "§7Bet: §a$" + String.format(Locale.US, "%,.2f", session.getBetAmount())));
                    
                    if (session.getState() == RPSSession.GameState.WAITING_FOR_PLAYER) {
                        // Render bet options for Master 
                        List<Integer> bets = plugin.getConfig().getIntegerList("bets.rps");
                        // Falls back to four default amounts when the config list is missing or
                        // empty; at most four entries are drawn, in slots 27–30, which is the same
                        // range onClick accepts.
                        if (bets == null || bets.isEmpty()) bets = Arrays.asList(50, 250, 500, 2500);
                        Material[] mats = {Material.IRON_NUGGET, Material.IRON_INGOT, Material.GOLD_NUGGET, Material.EMERALD, Material.DIAMOND, Material.NETHER_STAR};
                        for (int i = 0; i < Math.min(bets.size(), 4); i++) {
                            int betAmt = bets.get(i);
                            String color = i == 0 ? "§7" : i == 1 ? "§f" : i == 2 ? "§e" : i == 3 ? "§a" : "§b";
                            // The entry equal to the current bet gets the "(current)" label, e.g.
                            // with bets 50, 250, 500, 2500 and a bet of 250, slot 28 is marked.
                            String name = session.getBetAmount() == betAmt ? "§a§lSet $" + String.format(Locale.US, "%,d", betAmt) + " Bet (current)" : color + "§lSet $" + String.format(Locale.US, "%,d", betAmt) + " Bet";
                            inv.setItem(27 + i, createItem(mats[Math.min(i, mats.length - 1)], name));
                        }
                    } else if (session.getState() == RPSSession.GameState.CHOOSING) {
                        // The choice buttons appear only on the master's own screen while no
                        // choice is made; the other viewer sees just a Selected or Choosing pane
                        // in slot 28, so the pick stays hidden until FINISHED.
                        boolean isThisPlayer = p.getUniqueId().equals(session.getMasterUUID());
                        if (isThisPlayer && session.getMasterChoice() == RPSSession.Choice.NONE) {
                            inv.setItem(27, createItem(Material.COBBLESTONE, "§7§lROCK", "§eClick to select Rock"));
                            inv.setItem(28, createItem(Material.PAPER, "§f§lPAPER", "§eClick to select Paper"));
                            inv.setItem(29, createItem(Material.SHEARS, "§c§lSCISSORS", "§eClick to select Scissors"));
                        } else {
                            // Show that they already selected or waiting
                            if (session.getMasterChoice() != RPSSession.Choice.NONE) {
                                inv.setItem(28, createItem(Material.LIME_STAINED_GLASS_PANE, "§a§lSelected"));
                            } else {
                                inv.setItem(28, createItem(Material.RED_STAINED_GLASS_PANE, "§c§lChoosing..."));
                            }
                        }
                    } else if (session.getState() == RPSSession.GameState.REVEALING) {
                        inv.setItem(28, createItem(Material.PURPLE_STAINED_GLASS_PANE, "§5§lRevealing..."));
                    } else if (session.getState() == RPSSession.GameState.FINISHED) {
                        Material m = getMaterialForChoice(session.getMasterChoice());
                        inv.setItem(28, createItem(m, "§e§l" + session.getMasterChoice().name()));
                        // After a round, slot 27 switches its label to READY! once the master has
                        // readied up, and slot 29 offers leaving; onClick handles those two slots
                        // in FINISHED.
                        inv.setItem(27, createItem(Material.LIME_DYE, session.isMasterReady() ? "§a§lREADY!" : "§a§lPLAY AGAIN", "§7Bet: §a$" + String.format(Locale.US, "%,.2f", session.getBetAmount())));
                        inv.setItem(29, createItem(Material.RED_DYE, "§c§lLEAVE"));
                    }
                }

                // Bottom Right: Challenger Player
                if (session.getChallengerUUID() != null) {
                    Player chal = Bukkit.getPlayer(session.getChallengerUUID());
                    if (chal != null) {
                        inv.setItem(44, getHead(chal, "§b§lChallenger", "§7Name: §f" + chal.getName(), "§7Matching Bet: §a$" + String.format(Locale.US, "%,.2f", session.getBetAmount())));
                        
                        if (session.getState() == RPSSession.GameState.WAITING_FOR_PLAYER) {
                            // Render Challenge Buttons: Accept/Decline
                            inv.setItem(34, createItem(Material.LIME_DYE, "§a§lACCEPT", "§7Current Bet: §a$" + String.format(Locale.US, "%,.2f", session.getBetAmount()), "", "§eClick to match and play!"));
                            inv.setItem(35, createItem(Material.RED_DYE, "§c§lDECLINE", "§7Leave the table."));
                        } else if (session.getState() == RPSSession.GameState.CHOOSING) {
                            boolean isThisPlayer = p.getUniqueId().equals(session.getChallengerUUID());
                            if (isThisPlayer && session.getChallengerChoice() == RPSSession.Choice.NONE) {
                                inv.setItem(33, createItem(Material.COBBLESTONE, "§7§lROCK", "§eClick to select Rock"));
                                inv.setItem(34, createItem(Material.PAPER, "§f§lPAPER", "§eClick to select Paper"));
                                inv.setItem(35, createItem(Material.SHEARS, "§c§lSCISSORS", "§eClick to select Scissors"));
                            } else {
                                if (session.getChallengerChoice() != RPSSession.Choice.NONE) {
                                    inv.setItem(34, createItem(Material.LIME_STAINED_GLASS_PANE, "§a§lSelected"));
                                } else {
                                    inv.setItem(34, createItem(Material.RED_STAINED_GLASS_PANE, "§c§lChoosing..."));
                                }
                            }
                        } else if (session.getState() == RPSSession.GameState.REVEALING) {
                            inv.setItem(34, createItem(Material.PURPLE_STAINED_GLASS_PANE, "§5§lRevealing..."));
                        } else if (session.getState() == RPSSession.GameState.FINISHED) {
                            Material m = getMaterialForChoice(session.getChallengerChoice());
                            inv.setItem(34, createItem(m, "§e§l" + session.getChallengerChoice().name()));
                            inv.setItem(33, createItem(Material.LIME_DYE, session.isChallengerReady() ? "§a§lREADY!" : "§a§lPLAY AGAIN", "§7Bet: §a$" + String.format(Locale.US, "%,.2f", session.getBetAmount())));
                            inv.setItem(35, createItem(Material.RED_DYE, "§c§lLEAVE"));
                        }
                    }
                } else {
                    // With no challenger yet, a barrier in slot 8 marks the empty seat.
                    inv.setItem(8, createItem(Material.BARRIER, "§7Waiting for player..."));
                }

                // Center status
                if (session.getState() == RPSSession.GameState.WAITING_FOR_PLAYER) {
                    inv.setItem(22, createItem(Material.CLOCK, "§6§lWaiting", "§7Waiting for accept..."));
                } else if (session.getState() == RPSSession.GameState.CHOOSING) {
                    inv.setItem(22, createItem(Material.CLOCK, "§e§lChoosing...", "§7Time left: " + session.getCountdown() + "s"));
                } else if (session.getState() == RPSSession.GameState.REVEALING) {
                    // The reveal pane alternates every two ticks: revealTicks 0–1 yellow, 2–3
                    // orange, 4–5 yellow again.
                    Material m = session.getRevealTicks() % 4 < 2 ? Material.YELLOW_STAINED_GLASS_PANE : Material.ORANGE_STAINED_GLASS_PANE;
                    // The §k code makes the client show the name as scrambled, changing
                    // characters.
                    inv.setItem(22, createItem(m, "§e§kRevealing..."));
                } else if (session.getState() == RPSSession.GameState.FINISHED) {
                    // getWinner is read as 0 for a draw, 1 for the master and anything else for
                    // the challenger; if the winner is offline, slot 22 stays background.
                    if (session.getWinner() == 0) {
                        inv.setItem(22, createItem(Material.GRAY_STAINED_GLASS_PANE, "§7§lDRAW"));
                    } else {
                        Player winner = session.getWinner() == 1 ? Bukkit.getPlayer(session.getMasterUUID()) : Bukkit.getPlayer(session.getChallengerUUID());
                        if (winner != null) {
                            inv.setItem(22, getHead(winner, "§a§lWINNER!", "§7" + winner.getName() + " won the game!"));
                        }
                    }
                }

                p.updateInventory();
            }
        }
    }

    private Material getMaterialForChoice(RPSSession.Choice choice) {
        if (choice == RPSSession.Choice.ROCK) return Material.COBBLESTONE;
        if (choice == RPSSession.Choice.PAPER) return Material.PAPER;
        if (choice == RPSSession.Choice.SCISSORS) return Material.SHEARS;
        // NONE, or any choice not matched above, is drawn as a barrier.
        return Material.BARRIER;
    }

    private ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Lore is always set here, as an empty list when none is passed.
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * One base head per player UUID, so skull ownership is set only the first time a player is
     * drawn.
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
        // The cached head is cloned so the per-call name and lore never change the cached base.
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
        // Every click in this view is cancelled, including clicks in the player's own inventory
        // below, so no item can be taken or placed.
        e.setCancelled(true);
        if (e.getCurrentItem() == null) return;
        Player p = (Player) e.getWhoClicked();
        RPSSession session = plugin.getRPSManager().getSessionByPlayer(p);
        // A viewer with no session has the view closed, and onClose then finds no session and does
        // nothing.
        if (session == null) {
            p.closeInventory();
            return;
        }

        boolean isMaster = p.getUniqueId().equals(session.getMasterUUID());
        boolean isChallenger = p.getUniqueId().equals(session.getChallengerUUID());
        // Raw slots 0–53 address the top inventory and match the setItem slots; clicks in the
        // player's own inventory have raw slots of 54 or more and match no action.
        int slot = e.getRawSlot();

        if (session.getState() == RPSSession.GameState.WAITING_FOR_PLAYER) {
            if (isMaster) {
                // Master changes bet
                if (slot >= 27 && slot <= 30) {
                    List<Integer> bets = plugin.getConfig().getIntegerList("bets.rps");
                    if (bets == null || bets.isEmpty()) bets = Arrays.asList(50, 250, 500, 2500);
                    int index = slot - 27;
                    // The index check covers shorter configured lists, e.g. with two entries slots
                    // 29 and 30 do nothing.
                    if (index < bets.size()) {
                        session.setBetAmount(bets.get(index), p);
                    }
                }
            }
            if (isChallenger) {
                // Declining just closes the view; onClose then removes the challenger, since the
                // state is still WAITING_FOR_PLAYER.
                if (slot == 34) {
                    // Accept
                    session.accept(p);
                } else if (slot == 35) {
                    // Decline
                    p.closeInventory();
                }
            }
        } else if (session.getState() == RPSSession.GameState.CHOOSING) {
            if (isMaster) {
                if (slot == 27) session.makeChoice(p, RPSSession.Choice.ROCK);
                else if (slot == 28) session.makeChoice(p, RPSSession.Choice.PAPER);
                else if (slot == 29) session.makeChoice(p, RPSSession.Choice.SCISSORS);
            }
            if (isChallenger) {
                if (slot == 33) session.makeChoice(p, RPSSession.Choice.ROCK);
                else if (slot == 34) session.makeChoice(p, RPSSession.Choice.PAPER);
                else if (slot == 35) session.makeChoice(p, RPSSession.Choice.SCISSORS);
            }
        } else if (session.getState() == RPSSession.GameState.FINISHED) {
            if (isMaster) {
                // Leaving only closes the view; onClose handles the FINISHED state by ending the
                // table for the master or removing the challenger.
                if (slot == 27) session.readyUp(p);
                else if (slot == 29) p.closeInventory();
            }
            if (isChallenger) {
                if (slot == 33) session.readyUp(p);
                else if (slot == 35) p.closeInventory();
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(TITLE)) return;
        Player p = (Player) e.getPlayer();
        RPSSession session = plugin.getRPSManager().getSessionByPlayer(p);
        if (session != null) {
            // While waiting or after a round, closing counts as leaving: a master closing ends the
            // whole table, a challenger closing is removed at once.
            if (session.getState() == RPSSession.GameState.WAITING_FOR_PLAYER || session.getState() == RPSSession.GameState.FINISHED) {
                if (p.getUniqueId().equals(session.getMasterUUID())) {
                    // endSession runs on a scheduled task rather than inside the close event, and
                    // is skipped if the RPS manager is no longer present.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (plugin.getRPSManager() != null) plugin.getRPSManager().endSession(session.getTableId());
                    });
                } else if (p.getUniqueId().equals(session.getChallengerUUID())) {
                    session.removeChallenger();
                }
            } else {
                // During choosing or revealing the table cannot be left: the view is reopened five
                // ticks later if the player still has a session, using the session object captured
                // at close time.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (plugin.getRPSManager().getSessionByPlayer(p) != null) {
                        openSharedGUI(p, session);
                    }
                }, 5L);
            }
        }
    }
}

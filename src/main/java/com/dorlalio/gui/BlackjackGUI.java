/*
 * Draws the shared 54-slot blackjack table from a BlackjackSession. openSharedGUI opens an empty
 * inventory titled TITLE and then calls updateSharedGUI. That method redraws the top inventory of
 * each seated player whose open view carries that title: glass background, the dealer's hand, each
 * seated hand, and action buttons chosen for that viewer. Because matching is by title, a player
 * who has closed the table is skipped until it is reopened. Every redraw is built from scratch
 * from the session's state, cards, bets and timers.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;
import com.dorlalio.managers.BlackjackSession;
import com.dorlalio.utils.Card;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BlackjackGUI {
    private final DorlaLio plugin;
    public static final String TITLE = "§8§lSaloon Blackjack";

    public BlackjackGUI(DorlaLio plugin) {
        this.plugin = plugin;
    }

    public void openSharedGUI(Player p, BlackjackSession session) {
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);
        p.openInventory(inv);
        updateSharedGUI(session);
    }

    public void updateSharedGUI(BlackjackSession session) {
        for (UUID uuid : session.getSeatedPlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            // Only update if they are appropriately looking at the GUI
            if (p != null && p.getOpenInventory().getTitle().equals(TITLE)) {
                Inventory inv = p.getOpenInventory().getTopInventory();
                // Each redraw clears and refills the whole inventory, so nothing from the previous
                // state stays behind.
                inv.clear();

                ItemStack glass = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
                for (int i = 0; i < 54; i++) inv.setItem(i, glass);

                renderDealerCards(inv, session);
                renderPlayerCards(inv, session, p);
                renderActionButtons(inv, session, p);
                p.updateInventory();
            }
        }
    }

    private void renderDealerCards(Inventory inv, BlackjackSession session) {
        List<Card> dealerCards = session.getDealerCards();
        // In DEALING and PLAYER_TURN the dealer's first card shows in slot 11 and the second shows
        // face down in slot 12. Further cards are not drawn. The score uses only the first card,
        // e.g. a first card whose getValue is 10 shows "Score: 10 + ?".
        boolean hidden = (session.getState() == BlackjackSession.GameState.PLAYER_TURN || session.getState() == BlackjackSession.GameState.DEALING);

        int score = 0;
        if (dealerCards.isEmpty()) {
            inv.setItem(13, createItem(Material.MAP, "§7Card Face Down"));
        } else {
            if (hidden) {
                inv.setItem(11, createCardItem(dealerCards.get(0), false));
                if (dealerCards.size() > 1) {
                    inv.setItem(12, createCardItem(dealerCards.get(1), true));
                }
                score = dealerCards.get(0).getValue();
            } else {
                // Revealed cards start at slot 11 and are capped at 17. With eight cards, indices
                // 6 and 7 both land in slot 17, so the last card is what shows there.
                for (int i = 0; i < dealerCards.size(); i++) {
                    int slot = 11 + i;
                    if (slot > 17) slot = 17;
                    inv.setItem(slot, createCardItem(dealerCards.get(i), false));
                }
                score = BlackjackSession.calculateScore(dealerCards);
            }
        }

        inv.setItem(4, createItem(Material.GOLD_BLOCK, "§6§lDealer's Hand", "§7Score: §e" + score + (hidden ? " + ?" : "")));
    }

    private void renderPlayerCards(Inventory inv, BlackjackSession session, Player viewer) {
        List<UUID> players = session.getSeatedPlayers();

        // Seat i uses icon slot iconSlots[i] and six card slots in two rows of three beneath it.
        // The indexing allows at most three seated players; a fourth would go past these arrays.
        int[] iconSlots = {19, 22, 25};
        int[][] cardSlots = {
                {27, 28, 29, 36, 37, 38},
                {30, 31, 32, 39, 40, 41},
                {33, 34, 35, 42, 43, 44}
        };

        for (int i = 0; i < players.size(); i++) {
            UUID uuid = players.get(i);
            Player p = Bukkit.getPlayer(uuid);
            String name = p != null ? p.getName() : "Unknown";
            boolean isTurn = uuid.equals(session.getCurrentPlayerTurn());

            List<Card> cards = session.getPlayerCards(uuid);
            int score = BlackjackSession.calculateScore(cards);

            Material icon = isTurn ? Material.EMERALD_BLOCK : Material.IRON_BLOCK;
            String turnText = isTurn ? "§a▶ THEIR TURN ◀" : "§7Waiting...";

            // Before play starts, the turn highlight is replaced by a red block and a waiting
            // text, even for the player whose turn it is.
            if (session.getState() == BlackjackSession.GameState.WAITING || session.getState() == BlackjackSession.GameState.COUNTDOWN) {
                icon = Material.REDSTONE_BLOCK;
                turnText = "§eWaiting to start...";
            }

            inv.setItem(iconSlots[i], createItem(icon, "§b" + name + "'s Hand",
                    "§7Score: §3" + score,
                    "§7Bet: §6$" + session.getBet(uuid),
                    "",
                    turnText
            ));

            // Only the first six cards of a hand are drawn; the score above still counts them all.
            for (int c = 0; c < cards.size(); c++) {
                if (c < 6) {
                    inv.setItem(cardSlots[i][c], createCardItem(cards.get(c), false));
                }
            }
        }
    }

    private void renderActionButtons(Inventory inv, BlackjackSession session, Player viewer) {
        // The layout uses bottom-row slots 47 to 50. During WAITING and COUNTDOWN only the clock
        // with the countdown appears, and the method returns early.
        if (session.getState() == BlackjackSession.GameState.WAITING || session.getState() == BlackjackSession.GameState.COUNTDOWN) {
            inv.setItem(49, createItem(Material.CLOCK, "§e§lWaiting for Players...",
                    "§7Starting in: §f" + session.getCountdown() + "s"));
            return;
        }

        if (session.getState() == BlackjackSession.GameState.PLAYER_TURN) {
            // Only the player whose turn it is gets HIT, STAND and the timer. The surrender
            // banner, when shown, takes slot 49, which otherwise keeps its glass.
            if (viewer.getUniqueId().equals(session.getCurrentPlayerTurn())) {
                inv.setItem(47, createItem(Material.LIME_DYE, "§a§lHIT", "§7Click to draw another card."));
                inv.setItem(48, createItem(Material.RED_DYE, "§c§lSTAND", "§7Click to end your turn."));
                
                // Surrender only allowed on the first 2 cards, and if dealer shows Ace
                if (session.getPlayerCards(viewer.getUniqueId()).size() == 2 && !session.getDealerCards().isEmpty() && session.getDealerCards().get(0).getRank() == Card.Rank.ACE) {
                    inv.setItem(49, createItem(Material.WHITE_BANNER, "§f§lSURRENDER", "§7Give up your hand and", "§7get half your bet back."));
                }
                
                inv.setItem(50, createItem(Material.CLOCK, "§e§lYour Turn!", "§7Time remaining: §f" + session.getTurnTime() + "s"));
            } else {
                Player turnPlayer = Bukkit.getPlayer(session.getCurrentPlayerTurn());
                // An offline or unknown turn player is shown as "Someone".
                String tName = turnPlayer != null ? turnPlayer.getName() : "Someone";
                inv.setItem(49, createItem(Material.GRAY_DYE, "§7§lWaiting...", "§8Waiting for " + tName + "'s turn.", "§7Time remaining: §f" + session.getTurnTime() + "s"));
            }
        } else if (session.getState() == BlackjackSession.GameState.DEALER_TURN) {
            inv.setItem(49, createItem(Material.ORANGE_DYE, "§6§lDealer's Turn...", "§7Dealer is drawing cards..."));
        } else if (session.getState() == BlackjackSession.GameState.PAYOUT || session.getState() == BlackjackSession.GameState.FINISHED) {
            inv.setItem(49, createItem(Material.GOLD_INGOT, "§e§lGame Over!", "§7Check chat for results."));
        }
    }

    /**
     * A hidden card is plain paper. Otherwise hearts and diamonds become red dye and the other
     * suits become black dye, with getValue in the lore.
     */
    private ItemStack createCardItem(Card card, boolean hidden) {
        if (hidden) {
            return createItem(Material.PAPER, "§c§l? ? ?", "§7Hidden Card");
        }

        Material mat = Material.PAPER;
        if (card.getSuit() == Card.Suit.HEARTS || card.getSuit() == Card.Suit.DIAMONDS) {
            mat = Material.RED_DYE;
        } else {
            mat = Material.BLACK_DYE;
        }

        return createItem(mat, card.getDisplayName(), "§7Value: §f" + card.getValue());
    }

    /**
     * Lore comes from the varargs; with no lore arguments the item gets an empty lore list.
     */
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
}

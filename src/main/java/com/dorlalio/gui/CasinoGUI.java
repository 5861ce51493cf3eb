/*
 * Builds a 27-slot supplies menu of filled maps, one per casino game, and gives a copy of a map to
 * the player who clicks it. Each map carries two persistent-data tags: the game action id and the
 * saloon id. The listener methods treat any item carrying the saloon-owner tag as soulbound.
 * Dropping one deletes the dropped entity, and clicks, shift-moves, hotbar swaps and drags that
 * would put one into an open container's top inventory are cancelled. The menu is recognised only
 * by its title, which splits the work between onClick and onInventoryClickGlobal.
 */
package com.dorlalio.gui;

import com.dorlalio.DorlaLio;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;
import org.bukkit.persistence.PersistentDataType;

public class CasinoGUI implements Listener {
    private final DorlaLio plugin;
    public static final String TITLE = "§8§lUltimate Casino Supplies";
    /**
     * Tag holding the game action id of a map, such as DICE. It is public, so code outside this
     * class can read which table a placed map should set up.
     */
    public final NamespacedKey frameActionKey;

    /**
     * Tag holding the saloon id passed to openMenu. Each soulbound check in this class tests only
     * whether this key is present, never its value.
     */
    public final NamespacedKey saloonOwnerKey;

    public CasinoGUI(DorlaLio plugin) {
        this.plugin = plugin;
        this.frameActionKey = new NamespacedKey(plugin, "interactive_frame_action");

        this.saloonOwnerKey = new NamespacedKey(plugin, "saloon_owner_id");
    }

    public void openMenu(Player p, String saloonId) {
        // The title is the only thing that identifies this menu; onClick checks for TITLE.
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);

        ItemStack glass = new ItemStack(Material.BROWN_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        gm.setDisplayName(" ");
        glass.setItemMeta(gm);

        // Every slot gets the filler pane first, and slots 10 to 16 are then overwritten. In a
        // 27-slot inventory of three rows of nine, those are the middle row without its two end
        // slots.
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, glass);
        }

        inv.setItem(10, createCasinoMap("BLACKJACK_TABLE", "§4§lBlackjack Table", "blackjack.jpg", "§4BLACKJACK (21)", saloonId));
        inv.setItem(11, createCasinoMap("ROULETTE_TABLE", "§c§lRoulette Table", "roulette.jpg", "§cROULETTE", saloonId));
        inv.setItem(12, createCasinoMap("COINFLIP", "§6§lCoinflip Table", "coinflip.jpg", "§6COINFLIP", saloonId));
        inv.setItem(13, createCasinoMap("SLOT_MACHINE", "§b§lSlot Machine", "slots.jpg", "§bSLOTS", saloonId));
        inv.setItem(14, createCasinoMap("RUSSIAN_ROULETTE", "§8§lRussian Roulette", "russian_roulette.jpg", "§8RUSSIAN ROULETTE", saloonId));
        inv.setItem(15, createCasinoMap("ROCK_PAPER_SCISSORS", "§a§lRock Paper Scissors", "rps.jpg", "§aRPS", saloonId));
        inv.setItem(16, createCasinoMap("DICE", "§e§lDice Table", "dice.jpg", "§eDICE", saloonId));

        p.openInventory(inv);
    }

    /**
     * The map view comes from plugin.getPanelMap, built from the action id, image file name and
     * overlay text. If both reflective setters fail, the exceptions are swallowed and the item is
     * returned without a view.
     */
    private ItemStack createCasinoMap(String actionId, String displayName, String imageName, String overlay, String saloonId) {
        ItemStack map = new ItemStack(Material.FILLED_MAP);
        MapMeta meta = (MapMeta) map.getItemMeta();
        meta.setDisplayName(displayName);

        List<String> lore = new ArrayList<>();
        lore.add("§7Casino table owned by:");
        // saloonId must not be null here. The lore shows it upper-cased, while the tag below
        // stores it unchanged.
        lore.add("§e" + saloonId.toUpperCase());
        lore.add("§8§m-----------------------------");
        lore.add("§fPlace this inside an §eItem Frame");
        lore.add("§fto set up your casino table.");
        lore.add("§8§m-----------------------------");
        lore.add("§c✖ SOULBOUND ✖");
        lore.add("§cCannot be stored in chests.");
        lore.add("§cDropping this will destroy it!");
        meta.setLore(lore);

        meta.getPersistentDataContainer().set(frameActionKey, PersistentDataType.STRING, actionId);
        meta.getPersistentDataContainer().set(saloonOwnerKey, PersistentDataType.STRING, saloonId);

        // Prefer setMapView; fall back to the numeric map id API when it is unavailable
        try {
            Method setMapView = MapMeta.class.getMethod("setMapView", MapView.class);
            // Looking the setter up by reflection lets this class run on server APIs that offer
            // only one of the two methods.
            setMapView.invoke(meta, plugin.getPanelMap(actionId, imageName, overlay));
        } catch (Exception e) {
            try {
                Method setMapId = MapMeta.class.getMethod("setMapId", int.class);
                Method getId = MapView.class.getMethod("getId");

                // invoke returns an Object, so the cast unboxes the Integer id. Any other return
                // type throws inside the try and lands in the ignored catch.
                setMapId.invoke(meta,
                        (int)getId.invoke(plugin.getPanelMap(actionId, imageName, overlay)));
            } catch (Exception ignored) {}
        }

        map.setItemMeta(meta);
        return map;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (e.getView().getTitle().equals(TITLE)) {
            e.setCancelled(true);
            // A click on an empty slot has no item, so it returns here. The filler panes do have
            // meta, since their name was set.
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()) return;

            Player p = (Player) e.getWhoClicked();
            ItemStack clicked = e.getCurrentItem();

            // Only the menu's own maps are handed out, never a map in the player's inventory below.
            if (clicked.getType() == Material.FILLED_MAP && e.getView().getTopInventory().equals(e.getClickedInventory())) {
                // A clone is added so the menu slot keeps its map. The copy keeps both tags and is
                // therefore soulbound from then on.
                p.getInventory().addItem(clicked.clone());
                p.sendMessage(DorlaLio.PREFIX + "§aYou received a Casino Table Map!");
                p.closeInventory();
            }
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        if (e.getItemDrop().getItemStack().hasItemMeta() &&
                e.getItemDrop().getItemStack().getItemMeta().getPersistentDataContainer().has(saloonOwnerKey, PersistentDataType.STRING)) {

            // The event is not cancelled, so the item still leaves the inventory. Removing the
            // spawned entity is what destroys it.
            e.getItemDrop().remove();
            e.getPlayer().sendMessage(DorlaLio.PREFIX + "§cYou discarded the Casino table map.");
        }
    }

    @EventHandler
    public void onInventoryClickGlobal(InventoryClickEvent e) {
        // The supplies menu cancels every click itself, and a map clicked there is being received.
        if (e.getView().getTitle().equals(TITLE)) return;
        ItemStack clicked = e.getCurrentItem();
        ItemStack cursor = e.getCursor();
        boolean hasSoulbound = false;

        if (clicked != null && clicked.hasItemMeta() && clicked.getItemMeta().getPersistentDataContainer().has(saloonOwnerKey, PersistentDataType.STRING))
            hasSoulbound = true;
        if (cursor != null && cursor.hasItemMeta() && cursor.getItemMeta().getPersistentDataContainer().has(saloonOwnerKey, PersistentDataType.STRING))
            hasSoulbound = true;

        // In a number-key swap the map can be the hotbar item, which is neither the clicked item
        // nor the cursor. It is read from the bottom inventory at the hotbar button index, so key
        // 3 reads index 2.
        if (e.getAction() == InventoryAction.HOTBAR_SWAP || e.getAction() == InventoryAction.HOTBAR_MOVE_AND_READD) {
            ItemStack hotbarItem = e.getView().getBottomInventory().getItem(e.getHotbarButton());
            if (hotbarItem != null && hotbarItem.hasItemMeta() && hotbarItem.getItemMeta().getPersistentDataContainer().has(saloonOwnerKey, PersistentDataType.STRING)) {
                hasSoulbound = true;
            }
        }

        // A CRAFTING top inventory means only the player's own inventory is open. Moving maps
        // around there is allowed.
        if (hasSoulbound && e.getView().getTopInventory() != null && e.getView().getTopInventory().getType() != InventoryType.CRAFTING) {
            // Placing or picking up directly in the container's slots is blocked.
            if (e.getClickedInventory() != null && e.getClickedInventory().equals(e.getView().getTopInventory())) {
                e.setCancelled(true);
                e.getWhoClicked().sendMessage(DorlaLio.PREFIX + "§cYou cannot store Casino maps in here!");
            } else if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                e.setCancelled(true);
                e.getWhoClicked().sendMessage(DorlaLio.PREFIX + "§cYou cannot store Casino maps in here!");
            }
        }
    }

    /**
     * A drag places the cursor's item without a click, so a tagged map dragged onto any slot of an
     * open container is stopped in the same way.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        ItemStack dragged = e.getOldCursor();
        // Raw slots below the top inventory's size belong to the container. For a 27-slot chest,
        // slots 0 to 26 are the chest and 27 upward are the player's inventory, so one chest slot
        // in the drag cancels all of it.
        if (dragged.hasItemMeta() && dragged.getItemMeta().getPersistentDataContainer().has(saloonOwnerKey, PersistentDataType.STRING)
                && e.getView().getTopInventory().getType() != InventoryType.CRAFTING
                && e.getRawSlots().stream().anyMatch(slot -> slot < e.getView().getTopInventory().getSize())) {
            e.setCancelled(true);
            e.getWhoClicked().sendMessage(DorlaLio.PREFIX + "§cYou cannot store Casino maps in here!");
        }
    }
}

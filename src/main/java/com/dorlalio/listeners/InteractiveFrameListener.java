/*
 * Turns item frames that hold a tagged item (a string stored under the casino GUI's
 * frameActionKey) into game launchers and keeps them in place. A right-click is always cancelled,
 * and the tag's action string picks which game manager receives the player and the frame location.
 * The damage, hanging-break, block-break, piston and explosion handlers each re-read the frame's
 * item and either cancel the event or empty the frame. isProtectedBlock is shared by the piston
 * and explosion handlers. The pickup, inventory-click and drop handlers treat items that also
 * carry saloonOwnerKey differently from unowned tagged items.
 */
package com.dorlalio.listeners;

import com.dorlalio.DorlaLio;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Guards item frames whose item carries frameActionKey (casino panels). It stops them being
 * emptied, broken or moved, and limits where the loose panel item can go. Holders of
 * "dorlalio.admin" bypass most checks.
 */
public class InteractiveFrameListener implements Listener {

    /**
     * Gives each handler its route to the casino GUI's keys and to the game managers, which are
     * looked up again on every event.
     */
    private final DorlaLio plugin;

    public InteractiveFrameListener(DorlaLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent e) {
        // Entities other than item frames are ignored, so ordinary entity interactions are
        // untouched.
        if (!(e.getRightClicked() instanceof ItemFrame)) return;
        ItemFrame frame = (ItemFrame) e.getRightClicked();
        ItemStack item = frame.getItem();

        // An item without meta cannot carry the tag, and returning here leaves ordinary frames
        // with their normal rotate and remove behaviour.
        if (item == null || !item.hasItemMeta()) return;
        if (!item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING))
            return;

        // The cancel comes before the action is read, so even an unrecognised action string or a
        // disabled game leaves the item in the frame.
        e.setCancelled(true); // Prevent retrieving items from the frame
        String action = item.getItemMeta().getPersistentDataContainer().get(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING);
        Player p = e.getPlayer();

        // Each branch treats a null manager as the game being disabled and only sends a message;
        // an action string matching no branch gets just the cancel.
        if (action.equals("COINFLIP")) {
            if (plugin.getCoinflipManager() != null) {
                plugin.getCoinflipManager().tryJoinTable(p, frame.getLocation());
            } else {
                p.sendMessage(DorlaLio.PREFIX + "§cCoinflip is currently disabled.");
            }
        } else if (action.equals("BLACKJACK_TABLE")) {
            if (plugin.getBlackjackManager() != null) {
                plugin.getBlackjackManager().tryJoinTable(p, frame.getLocation());
            } else {
                p.sendMessage(DorlaLio.PREFIX + "§cBlackjack is currently disabled.");
            }
        } else if (action.equals("SLOT_MACHINE")) {
            if (plugin.getSlotsGUI() != null) {
                // Unlike the other branches, slots opens a per-player GUI bound to the frame
                // location rather than joining a table.
                plugin.getSlotsGUI().open(p, frame.getLocation());
            } else {
                p.sendMessage(DorlaLio.PREFIX + "§cSlot Machine is currently disabled.");
            }
        } else if (action.equals("ROULETTE_TABLE")) {
            if (plugin.getRouletteManager() != null) {
                plugin.getRouletteManager().tryJoinTable(p, frame.getLocation());
            } else {
                p.sendMessage(DorlaLio.PREFIX + "§cRoulette is currently disabled.");
            }
        } else if (action.equals("RUSSIAN_ROULETTE")) {
            if (plugin.getRussianRouletteManager() != null) {
                plugin.getRussianRouletteManager().tryJoinTable(p, frame.getLocation());
            } else {
                p.sendMessage(DorlaLio.PREFIX + "§cRussian Roulette is currently disabled.");
            }
        } else if (action.equals("ROCK_PAPER_SCISSORS")) {
            if (plugin.getRPSManager() != null) {
                plugin.getRPSManager().tryJoinTable(p, frame.getLocation());
            } else {
                p.sendMessage(DorlaLio.PREFIX + "§cRock Paper Scissors is currently disabled.");
            }
        } else if (action.equals("DICE")) {
            if (plugin.getDiceManager() != null) {
                plugin.getDiceManager().tryJoinTable(p, frame.getLocation());
            } else {
                p.sendMessage(DorlaLio.PREFIX + "§cDice is currently disabled.");
            }
        }
    }

    @EventHandler
    public void onFrameDamage(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof ItemFrame)) return;
        ItemFrame frame = (ItemFrame) e.getEntity();
        ItemStack item = frame.getItem();

        if (item == null || !item.hasItemMeta()) return;
        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {

            // Only a direct hit by a player can get past here; any other damager entity, such as a
            // projectile, falls to the else and is always cancelled, even if an admin fired it.
            if (e.getDamager() instanceof Player) {
                Player p = (Player) e.getDamager();
                if (!p.hasPermission("dorlalio.admin")) {
                    e.setCancelled(true);
                    p.sendMessage(DorlaLio.PREFIX + "§cYou cannot break an interactive frame!");
                } else {
                    // Admin removing frame
                    frame.setItem(null);
                    p.sendMessage(DorlaLio.PREFIX + "§eCasino Panel removed and destroyed.");
                    e.setCancelled(true);
                }
            } else {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof ItemFrame)) return;
        ItemFrame frame = (ItemFrame) e.getEntity();
        ItemStack item = frame.getItem();

        if (item == null || !item.hasItemMeta()) return;
        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {
            // Block ALL damage except ENTITY_ATTACK which is handled by onFrameDamage
            if (e.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onFrameBreak(HangingBreakByEntityEvent e) {
        if (!(e.getEntity() instanceof ItemFrame)) return;
        ItemFrame frame = (ItemFrame) e.getEntity();
        ItemStack item = frame.getItem();

        if (item == null || !item.hasItemMeta()) return;
        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {

            // Mirrors onFrameDamage: a non-admin player or a non-player remover is cancelled. For
            // an admin the break goes ahead with the item cleared first, so the panel is not
            // dropped along with the frame.
            if (e.getRemover() instanceof Player) {
                Player p = (Player) e.getRemover();
                if (!p.hasPermission("dorlalio.admin")) {
                    e.setCancelled(true);
                } else {
                    frame.setItem(null);
                }
            } else {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onFrameBreakPhysics(HangingBreakEvent e) {
        // This event fires on ANY removal, including physics, explosions, and environmental damage
        if (!(e.getEntity() instanceof ItemFrame)) return;
        ItemFrame frame = (ItemFrame) e.getEntity();
        ItemStack item = frame.getItem();

        if (item == null || !item.hasItemMeta()) return;
        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {
            // The break is allowed on PHYSICS, but the frame loses its panel first. EXPLOSION and
            // every other cause except ENTITY are cancelled, and ENTITY breaks are left to
            // onFrameBreak.
            if (e.getCause() == HangingBreakEvent.RemoveCause.PHYSICS) {
                frame.setItem(null); // Clear the panel so it is not dropped with the frame
            } else if (e.getCause() == HangingBreakEvent.RemoveCause.EXPLOSION) {
                e.setCancelled(true); // Double check explosion protection
            } else if (e.getCause() != HangingBreakEvent.RemoveCause.ENTITY) {
                // Block EVERYTHING other than ENTITY (players/admins/plugins handled elsewhere)
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // Scans the entities within two blocks of the broken block's corner, which takes in every
        // neighbouring block even across a chunk border, for a tagged frame hanging on this block.
        for (Entity entity : e.getBlock().getWorld().getNearbyEntities(e.getBlock().getLocation(), 2, 2, 2)) {
            if (entity instanceof ItemFrame) {
                ItemFrame frame = (ItemFrame) entity;
                // The frame's own block stepped along getAttachedFace gives the block it hangs on,
                // which is the one that must match the broken block.
                if (frame.getLocation().getBlock().getRelative(frame.getAttachedFace()).equals(e.getBlock())) {
                    ItemStack item = frame.getItem();
                    if (item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {
                        // Admins are not stopped. Either way the method returns after the first
                        // tagged frame it finds, so a block that holds several panels produces at
                        // most one message.
                        if (!e.getPlayer().hasPermission("dorlalio.admin")) {
                            e.setCancelled(true);
                            e.getPlayer().sendMessage(DorlaLio.PREFIX + "§cYou cannot break the block behind an interactive frame!");
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the block is either the one a tagged frame hangs on or the one the frame
     * itself occupies. For example, a frame in block (0,64,0) attached to a wall block at
     * (0,64,-1) protects both of those blocks. The 2-block search box around the block's corner
     * covers every neighbour that could hold such a frame.
     */
    private boolean isProtectedBlock(Block block) {
        for (Entity entity : block.getWorld().getNearbyEntities(block.getLocation(), 2, 2, 2)) {
            if (entity instanceof ItemFrame) {
                ItemFrame frame = (ItemFrame) entity;
                if (frame.getLocation().getBlock().getRelative(frame.getAttachedFace()).equals(block) || frame.getLocation().getBlock().equals(block)) {
                    ItemStack item = frame.getItem();
                    if (item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent e) {
        // One protected block among the blocks the piston would move cancels the whole push, and
        // the loop stops at the first match.
        for (Block block : e.getBlocks()) {
            if (isProtectedBlock(block)) {
                e.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent e) {
        // Only the protected blocks are taken out of the blast list, so the rest of the explosion
        // still destroys its other blocks.
        e.blockList().removeIf(this::isProtectedBlock);
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent e) {
        // Same filter as for entity explosions, applied to explosions that come from a block.
        e.blockList().removeIf(this::isProtectedBlock);
    }

    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent e) {
        // Same rule as on extend: a protected block among those a sticky piston would pull cancels
        // the retract.
        for (Block block : e.getBlocks()) {
            if (isProtectedBlock(block)) {
                e.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        // Only players are checked, so other entities that pick items up are not affected by this
        // handler.
        if (!(e.getEntity() instanceof Player)) return;
        ItemStack item = e.getItem().getItemStack();
        if (item == null || !item.hasItemMeta()) return;
        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {

            // Allow owners to pick up their Casino Panels
            if (plugin.getCasinoGUI() != null && item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING)) {
                return;
            }

            Player p = (Player) e.getEntity();
            // A non-admin is blocked from an unowned tagged item, and the item entity is also
            // deleted, so the panel disappears from the world. An admin picks it up normally.
            if (!p.hasPermission("dorlalio.admin")) {
                e.setCancelled(true);
                e.getItem().remove(); // Remove the dropped item entity entirely
            }
        }
    }

    @EventHandler
    public void onInvClick(InventoryClickEvent e) {
        // Two independent checks follow, one on the item in the clicked slot and one on the item
        // held on the cursor, and both can act on the same click.
        ItemStack item = e.getCurrentItem();
        ItemStack cursor = e.getCursor();

        if (item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {

            // Allow owners to inventory manage their Casino Panels
            if (plugin.getCasinoGUI() != null && item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING)) {
                // For an owned panel, only a shift-click out of the player's own inventory is
                // examined. When the top inventory is CRAFTING, the player is looking at their own
                // inventory, so the move stays inside it and is allowed; with any other container
                // open, the move is cancelled.
                if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY &&
                        e.getClickedInventory() != null && e.getClickedInventory().getType() == InventoryType.PLAYER) {
                    // Only block shift-clicks while a container is open (not the player's own inventory view)
                    if (e.getInventory().getType() != InventoryType.CRAFTING) {
                        e.setCancelled(true);
                        e.getWhoClicked().sendMessage(DorlaLio.PREFIX + "§cYou cannot store Casino Panels in containers.");
                    }
                }
                // Otherwise allow them to move it inside their own inventory
            } else if (e.getWhoClicked() instanceof Player) {
                Player p = (Player) e.getWhoClicked();
                if (!p.hasPermission("dorlalio.admin")) {
                    e.setCancelled(true);
                    // Besides cancelling, this deletes the unowned panel from the clicked slot, so
                    // a non-admin loses it instead of merely being unable to move it.
                    e.setCurrentItem(null);
                }
            }
        }

        // Cancel the cursor placing it into a container
        if (cursor != null && cursor.hasItemMeta() && cursor.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {
            if (plugin.getCasinoGUI() != null && cursor.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING)) {
                // An owned panel on the cursor cannot be put down in any clicked inventory that is
                // not the player's own; a click outside every inventory has a null clicked
                // inventory and is not blocked here.
                if (e.getClickedInventory() != null && e.getClickedInventory().getType() != InventoryType.PLAYER) {
                    e.setCancelled(true);
                    e.getWhoClicked().sendMessage(DorlaLio.PREFIX + "§cYou cannot store Casino Panels in containers.");
                }
            }
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        // The drop event is never cancelled, so the stack always leaves the inventory, and
        // removing the dropped entity destroys the panel.
        ItemStack item = e.getItemDrop().getItemStack();
        if (item == null || !item.hasItemMeta()) return;
        if (item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING)) {

            if (plugin.getCasinoGUI() != null && item.getItemMeta().getPersistentDataContainer().has(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING)) {
                e.getItemDrop().remove(); // Owner intentionally threw it away
                e.getPlayer().sendMessage(DorlaLio.PREFIX + "§eYou threw away the Casino Panel.");
            } else if (!e.getPlayer().hasPermission("dorlalio.admin")) {
                e.getItemDrop().remove();
            }
        }
    }
}

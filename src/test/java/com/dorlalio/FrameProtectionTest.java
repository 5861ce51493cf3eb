/*
 * Guards the casino panels, the filled maps in item frames that open the games. Players can use a
 * panel but cannot break it, move it or remove the block it hangs on, and explosions and pistons
 * are kept off both. Whether a panel item carries the owner tag decides who may pick it up, drop
 * it or store it. Events are fired at the plug-in directly, and each test checks whether an event
 * was cancelled or how its block list was cut.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.dorlalio.gui.BetSelectionGUI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class FrameProtectionTest extends CasinoTest {

    @Test
    void playersUseAPanelButCannotBreakItOrItsWall() {
        ItemFrame frame = hang("DICE", 0);
        StandInPlayer bob = join("Bob", 0);
        // The right-click is cancelled, so the frame keeps its map, and the bet menu still opens.
        assertTrue(server.use(bob, frame).isCancelled());
        assertEquals(BetSelectionGUI.TITLE, title(bob));
        bob.closeInventory();

        assertTrue(((EntityDamageEvent) server.hit(bob, frame)).isCancelled());
        // The frame hangs in block 0 64 5 on the wall at 0 64 4; that wall is guarded, while the
        // block at 1 64 4 beside it is not.
        assertTrue(server.breakBlock(bob, 0, 64, 4).isCancelled());
        assertFalse(server.breakBlock(bob, 1, 64, 4).isCancelled());
        assertEquals(List.of("§8[§aDorlaLio§8]§r §cYou cannot break an interactive frame!",
                "§8[§aDorlaLio§8]§r §cYou cannot break the block behind an interactive frame!"), bob.messages);
        // Explosion damage and both hanging-break causes are cancelled, so the map stays in the
        // frame and the frame stays in its block.
        EntityDamageEvent blast = new EntityDamageEvent(frame, EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, 4);
        server.callEvent(blast);
        assertTrue(blast.isCancelled());
        for (HangingBreakEvent.RemoveCause cause : List.of(HangingBreakEvent.RemoveCause.EXPLOSION, HangingBreakEvent.RemoveCause.DEFAULT)) {
            HangingBreakEvent removal = new HangingBreakEvent(frame, cause);
            server.callEvent(removal);
            assertTrue(removal.isCancelled());
        }
        assertEquals("DICE", action(frame.getItem()));
        assertNotNull(server.frameAt(0, 64, 5));
    }

    @Test
    void explosionsSpareAndPistonsCannotMoveThePanelOrItsWall() {
        ItemFrame frame = hang("DICE", 0);
        World world = Bukkit.getWorld("world");
        Block wall = world.getBlockAt(0, 64, 4);
        Block space = frame.getLocation().getBlock();
        Block other = world.getBlockAt(3, 64, 4);
        EntityExplodeEvent creeper = new EntityExplodeEvent(null, null, new ArrayList<>(List.of(wall, space, other)), 1);
        server.callEvent(creeper);
        // Only the unrelated block at 3 64 4 stays in the blast list; the wall and the frame's own
        // block are taken out of it.
        assertEquals(List.of(other), creeper.blockList());
        BlockExplodeEvent bed = new BlockExplodeEvent(other, new ArrayList<>(List.of(other, wall)), 1);
        server.callEvent(bed);
        assertEquals(List.of(other), bed.blockList());

        // A piston move is cancelled when it moves the wall or the frame's block, and goes ahead
        // when it moves neither.
        BlockPistonExtendEvent push = new BlockPistonExtendEvent(other, List.of(other.getRelative(BlockFace.NORTH), wall), BlockFace.NORTH);
        server.callEvent(push);
        assertTrue(push.isCancelled());
        BlockPistonRetractEvent pull = new BlockPistonRetractEvent(other, List.of(space), BlockFace.NORTH);
        server.callEvent(pull);
        assertTrue(pull.isCancelled());
        BlockPistonExtendEvent elsewhere = new BlockPistonExtendEvent(other, List.of(other.getRelative(BlockFace.NORTH)), BlockFace.NORTH);
        server.callEvent(elsewhere);
        assertFalse(elsewhere.isCancelled());
    }

    @Test
    void aPanelOnAChunkBorderGuardsItsWallInTheNextChunk() {
        StandInPlayer admin = server.join("Admin", 0, true);
        server.dispatchCommand(admin, "casino admin");
        // Slot 16 of the supplies menu gives the dice panel. The frame is at z 16 and its wall at
        // z 15; 16 >> 4 = 1 and 15 >> 4 = 0, so the wall is in the next chunk and is still
        // guarded.
        click(admin, 16);
        ItemFrame frame = server.placeFrame(admin, 0, 0, 64, 16);
        Block wall = Bukkit.getWorld("world").getBlockAt(0, 64, 15);
        assertTrue(server.breakBlock(join("Bob", 0), 0, 64, 15).isCancelled());
        EntityExplodeEvent creeper = new EntityExplodeEvent(null, null, new ArrayList<>(List.of(wall)), 1);
        server.callEvent(creeper);
        assertEquals(List.of(), creeper.blockList());
        BlockPistonRetractEvent pull = new BlockPistonRetractEvent(wall.getRelative(BlockFace.NORTH), List.of(wall), BlockFace.NORTH);
        server.callEvent(pull);
        assertTrue(pull.isCancelled());
        assertEquals("DICE", action(frame.getItem()));
    }

    @Test
    void anAdminsHitRemovesThePanelAndBreakingItsWallDropsAnEmptyFrame() {
        ItemFrame hit = hang("DICE", 0);
        ItemFrame fallen = hang("COINFLIP", 2);
        StandInPlayer op = server.join("Admin", 0, true);
        op.messages.clear();
        // An admin's hit is cancelled too, but it empties the frame and reports the removal.
        // Earlier messages are cleared, so only this notice is checked.
        assertTrue(((EntityDamageEvent) server.hit(op, hit)).isCancelled());
        assertNull(hit.getItem());
        assertEquals(List.of("§8[§aDorlaLio§8]§r §eCasino Panel removed and destroyed."), op.messages);

        // An admin may break a panel's wall, and the frame then loses its map and is gone from its
        // block.
        assertFalse(server.breakBlock(op, 2, 64, 4).isCancelled());
        assertNull(fallen.getItem());
        assertNull(server.frameAt(2, 64, 5));
    }

    @Test
    void onlyAdminsPickUpAPanelWithoutOwnerWhileAnOwnedOneIsFree() {
        StandInPlayer op = server.join("Admin", 0, true);
        StandInPlayer bob = join("Bob", 0);
        op.getInventory().setItem(0, panel(false));
        Item loose = server.drop(op, 0).getItemDrop();
        op.getInventory().setItem(0, panel(true));
        Item owned = server.drop(op, 0).getItemDrop();

        // An admin may pick up a panel without an owner, and anyone may pick up an owned one, but
        // a plain player is refused one without an owner; no item entity is left.
        assertFalse(pickUp(op, loose).isCancelled());
        assertFalse(pickUp(bob, owned).isCancelled());
        assertTrue(pickUp(bob, loose).isCancelled());
        assertEquals(0, Bukkit.getWorld("world").getEntitiesByClass(Item.class).size());
    }

    @Test
    void aDroppedPanelIsDestroyedUnlessAnAdminDropsOneWithoutOwner() {
        StandInPlayer op = server.join("Admin", 0, true);
        StandInPlayer bob = join("Bob", 0);
        bob.getInventory().setItem(0, panel(true));
        bob.getInventory().setItem(1, panel(false));
        op.getInventory().setItem(0, panel(false));
        // Whatever Bob drops is destroyed, with one message for each kind, while the admin's panel
        // without an owner stays on the ground.
        server.drop(bob, 0);
        server.drop(bob, 1);
        assertEquals(0, Bukkit.getWorld("world").getEntitiesByClass(Item.class).size());
        assertEquals(List.of("§8[§aDorlaLio§8]§r §cYou discarded the Casino table map.",
                "§8[§aDorlaLio§8]§r §eYou threw away the Casino Panel."), bob.messages);
        server.drop(op, 0);
        assertEquals(1, Bukkit.getWorld("world").getEntitiesByClass(Item.class).size());
    }

    @Test
    void anOwnedPanelStaysOutOfChestsAndOneWithoutOwnerIsTakenFromPlayers() {
        StandInPlayer op = server.join("Admin", 0, true);
        StandInPlayer bob = join("Bob", 0);
        bob.getInventory().setItem(9, panel(true));
        // An owned panel moves freely in Bob's own inventory, but shift-clicking it into the open
        // chest is cancelled with a message.
        assertFalse(server.click(bob, 9, true, -1).isCancelled());
        server.openChest(bob);
        assertTrue(server.click(bob, 27, true, -1).isCancelled());
        assertTrue(bob.messages.contains("§8[§aDorlaLio§8]§r §cYou cannot store Casino Panels in containers."));
        bob.closeInventory();

        bob.getInventory().setItem(10, panel(false));
        // A panel without an owner is taken away as soon as a plain player clicks it, while an
        // admin may click his.
        assertTrue(server.click(bob, 10, false, -1).isCancelled());
        assertNull(bob.getInventory().getItem(10));
        op.getInventory().setItem(10, panel(false));
        assertFalse(server.click(op, 10, false, -1).isCancelled());
    }

    /** A dice panel, with or without the saloon owner tag. */
    private ItemStack panel(boolean owned) {
        ItemStack item = new ItemStack(Material.FILLED_MAP);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING, "DICE");
        if (owned) meta.getPersistentDataContainer().set(plugin.getCasinoGUI().saloonOwnerKey, PersistentDataType.STRING, "Server Casino");
        item.setItemMeta(meta);
        return item;
    }

    private EntityPickupItemEvent pickUp(StandInPlayer player, Item item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, item, 0);
        server.callEvent(event);
        return event;
    }

    /**
     * Reads the game name from the frame-action tag, showing that a guarded frame still holds its
     * dice panel.
     */
    private String action(ItemStack item) {
        return item.getItemMeta().getPersistentDataContainer().get(plugin.getCasinoGUI().frameActionKey, PersistentDataType.STRING);
    }
}

// Stand-in for the server's inventories: chests made by createInventory, a player's 36 slots (0-8 the hotbar) and crafting grid.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    private final InventoryType type;
    private final ItemStack[] items;
    final String title;

    StandInInventory(InventoryType type, int size, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    /** The stored stack itself, so a change to its meta shows in the slot. */
    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = Arrays.asList(items).indexOf(null);
            if (free < 0) leftover.put(i, stacks[i]);
            else setItem(free, stacks[i]);
        }
        return leftover;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }
}

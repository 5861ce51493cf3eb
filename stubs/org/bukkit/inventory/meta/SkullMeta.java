// Stand-in for org.bukkit.inventory.meta.SkullMeta of the Spigot API 1.20.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);
}

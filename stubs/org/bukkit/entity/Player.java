// Stand-in for org.bukkit.entity.Player of the Spigot API 1.20; standin.StandInPlayer implements it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();
}

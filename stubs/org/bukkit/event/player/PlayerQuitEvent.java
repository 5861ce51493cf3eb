// Stand-in for org.bukkit.event.player.PlayerQuitEvent of the Spigot API 1.20.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who) {
        super(who);
    }
}

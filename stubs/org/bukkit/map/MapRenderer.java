// Stand-in for org.bukkit.map.MapRenderer of the Spigot API 1.20.
package org.bukkit.map;

import org.bukkit.entity.Player;

public abstract class MapRenderer {
    public MapRenderer() {
    }

    public abstract void render(MapView map, MapCanvas canvas, Player player);
}

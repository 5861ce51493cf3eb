// Stand-in for org.bukkit.map.MapView of the Spigot API 1.20; standin.StandInMapView implements it.
package org.bukkit.map;

import java.util.List;

public interface MapView {
    int getId();

    List<MapRenderer> getRenderers();

    void addRenderer(MapRenderer renderer);

    boolean removeRenderer(MapRenderer renderer);
}

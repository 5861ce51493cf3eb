// Stand-in for org.bukkit.inventory.meta.MapMeta of the Spigot API 1.20.
package org.bukkit.inventory.meta;

import org.bukkit.map.MapView;

public interface MapMeta extends ItemMeta {
    MapView getMapView();

    void setMapView(MapView map);
}

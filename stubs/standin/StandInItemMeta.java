// Stand-in for the server's item meta: name, lore, persistent data, map view and skull owner.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.map.MapView;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * One class serves as map and skull meta for every material, where Spigot's meta class depends on
 * the material.
 */
public class StandInItemMeta implements MapMeta, SkullMeta {
    private String displayName;
    private List<String> lore;
    private MapView mapView;
    private OfflinePlayer owner;
    private final Map<NamespacedKey, Object> data = new HashMap<>();

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void setMapView(MapView map) {
        mapView = map;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return new PersistentDataContainer() {
            @Override
            public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
                // A null value is stored and then reads as absent, where Spigot rejects null with
                // an exception.
                data.put(key, value);
            }

            @Override
            public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
                return type.getComplexType().isInstance(data.get(key));
            }

            @Override
            public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
                return has(key, type) ? type.getComplexType().cast(data.get(key)) : null;
            }
        };
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.mapView = mapView;
        copy.owner = owner;
        copy.data.putAll(data);
        return copy;
    }
}

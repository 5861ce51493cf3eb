// Stand-in for org.bukkit.Server of the Spigot API 1.20; standin.StandInServer implements it.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(UUID id);

    World getWorld(String name);

    List<World> getWorlds();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    MapView createMap(World world);

    @Deprecated
    MapView getMap(int id);

    Logger getLogger();
}

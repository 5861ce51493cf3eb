// Stand-in for org.bukkit.plugin.ServicesManager of the Spigot API 1.20; standin.StandInServer implements it.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}

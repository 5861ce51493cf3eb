// Stand-in for org.bukkit.plugin.RegisteredServiceProvider of the Spigot API 1.20.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final Class<T> service;
    private final Plugin plugin;
    private final T provider;

    /**
     * Drops the priority, which Spigot keeps and orders providers by.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.service = service;
        this.plugin = plugin;
        this.provider = provider;
    }

    public Class<T> getService() {
        return service;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public T getProvider() {
        return provider;
    }
}

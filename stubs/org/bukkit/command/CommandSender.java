// Stand-in for org.bukkit.command.CommandSender of the Spigot API 1.20.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}

// Stand-in for org.bukkit.configuration.file.FileConfiguration of the Spigot API 1.20.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration implements ConfigurationSection {
    public abstract void save(File file) throws IOException;
}

// Stand-in for org.bukkit.map.MapCanvas of the Spigot API 1.20.
package org.bukkit.map;

import java.awt.Color;
import java.awt.Image;

public interface MapCanvas {
    void drawImage(int x, int y, Image image);

    Color getPixelColor(int x, int y);
}

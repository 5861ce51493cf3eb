package com.dorlalio.utils;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class ImageMapRenderer extends MapRenderer {
    private boolean rendered = false;
    private BufferedImage image = null;

    public ImageMapRenderer(String imageName) {
        // A missing resource leaves image null, and the map then stays blank. The stream is closed
        // once the image is read.
        try (InputStream is = getClass().getResourceAsStream("/maps/" + imageName)) {
            if (is != null) {
                BufferedImage original = ImageIO.read(is);
                // Maps are 128 by 128 pixels, so the image is scaled to fill the canvas.
                java.awt.Image resized = original.getScaledInstance(128, 128, java.awt.Image.SCALE_SMOOTH);
                image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
                image.getGraphics().drawImage(resized, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render(MapView map, MapCanvas canvas, Player player) {
        // The image is static, so it only needs to be drawn once
        if (rendered) return;
        if (image != null) {
            canvas.drawImage(0, 0, image);
        }
        // This is set even with no image, so drawing is never tried again.
        rendered = true;
    }
}

// Stand-in for the server's maps: an id, its renderers and one 128x128 canvas that keeps what they draw.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class StandInMapView implements MapView {
    private final int id;
    private final List<MapRenderer> renderers = new ArrayList<>();
    private final Canvas canvas = new Canvas();

    StandInMapView(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public List<MapRenderer> getRenderers() {
        return new ArrayList<>(renderers);
    }

    @Override
    public void addRenderer(MapRenderer renderer) {
        renderers.add(renderer);
    }

    @Override
    public boolean removeRenderer(MapRenderer renderer) {
        return renderers.remove(renderer);
    }

    /** What the server does when the map is shown to a player: every renderer draws on the canvas. */
    public MapCanvas render(Player player) {
        for (MapRenderer renderer : getRenderers()) renderer.render(this, canvas, player);
        return canvas;
    }

    private static final class Canvas implements MapCanvas {
        private final BufferedImage pixels = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

        @Override
        public void drawImage(int x, int y, Image image) {
            Graphics2D graphics = pixels.createGraphics();
            graphics.drawImage(image, x, y, null);
            graphics.dispose();
        }

        @Override
        public Color getPixelColor(int x, int y) {
            int argb = pixels.getRGB(x, y);
            return argb >>> 24 == 0 ? null : new Color(argb, true);
        }
    }
}

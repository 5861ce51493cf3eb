/*
 * Checks that the admin panel hands out one map per table type and that each map draws its table
 * picture. It also checks that the map id saved under maps.<type> in config.yml is reused after
 * the plugin is disabled and enabled again. The first test opens the panel twice, then restarts
 * the plugin and compares the same MapView object each time. The second test writes a type that is
 * not a table into the config and reloads, to show that no map is created for it.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;

import javax.imageio.ImageIO;

import com.dorlalio.utils.ImageMapRenderer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;
import org.junit.jupiter.api.Test;

import standin.StandInMapView;
import standin.StandInPlayer;

class PanelMapTest extends CasinoTest {

    @Test
    void eachTableHasOneSavedMapThatDrawsItsPictureAndOutlivesARestart() throws Exception {
        StandInPlayer op = server.join("Op", 0, true);
        server.dispatchCommand(op, "casino admin");
        MapView blackjack = ((MapMeta) slot(op, 10).getItemMeta()).getMapView();
        MapView roulette = ((MapMeta) slot(op, 11).getItemMeta()).getMapView();
        // The centre pixel (64, 64) of each rendered map must equal the same pixel of its resource
        // picture; the assertNotEquals shows the two tables do not draw the same image.
        Color felt = ((StandInMapView) blackjack).render(op).getPixelColor(64, 64);
        assertEquals(picture("blackjack.jpg"), felt);
        assertEquals(picture("roulette.jpg"), ((StandInMapView) roulette).render(op).getPixelColor(64, 64));
        assertNotEquals(felt, picture("roulette.jpg"));

        // Opening the panel a second time must hand back the very same MapView, and the config
        // must hold its id.
        server.dispatchCommand(op, "casino admin");
        assertSame(blackjack, ((MapMeta) slot(op, 10).getItemMeta()).getMapView());
        File config = new File(folder, "plugins/DorlaLio/config.yml");
        assertEquals(blackjack.getId(), YamlConfiguration.loadConfiguration(config).getInt("maps.BLACKJACK_TABLE"));

        // After the restart the saved id is looked up again: the map has exactly one renderer, so
        // the image was not attached twice, and the null at id TABLES.size() shows the restart
        // allocated no further map.
        server.disablePlugin(plugin);
        plugin = (DorlaLio) server.loadPlugin("plugin.yml");
        server.enablePlugin(plugin);
        assertSame(blackjack, plugin.getPanelMap("BLACKJACK_TABLE", "blackjack.jpg", "§4BLACKJACK (21)"));
        assertEquals(1, blackjack.getRenderers().size());
        assertTrue(blackjack.getRenderers().get(0) instanceof ImageMapRenderer);
        assertNull(server.getMap(TABLES.size()));
    }

    @Test
    void aSavedTypeThatNamesNoTableGetsNoMap() {
        // A map id stored under a type that is not a table; after the reload, map 0 must still not
        // exist, so the entry created nothing.
        plugin.getConfig().set("maps.NOT_A_TABLE", 3);
        plugin.saveConfig();
        server.dispatchCommand(server.console, "casino reload");
        assertNull(server.getMap(0));
    }

    /**
     * Reads the picture from the plugin's /maps/ resources and returns its centre pixel as a
     * Color, for comparison with a rendered map.
     */
    private static Color picture(String name) throws Exception {
        return new Color(ImageIO.read(DorlaLio.class.getResourceAsStream("/maps/" + name)).getRGB(64, 64));
    }
}

/*
 * Runs /casino as an op, a plain player and the console, and checks reload, admin, the usage reply
 * and tab completion.
 */
package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandTest extends CasinoTest {

    private static final String USAGE = DorlaLio.PREFIX + "§eUsage: /casino <admin|reload>";

    @Test
    void reloadTakesAChangedConfigIntoUse() throws Exception {
        StandInPlayer op = server.join("Op", 0, true);
        Path config = folder.toPath().resolve("plugins/DorlaLio/config.yml");
        // The config.yml in the plugin's data folder is changed on disk, so the $7 chip can only
        // show up in the dice menu through the reload.
        Files.writeString(config, Files.readString(config).replace("default: [10, 50,", "default: [7, 50,"));
        server.dispatchCommand(op, "casino reload");
        assertEquals(List.of(DorlaLio.PREFIX + "§aConfiguration and Maps reloaded."), op.messages);
        server.use(op, hang("DICE", 0));
        assertEquals("§f§l$7 Chip", name(slot(op, 9)));
    }

    @Test
    void answersEachArgumentAndRefusesPlayersWithoutPermission() {
        StandInPlayer op = server.join("Op", 0, true);
        StandInPlayer player = join("Player", 0);
        server.dispatchCommand(op, "casino admin");
        assertEquals("§8§lUltimate Casino Supplies", title(op));
        server.dispatchCommand(op, "casino");
        // Both a missing and an unknown argument get the usage line.
        server.dispatchCommand(op, "casino spin");
        assertEquals(List.of(USAGE, USAGE), op.messages);
        server.dispatchCommand(player, "casino admin");
        assertEquals(List.of(DorlaLio.PREFIX + "§cYou do not have permission."), player.messages);
        assertEquals("Crafting", title(player));
        // The console does not get the supplies menu; it gets the usage line.
        server.dispatchCommand(server.console, "casino admin");
        assertEquals(List.of(USAGE), server.consoleMessages);
    }

    @Test
    void tabCompletesTheFirstArgumentByPrefixForAdminsOnly() {
        StandInPlayer op = server.join("Op", 0, true);
        // Matching ignores case, so "RE" completes to reload. Nothing is offered past the first
        // argument or to players without permission.
        assertEquals(List.of("reload"), server.tabComplete(op, "casino RE"));
        assertEquals(List.of("admin", "reload"), server.tabComplete(op, "casino "));
        assertEquals(List.of(), server.tabComplete(op, "casino admin "));
        assertEquals(List.of(), server.tabComplete(join("Player", 0), "casino "));
    }
}

package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.entity.ItemFrame;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class StartStopTest extends CasinoTest {

    @Test
    void enablesWithVaultWritesConfigAndHooksTheCommand() {
        assertTrue(plugin.isEnabled());
        assertTrue(new File(folder, "plugins/DorlaLio/config.yml").isFile());
        assertTrue(server.log.contains("[INFO] [DorlaLio] DorlaLio has been enabled!"));
        assertNotNull(plugin.getCasinoGUI());
        assertNotNull(plugin.getDiceGUI());
        assertTrue(server.dispatchCommand(server.console, "casino"));
        assertEquals(List.of("§8[§aDorlaLio§8]§r §eUsage: /casino <admin|reload>"), server.consoleMessages);
    }

    @Test
    void disablesItselfWithoutVault() {
        server.stop();
        server = new StandInServer(new File(folder, "other"), null);
        DorlaLio alone = (DorlaLio) server.loadPlugin("plugin.yml");
        server.enablePlugins();
        assertFalse(alone.isEnabled());
        assertTrue(server.log.contains("[SEVERE] [DorlaLio] [DorlaLio] - Disabled due to no Vault dependency found!"));
        assertNull(alone.getBlackjackManager());
    }

    @Test
    void stopGivesBackTheStakesOfGamesInProgress() {
        ItemFrame table = hang("BLACKJACK_TABLE", 0);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        sit(alice, table, 11);
        sit(bob, table, 12);
        server.tick(20);
        assertEquals(900, balance(alice));
        server.stop();
        assertEquals(1000, balance(alice));
        assertEquals(1000, balance(bob));
    }

    @Test
    void stopStillRefundsLaterGamesWhenIdleTablesCloseFirst() {
        for (int x = 0; x < 6; x += 2) {
            sit(join("Roulette" + x, 1000), hang("ROULETTE_TABLE", x), 11);
            sit(join("Dice" + x, 1000), hang("DICE", 10 + x), 11);
        }
        StandInPlayer staker = join("Staker", 1000);
        sit(staker, hang("DICE", 20), 11);
        click(staker, 28);
        assertEquals(900, balance(staker));
        server.stop();
        assertEquals(1000, balance(staker));
    }
}

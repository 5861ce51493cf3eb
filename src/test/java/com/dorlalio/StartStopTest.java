/*
 * Checks start-up with and without Vault, and that stopping the server refunds every stake still
 * held by a running game. The last test brings rock-paper-scissors, blackjack, Russian roulette
 * and coinflip tables into states where money is held. After the stop, each of the eight players
 * must be back at exactly 1000, showing each stake was returned once.
 */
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
        // A bare /casino from the console only prints the usage line.
        assertEquals(List.of("§8[§aDorlaLio§8]§r §eUsage: /casino <admin|reload>"), server.consoleMessages);
    }

    @Test
    void disablesItselfWithoutVault() {
        server.stop();
        // The new server gets null as its second argument, and the plugin disables itself with a
        // SEVERE log line and creates no managers.
        server = new StandInServer(new File(folder, "other"), null);
        DorlaLio alone = (DorlaLio) server.loadPlugin("plugin.yml");
        server.enablePlugins();
        assertFalse(alone.isEnabled());
        assertTrue(server.log.contains("[SEVERE] [DorlaLio] [DorlaLio] - Disabled due to no Vault dependency found!"));
        assertNull(alone.getBlackjackManager());
    }

    @Test
    void stopGivesBackEachStakeOfTheGamesInProgressOnce() {
        // Rock paper scissors: a $250 draw (paper, paper), then only the master is ready again.
        ItemFrame rps = hang("ROCK_PAPER_SCISSORS", 0);
        StandInPlayer erin = join("Erin", 1000);
        StandInPlayer frank = join("Frank", 1000);
        server.use(erin, rps);
        click(erin, 28);
        server.use(frank, rps);
        click(frank, 34);
        // Slots 28 and 34 were first the bet and accept and now pick paper for both; the 60 ticks
        // finish the draw, refunding both, and Erin's 27 readies her again, taking 250 from her
        // alone.
        click(erin, 28);
        click(frank, 34);
        server.tick(60);
        click(erin, 27);

        // Blackjack, Russian roulette and coinflip in their countdowns.
        ItemFrame blackjack = hang("BLACKJACK_TABLE", 2);
        StandInPlayer alice = join("Alice", 1000);
        StandInPlayer bob = join("Bob", 1000);
        sit(alice, blackjack, 11);
        sit(bob, blackjack, 12);
        ItemFrame russianRoulette = hang("RUSSIAN_ROULETTE", 4);
        StandInPlayer carol = join("Carol", 1000);
        StandInPlayer dave = join("Dave", 1000);
        sit(carol, russianRoulette, 11);
        sit(dave, russianRoulette, 11);
        ItemFrame coinflip = hang("COINFLIP", 6);
        StandInPlayer george = join("George", 1000);
        StandInPlayer hank = join("Hank", 1000);
        server.use(george, coinflip);
        // George's click on 48 stakes 250 and Hank's click on 2 joins him; the 20 ticks leave the
        // coinflip in its countdown.
        click(george, 48);
        server.use(hank, coinflip);
        click(hank, 2);
        server.tick(20);

        // Before the stop, one stake per table is checked as held; after it, all eight players
        // must be at 1000.
        assertEquals(750, balance(erin));
        assertEquals(900, balance(alice));
        assertEquals(900, balance(carol));
        assertEquals(750, balance(george));
        server.stop();
        for (StandInPlayer player : List.of(erin, frank, alice, bob, carol, dave, george, hank)) {
            assertEquals(1000, balance(player), player.getName());
        }
    }
}

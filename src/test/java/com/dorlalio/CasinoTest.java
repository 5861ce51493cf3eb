package com.dorlalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server with Vault and DorlaLio loaded from plugin.yml, as the host does, and
 * stops it after each test. A test fails when a plug-in let an exception through to the server.
 */
abstract class CasinoTest {
    /** The tables in the order of the supplies menu, slots 10 to 16. */
    static final List<String> TABLES = List.of("BLACKJACK_TABLE", "ROULETTE_TABLE", "COINFLIP", "SLOT_MACHINE",
            "RUSSIAN_ROULETTE", "ROCK_PAPER_SCISSORS", "DICE");
    static final double TAX = 0.95;

    @TempDir
    File folder;
    StandInServer server;
    DorlaLio plugin;
    /** Kept, so balances can still be read once the server has stopped. */
    Economy economy;

    @BeforeEach
    void startServer() {
        server = new StandInServer(folder, null);
        server.loadVault();
        plugin = (DorlaLio) server.loadPlugin("plugin.yml");
        server.enablePlugins();
        economy = server.economy();
    }

    @AfterEach
    void stopServer() {
        server.stop();
        assertEquals(List.of(), server.errors);
    }

    StandInPlayer join(String name, double money) {
        return server.join(name, money, false);
    }

    double balance(OfflinePlayer player) {
        return economy.getBalance(player);
    }

    /** An op takes the table's map from /casino admin and hangs it in block x 64 5. */
    ItemFrame hang(String table, int x) {
        StandInPlayer admin = server.join("Admin", 0, true);
        server.dispatchCommand(admin, "casino admin");
        server.click(admin, 10 + TABLES.indexOf(table), false, -1);
        return server.placeFrame(admin, 0, x, 64, 5);
    }

    /** Right-clicks the table and picks the chip in the bet menu's slot (9 is $10, 10 is $50, 11 is $100). */
    void sit(StandInPlayer player, ItemFrame table, int chipSlot) {
        server.use(player, table);
        server.click(player, chipSlot, false, -1);
    }

    /** Advances one tick at a time until done, for at most 2000 ticks. */
    void tickUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) server.tick(1);
        assertTrue(done.getAsBoolean());
    }

    void click(StandInPlayer player, int rawSlot) {
        server.click(player, rawSlot, false, -1);
    }

    static ItemStack slot(Player player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName();
    }

    static String title(Player player) {
        return player.getOpenInventory().getTitle();
    }
}

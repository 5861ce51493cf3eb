/*
 * Bukkit plugin entry point for a casino of table games. On enable it writes the default config,
 * disables itself unless a Vault Economy provider is found, restores the map panels listed under
 * "maps" in config, builds one GUI or manager per game, registers the event listeners and wires
 * the /casino command. Other classes reach these objects through the static getInstance() and the
 * getters. The fields stay null if enabling stops at the economy check, so onDisable null-checks
 * each one before cancelling running games and slot spins. Map panels are cached per type in
 * panelMaps and backed by map ids stored in config, so a restart reuses the same map id.
 */
package com.dorlalio;

import com.dorlalio.gui.BetSelectionGUI;
import com.dorlalio.gui.BlackjackGUI;
import com.dorlalio.gui.CasinoGUI;
import com.dorlalio.gui.CoinflipGUI;
import com.dorlalio.gui.DiceGUI;
import com.dorlalio.gui.RPSGUI;
import com.dorlalio.gui.RouletteGUI;
import com.dorlalio.gui.RussianRouletteGUI;
import com.dorlalio.gui.SlotsGUI;
import com.dorlalio.listeners.BetSelectionListener;
import com.dorlalio.listeners.BlackjackListener;
import com.dorlalio.listeners.DiceListener;
import com.dorlalio.listeners.InteractiveFrameListener;
import com.dorlalio.listeners.RouletteListener;
import com.dorlalio.listeners.RussianRouletteListener;
import com.dorlalio.listeners.SlotsListener;
import com.dorlalio.managers.BlackjackManager;
import com.dorlalio.managers.CoinflipManager;
import com.dorlalio.managers.DiceManager;
import com.dorlalio.managers.RPSManager;
import com.dorlalio.managers.RouletteManager;
import com.dorlalio.managers.RussianRouletteManager;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class DorlaLio extends JavaPlugin {

    /**
     * Chat prefix built with section-sign colour codes, put in front of every message the /casino
     * handler sends.
     */
    public static final String PREFIX = "§8[§aDorlaLio§8]§r ";
    /**
     * Assigned at the very start of onEnable; it is null before that.
     */
    private static DorlaLio instance;
    /**
     * Stays null when setupEconomy fails, and the plugin is then disabled.
     */
    private Economy eco = null;

    private CasinoGUI casinoGUI;
    private BetSelectionGUI betSelectionGUI;
    private BlackjackManager blackjackManager;
    private BlackjackGUI blackjackGUI;
    private CoinflipManager coinflipManager;
    private CoinflipGUI coinflipGUI;
    private RouletteManager rouletteManager;
    private RouletteGUI rouletteGUI;
    private RussianRouletteManager russianRouletteManager;
    private RussianRouletteGUI russianRouletteGUI;
    private SlotsGUI slotsGUI;
    private RPSManager rpsManager;
    private RPSGUI rpsGUI;
    private DiceManager diceManager;
    private DiceGUI diceGUI;
    private RouletteListener rouletteListener;

    public static DorlaLio getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first, so it is already available while the constructors below run.
        instance = this;
        // Writes the bundled config.yml only if none exists yet. It must run before loadSavedMaps,
        // which reads the "maps" section.
        saveDefaultConfig();

        // This early return leaves every GUI and manager field null, which is why onDisable checks
        // each one.
        if (!setupEconomy()) {
            getLogger().severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Restore / create saved maps
        loadSavedMaps();

        // loadSavedMaps has already run by this point. That is fine because getPanelMap uses only
        // the config, the server and ImageMapRenderer, not these fields.
        casinoGUI = new CasinoGUI(this);
        betSelectionGUI = new BetSelectionGUI(this);
        blackjackManager = new BlackjackManager(this);
        blackjackGUI = new BlackjackGUI(this);
        coinflipManager = new CoinflipManager(this);
        coinflipGUI = new CoinflipGUI(this);
        rouletteManager = new RouletteManager(this);
        rouletteGUI = new RouletteGUI(this);
        russianRouletteManager = new RussianRouletteManager(this);
        russianRouletteGUI = new RussianRouletteGUI(this);
        slotsGUI = new SlotsGUI(this);
        rpsManager = new RPSManager(this);
        rpsGUI = new RPSGUI(this);
        diceManager = new DiceManager(this);
        diceGUI = new DiceGUI(this);

        // casinoGUI, coinflipGUI and rpsGUI act as listeners themselves. The roulette listener is
        // also kept in a field so getRouletteListener can return the same registered instance.
        getServer().getPluginManager().registerEvents(casinoGUI, this);
        getServer().getPluginManager().registerEvents(new InteractiveFrameListener(this), this);
        getServer().getPluginManager().registerEvents(new SlotsListener(this), this);
        getServer().getPluginManager().registerEvents(new BetSelectionListener(this), this);
        getServer().getPluginManager().registerEvents(new BlackjackListener(this), this);
        rouletteListener = new RouletteListener(this);
        getServer().getPluginManager().registerEvents(rouletteListener, this);
        getServer().getPluginManager().registerEvents(new RussianRouletteListener(this), this);
        getServer().getPluginManager().registerEvents(coinflipGUI, this);
        getServer().getPluginManager().registerEvents(rpsGUI, this);
        getServer().getPluginManager().registerEvents(new DiceListener(this), this);

        // getCommand gives null when "casino" is not declared in plugin.yml; the command setup is
        // then skipped without an error.
        PluginCommand casinoCmd = getCommand("casino");
        if (casinoCmd != null) {
            casinoCmd.setExecutor(new org.bukkit.command.CommandExecutor() {
                @Override
                public boolean onCommand(org.bukkit.command.CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
                    // Both subcommands need dorlalio.admin. Every path returns true, so
                    // Bukkit never prints its own usage text.
                    if (sender.hasPermission("dorlalio.admin")) {
                        if (args.length >= 1) {
                            if (args[0].equalsIgnoreCase("reload")) {
                                // Reload re-reads the config and reruns loadSavedMaps. getPanelMap
                                // only builds types missing from panelMaps, so types already
                                // cached keep their view and renderer, and only newly listed types
                                // are created.
                                reloadConfig();
                                loadSavedMaps();
                                sender.sendMessage(PREFIX + "§aConfiguration and Maps reloaded.");
                                return true;
                            } else if (args[0].equalsIgnoreCase("admin") && sender instanceof Player) {
                                casinoGUI.openMenu((Player) sender, "Server Casino");
                                return true;
                            }
                        }
                        sender.sendMessage(PREFIX + "§eUsage: /casino <admin|reload>");
                    } else {
                        sender.sendMessage(PREFIX + "§cYou do not have permission.");
                    }
                    return true;
                }
            });
            casinoCmd.setTabCompleter(new org.bukkit.command.TabCompleter() {
                @Override
                public java.util.List<String> onTabComplete(org.bukkit.command.CommandSender sender, org.bukkit.command.Command command, String alias, String[] args) {
                    java.util.List<String> completions = new java.util.ArrayList<>();
                    // Completes only the first argument and only for senders with dorlalio.admin.
                    // Matching is a case-insensitive prefix test, e.g. "Re" becomes "re", which
                    // matches "reload" but not "admin".
                    if (sender.hasPermission("dorlalio.admin") && args.length == 1) {
                        if ("admin".startsWith(args[0].toLowerCase())) completions.add("admin");
                        if ("reload".startsWith(args[0].toLowerCase())) completions.add("reload");
                    }
                    return completions;
                }
            });
        }

        getLogger().info("DorlaLio has been enabled!");
    }

    @Override
    public void onDisable() {
        // Each manager may be null if onEnable returned early, so every cancel call is guarded.
        if (blackjackManager != null) blackjackManager.cancelAllGames();
        if (coinflipManager != null) coinflipManager.cancelAllGames();
        if (rouletteManager != null) rouletteManager.cancelAllGames();
        if (russianRouletteManager != null) russianRouletteManager.cancelAllGames();
        if (rpsManager != null) rpsManager.cancelAllGames();
        if (diceManager != null) diceManager.cancelAllGames();
        if (slotsGUI != null) slotsGUI.cancelAllSpins();
        getLogger().info("DorlaLio has been disabled!");
    }

    /**
     * Returns false in three cases: the Vault plugin is absent, no Economy service is registered,
     * or the registered provider is null. On success eco holds the provider.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        eco = rsp.getProvider();
        return eco != null;
    }

    public Economy getEco() {
        return eco;
    }

    public CasinoGUI getCasinoGUI() {
        return casinoGUI;
    }

    public BetSelectionGUI getBetSelectionGUI() {
        return betSelectionGUI;
    }

    public BlackjackManager getBlackjackManager() {
        return blackjackManager;
    }

    public BlackjackGUI getBlackjackGUI() {
        return blackjackGUI;
    }

    public CoinflipManager getCoinflipManager() {
        return coinflipManager;
    }

    public CoinflipGUI getCoinflipGUI() {
        return coinflipGUI;
    }

    public RouletteManager getRouletteManager() {
        return rouletteManager;
    }

    public RouletteGUI getRouletteGUI() {
        return rouletteGUI;
    }

    public RussianRouletteManager getRussianRouletteManager() {
        return russianRouletteManager;
    }

    public RussianRouletteGUI getRussianRouletteGUI() {
        return russianRouletteGUI;
    }

    public SlotsGUI getSlotsGUI() {
        return slotsGUI;
    }

    public RPSManager getRPSManager() {
        return rpsManager;
    }

    public RPSGUI getRPSGUI() {
        return rpsGUI;
    }

    public DiceManager getDiceManager() {
        return diceManager;
    }

    public DiceGUI getDiceGUI() {
        return diceGUI;
    }

    public RouletteListener getRouletteListener() {
        return rouletteListener;
    }

    public double calculateTaxRate(Player p, double baseTax) {
        // Gives back baseTax unchanged; the player argument does not affect the result.
        return baseTax;
    }

    /**
     * Type name to MapView cache. Each type gets one view for the plugin's lifetime, and nothing
     * here clears it, including reload.
     */
    private java.util.Map<String, org.bukkit.map.MapView> panelMaps = new java.util.HashMap<>();

    /**
     * On the first call for a type, it reuses the map id saved under "maps.<type>" or creates a
     * new map, then attaches an image renderer and caches the view. Later calls return the cached
     * view and ignore imageName.
     */
    public org.bukkit.map.MapView getPanelMap(String type, String imageName, String title) {
        if (!panelMaps.containsKey(type)) {
            org.bukkit.map.MapView view = null;
            
            // Look up the saved map by id via reflection
            if (getConfig().contains("maps." + type)) {
                int mapId = getConfig().getInt("maps." + type);
                try {
                    // Bukkit.getMap(int) is looked up and invoked reflectively. Any exception,
                    // including the method not existing, leaves view null, so a new map is created
                    // below.
                    java.lang.reflect.Method getMap = Bukkit.class.getMethod("getMap", int.class);
                    view = (org.bukkit.map.MapView) getMap.invoke(null, mapId);
                } catch (Exception e) {
                    // Ignore
                }
            }
            
            if (view == null) {
                // Uses the first loaded world; with no worlds loaded, get(0) throws.
                view = getServer().createMap(getServer().getWorlds().get(0));
                
                // Save its ID via reflection if possible
                try {
                    // If the getId lookup or call fails, the new map is still used but its id is
                    // not saved, so the next startup creates yet another map for this type.
                    java.lang.reflect.Method getId = org.bukkit.map.MapView.class.getMethod("getId");
                    int mapId = (int) getId.invoke(view);
                    getConfig().set("maps." + type, mapId);
                    saveConfig();
                } catch (Exception e) {
                    // Ignore
                }
            }
            
            // Every existing renderer is removed so that the image renderer added next is the only
            // one drawing on this map.
            for (org.bukkit.map.MapRenderer renderer : view.getRenderers()) {
                view.removeRenderer(renderer);
            }
            view.addRenderer(new com.dorlalio.utils.ImageMapRenderer(imageName));
            panelMaps.put(type, view);
        }
        return panelMaps.get(type);
    }

    /**
     * For each direct key under "maps", the known type names are matched to an image file, e.g.
     * "DICE" to "dice.jpg". Each matched type is then passed to getPanelMap.
     */
    public void loadSavedMaps() {
        if (getConfig().contains("maps")) {
            for (String type : getConfig().getConfigurationSection("maps").getKeys(false)) {
                // Initialize all saved maps
                String imageName = "";
                if (type.equals("BLACKJACK_TABLE")) imageName = "blackjack.jpg";
                else if (type.equals("ROULETTE_TABLE")) imageName = "roulette.jpg";
                else if (type.equals("COINFLIP")) imageName = "coinflip.jpg";
                else if (type.equals("SLOT_MACHINE")) imageName = "slots.jpg";
                else if (type.equals("RUSSIAN_ROULETTE")) imageName = "russian_roulette.jpg";
                else if (type.equals("ROCK_PAPER_SCISSORS")) imageName = "rps.jpg";
                else if (type.equals("DICE")) imageName = "dice.jpg";
                
                // Keys that match none of the known types keep the empty name and are skipped, so
                // stray config entries create no map.
                if (!imageName.isEmpty()) {
                    getPanelMap(type, imageName, type);
                }
            }
        }
    }
}

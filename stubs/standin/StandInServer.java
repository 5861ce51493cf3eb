// Stand-in for a Spigot 1.20 server, which is not rebuilt: one world, players, plug-ins, events, services and ticks.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.hanging.HangingBreakEvent.RemoveCause;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapView;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/** The host's actions (join, click, hang a frame, ...) are plain methods, for the console and the tests alike. */
public class StandInServer implements Server, PluginManager, ServicesManager {
    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    /** Each log line as printed, and each exception a plug-in let through to the server. */
    public final List<String> log = new ArrayList<>();
    public final List<Throwable> errors = new ArrayList<>();
    public final List<String> consoleMessages = new ArrayList<>();
    final StandInWorld world = new StandInWorld("world");
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new ArrayList<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final List<StandInMapView> maps = new ArrayList<>();

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            print("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    private record Registration(Plugin plugin, Listener listener, Method method) {
    }

    /** The server lives in folder (plug-in data under plugins/); out prints the log and messages, or null for none. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] " + record.getMessage();
                log.add(line);
                print(line);
                if (record.getThrown() != null) {
                    errors.add(record.getThrown());
                    if (out != null) record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    void print(String line) {
        if (out != null) out.println(line.replaceAll("§.", ""));
    }

    // --- Plug-ins ---

    public Plugin loadPlugin(PluginDescriptionFile description) {
        plugins.removeIf(p -> p.getName().equals(description.getName()));
        try {
            Plugin plugin = loader.loadPlugin(description, new File(folder, "plugins/" + description.getName()));
            plugins.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + description.getName(), e);
        }
    }

    /** Loads a plug-in from a plugin.yml on the classpath. */
    public Plugin loadPlugin(String pluginYml) {
        return loadPlugin(new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream(pluginYml)));
    }

    public Plugin loadVault() {
        return loadPlugin(new PluginDescriptionFile("Vault", "1.7.3", VaultStandIn.class.getName()));
    }

    /** Enables the loaded plug-ins, each after the loaded plug-ins it depends on. */
    public void enablePlugins() {
        List<Plugin> pending = new ArrayList<>(plugins);
        while (!pending.isEmpty()) {
            Plugin next = pending.stream()
                    .filter(p -> p.getDescription().getDepend().stream().noneMatch(d -> pending.stream().anyMatch(q -> q.getName().equals(d))))
                    .findFirst().orElse(pending.get(0));
            pending.remove(next);
            enablePlugin(next);
        }
    }

    /** Disables every plug-in, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            loader.enablePlugin(plugin);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            loader.disablePlugin(plugin);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        handlers.removeIf(r -> r.plugin() == plugin);
        services.removeIf(s -> s.getPlugin() == plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Registration(plugin, listener, method));
            }
        }
    }

    /**
     * Passes the event to every handler whose parameter accepts it, in the order the listeners were registered.
     * As on a Spigot server, a plug-in that is not enabled (also while its onDisable runs) gets no events.
     */
    @Override
    public void callEvent(Event event) {
        for (Registration r : new ArrayList<>(handlers)) {
            if (!r.plugin().isEnabled() || !r.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + r.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.stream().filter(s -> s.getService() == service).findFirst().orElse(null);
    }

    /** The economy Vault serves, or null without one. */
    public Economy economy() {
        RegisteredServiceProvider<Economy> registration = getRegistration(Economy.class);
        return registration == null ? null : registration.getProvider();
    }

    // --- Server ---

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.online ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        if (id == null) throw new IllegalArgumentException("UUID id cannot be null");
        return players.computeIfAbsent(id, key -> new StandInPlayer(this, key, null));
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(InventoryType.CHEST, size, title);
    }

    @Override
    public MapView createMap(World world) {
        StandInMapView map = new StandInMapView(maps.size());
        maps.add(map);
        return map;
    }

    @Override
    public MapView getMap(int id) {
        return id >= 0 && id < maps.size() ? maps.get(id) : null;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** Runs "label args..." as the sender would type it after the slash. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = command(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The completions of the last argument; a line ending in a space completes an empty one. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = command(parts[0]);
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private PluginCommand command(String label) {
        for (Plugin plugin : plugins) {
            if (plugin.isEnabled() && plugin instanceof JavaPlugin javaPlugin && javaPlugin.getCommand(label) != null) {
                return javaPlugin.getCommand(label);
            }
        }
        return null;
    }

    // --- The host's actions ---

    /** The player named, with money put in their account; op holds every permission. */
    public StandInPlayer join(String name, double money, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = players.get(id);
        if (player == null || player.getName() == null) {
            player = new StandInPlayer(this, id, name);
            players.put(id, player);
        }
        player.op = op;
        player.online = true;
        Economy economy = economy();
        if (economy != null) economy.depositPlayer(player, money);
        return player;
    }

    public StandInPlayer player(String name) {
        return players.values().stream().filter(p -> p.online && name.equals(p.getName())).findFirst().orElse(null);
    }

    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.online = false;
    }

    /**
     * Clicks a raw slot of the open view: plainly, with shift, or with number key hotbarKey (0-8, or -1 for none).
     * A click no listener cancelled moves the items as the game would.
     */
    public InventoryClickEvent click(StandInPlayer player, int rawSlot, boolean shift, int hotbarKey) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        Inventory bottom = view.getBottomInventory();
        Slot at = slot(view, rawSlot);
        Inventory clicked = at.inventory();
        int slot = at.index();
        ItemStack current = clicked == null ? null : clicked.getItem(slot);
        InventoryAction action = hotbarKey >= 0 ? InventoryAction.HOTBAR_SWAP
                : shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : current == null ? (player.cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                : player.cursor == null ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, clicked, slot, action, hotbarKey, player.cursor);
        callEvent(event);
        if (event.isCancelled() || clicked == null || player.getOpenInventory() != view) return event;
        ItemStack item = clicked.getItem(slot);
        if (action == InventoryAction.HOTBAR_SWAP) {
            clicked.setItem(slot, bottom.getItem(hotbarKey));
            bottom.setItem(hotbarKey, item);
        } else if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            Inventory other = clicked == top ? bottom : top;
            if (item != null && other.getType() != InventoryType.CRAFTING && other.addItem(item).isEmpty()) clicked.setItem(slot, null);
        } else {
            clicked.setItem(slot, player.cursor);
            player.cursor = item;
        }
        return event;
    }

    /**
     * Drags the item on the cursor onto one raw slot of the open view, holding the button down as it moves, which a
     * server reports as a drag, not a click. A drag no listener cancelled leaves the item in an empty slot. Null when
     * the cursor is empty.
     */
    public InventoryDragEvent drag(StandInPlayer player, int rawSlot) {
        if (player.cursor == null) return null;
        InventoryView view = player.getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(view, player.cursor, Set.of(rawSlot));
        callEvent(event);
        Slot at = slot(view, rawSlot);
        if (event.isCancelled() || at.inventory() == null || player.getOpenInventory() != view || at.inventory().getItem(at.index()) != null) return event;
        at.inventory().setItem(at.index(), player.cursor);
        player.cursor = null;
        return event;
    }

    /** A slot of an inventory; inventory is null for a raw slot the stand-in does not map (armour and off hand). */
    private record Slot(Inventory inventory, int index) {
    }

    /** Raw slots run through the top inventory, then the bottom's slots 9-35 and its hotbar 0-8. */
    private static Slot slot(InventoryView view, int rawSlot) {
        Inventory top = view.getTopInventory();
        int bottomStart = top.getType() == InventoryType.CRAFTING ? 9 : top.getSize();
        if (rawSlot < top.getSize()) return new Slot(top, rawSlot);
        if (rawSlot < bottomStart || rawSlot >= bottomStart + 36) return new Slot(null, -1);
        return new Slot(view.getBottomInventory(), rawSlot - bottomStart < 27 ? rawSlot - bottomStart + 9 : rawSlot - bottomStart - 27);
    }

    public InventoryView openChest(StandInPlayer player) {
        return player.openInventory(createInventory(null, 27, "Chest"));
    }

    /** Hangs an item frame in block x y z on the block north of it, holding the item from an inventory slot. */
    public ItemFrame placeFrame(StandInPlayer player, int inventorySlot, int x, int y, int z) {
        StandInEntity.Frame frame = new StandInEntity.Frame(world, x, y, z);
        frame.setItem(player.getInventory().getItem(inventorySlot));
        player.getInventory().setItem(inventorySlot, null);
        world.entities.add(frame);
        return frame;
    }

    public ItemFrame frameAt(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        return world.getEntitiesByClass(ItemFrame.class).stream()
                .filter(f -> f.getLocation().getBlock().equals(block)).findFirst().orElse(null);
    }

    /** A right-click on the frame. */
    public PlayerInteractEntityEvent use(StandInPlayer player, ItemFrame frame) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, frame);
        callEvent(event);
        return event;
    }

    /** A punch: the frame is damaged, and when that is not cancelled it breaks, unless that is cancelled. */
    public Event hit(StandInPlayer player, ItemFrame frame) {
        EntityDamageByEntityEvent damage = new EntityDamageByEntityEvent(player, frame, DamageCause.ENTITY_ATTACK, 1);
        callEvent(damage);
        if (damage.isCancelled()) return damage;
        HangingBreakByEntityEvent breaking = new HangingBreakByEntityEvent(frame, player);
        callEvent(breaking);
        if (!breaking.isCancelled()) frame.remove();
        return breaking;
    }

    /** Breaks a block; frames hanging on it then fall off by physics. */
    public BlockBreakEvent breakBlock(StandInPlayer player, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        callEvent(event);
        if (event.isCancelled()) return event;
        for (ItemFrame frame : world.getEntitiesByClass(ItemFrame.class)) {
            if (frame.getLocation().getBlock().getRelative(frame.getAttachedFace()).equals(block)) {
                HangingBreakEvent physics = new HangingBreakEvent(frame, RemoveCause.PHYSICS);
                callEvent(physics);
                if (!physics.isCancelled()) frame.remove();
            }
        }
        return event;
    }

    /** Drops the item of an inventory slot on the ground; null when the slot is empty. */
    public PlayerDropItemEvent drop(StandInPlayer player, int inventorySlot) {
        ItemStack stack = player.getInventory().getItem(inventorySlot);
        if (stack == null) return null;
        player.getInventory().setItem(inventorySlot, null);
        StandInEntity.Drop drop = new StandInEntity.Drop(world, player.getLocation(), stack);
        world.entities.add(drop);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, drop);
        callEvent(event);
        if (event.isCancelled()) {
            drop.remove();
            player.getInventory().setItem(inventorySlot, stack);
        }
        return event;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }
}

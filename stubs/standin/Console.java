// Stand-in for the Minecraft server's console: loads Vault's stand-in and DorlaLio, then plays one action a line from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.entity.ItemFrame;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Time passes only with "tick", so a run piped in is repeatable. */
public final class Console {
    private static final String USAGE = "Usage: join NAME MONEY [op] | quit NAME | money NAME | tick N | /casino ... | stop"
            + " | NAME /casino ... | NAME tab casino ARG | NAME view | NAME inv | NAME click SLOT [shift | key N] | NAME drag SLOT"
            + " | NAME close | NAME chest | NAME place SLOT X Y Z | NAME use X Y Z | NAME hit X Y Z | NAME break X Y Z | NAME drop SLOT";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("target/server"), System.out);
        server.loadVault();
        server.loadPlugin("plugin.yml");
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The loop catches stop itself, so it never reaches command dispatch, whereas on the
        // server's console stop is a command.
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
        }
        server.stop();
    }

    private static void run(StandInServer server, String line) {
        String[] w = line.trim().split(" +");
        if (w[0].startsWith("/")) {
            server.dispatchCommand(server.console, line.trim().substring(1));
        } else if (w[0].equals("join")) {
            server.join(w[1], Double.parseDouble(w[2]), w.length > 3 && w[3].equals("op"));
        } else if (w[0].equals("quit")) {
            server.quit(player(server, w[1]));
        } else if (w[0].equals("money")) {
            System.out.println(w[1] + " has $" + server.economy().getBalance(player(server, w[1])));
        } else if (w[0].equals("tick")) {
            server.tick(Integer.parseInt(w[1]));
        } else {
            act(server, player(server, w[0]), w, line);
        }
    }

    /**
     * A player's own clicks, drags, drops and frame hits are played from here; the server's
     * console can only run commands as the console itself and cannot act for a player.
     */
    private static void act(StandInServer server, StandInPlayer player, String[] w, String line) {
        Event event = null;
        switch (w[1].startsWith("/") ? "/" : w[1]) {
            case "/" -> server.dispatchCommand(player, line.substring(line.indexOf('/') + 1).trim());
            case "tab" -> System.out.println(server.tabComplete(player, line.substring(line.indexOf("tab ") + 4)));
            case "view" -> {
                System.out.println(strip(player.getOpenInventory().getTitle()));
                print(player.getOpenInventory().getTopInventory());
            }
            case "inv" -> print(player.getInventory());
            case "click" -> event = server.click(player, Integer.parseInt(w[2]),
                    w.length > 3 && w[3].equals("shift"), w.length > 4 && w[3].equals("key") ? Integer.parseInt(w[4]) : -1);
            case "drag" -> event = server.drag(player, Integer.parseInt(w[2]));
            case "close" -> player.closeInventory();
            case "chest" -> server.openChest(player);
            case "place" -> server.placeFrame(player, Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            case "use" -> event = server.use(player, frame(server, w));
            case "hit" -> event = server.hit(player, frame(server, w));
            case "break" -> event = server.breakBlock(player, Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "drop" -> event = server.drop(player, Integer.parseInt(w[2]));
            default -> throw new IllegalArgumentException(w[1]);
        }
        if (event instanceof Cancellable cancellable && cancellable.isCancelled()) System.out.println("cancelled");
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.player(name);
        if (player == null) throw new IllegalArgumentException(name);
        return player;
    }

    private static ItemFrame frame(StandInServer server, String[] w) {
        ItemFrame frame = server.frameAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
        if (frame == null) throw new IllegalArgumentException("no frame");
        return frame;
    }

    private static void print(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            List<String> lore = meta == null ? null : meta.getLore();
            System.out.println("  " + slot + " " + item.getType()
                    + (meta != null && meta.getDisplayName() != null ? " " + strip(meta.getDisplayName()) : "")
                    + (lore != null && !lore.isEmpty() ? " | " + strip(String.join(" | ", lore)) : ""));
        }
    }

    private static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}

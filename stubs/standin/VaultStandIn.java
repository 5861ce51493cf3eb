// Stand-in for the Vault plug-in with an economy plug-in behind it: registers an in-memory Economy keyed by player UUID.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultStandIn extends JavaPlugin {

    @Override
    public void onEnable() {
        // Registers its own in-memory Economy, whereas the real Vault plug-in holds no balances
        // and registers an Economy only by hooking an installed economy plug-in.
        getServer().getServicesManager().register(Economy.class, new Accounts(), this, ServicePriority.Normal);
    }

    private static final class Accounts implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0 || balance < amount) {
                return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
            }
            balances.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
            balances.put(player.getUniqueId(), balance + amount);
            return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
        }
    }
}

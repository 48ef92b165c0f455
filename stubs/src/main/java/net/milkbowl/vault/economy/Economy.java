// Stand-in for Vault's Economy: balances in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Economy {
    final Map<Player, Double> balances = new HashMap<>();

    public double getBalance(Player player) {
        return balances.getOrDefault(player, 0.0);
    }

    /**
     * Returns nothing, unlike Vault, which returns an EconomyResponse.
     */
    public void withdrawPlayer(Player player, double amount) {
        depositPlayer(player, -amount);
    }

    public void depositPlayer(Player player, double amount) {
        balances.merge(player, amount, Double::sum);
    }
}

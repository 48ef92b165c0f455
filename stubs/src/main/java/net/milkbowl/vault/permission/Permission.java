// Stand-in for Vault's Permission.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public class Permission {
    public boolean playerAdd(Player player, String node) {
        return player.permissions.add(node);
    }
}

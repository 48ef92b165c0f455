// Stand-in for Bukkit's Player: a console player.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
    public final Set<String> permissions = new HashSet<>();
    public boolean op;
    public Inventory open;
    final Server server;
    final String name;
    final Inventory inventory = new Inventory(36, "inventory");
    ItemStack hand;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Fires a PlayerChatEvent with no cancel check, then prints the final message as <name> text.
     */
    public void chat(String message) {
        PlayerChatEvent event = new PlayerChatEvent(this, message);
        server.callEvent(event);
        System.out.println("<" + name + "> " + event.getMessage());
    }

    /**
     * Prints the menu instead of showing it.
     */
    public void openInventory(Inventory menu) {
        open = menu;
        sendMessage("opens " + menu.getTitle());
        System.out.print(menu);
    }

    public void closeInventory() {
        open = null;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return hand;
    }

    public void setItemInHand(ItemStack item) {
        hand = item;
    }
}

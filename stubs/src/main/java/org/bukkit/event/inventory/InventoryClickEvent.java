// Bukkit API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Extends PlayerEvent here; in Bukkit it is an InventoryInteractEvent instead.
 */
public class InventoryClickEvent extends PlayerEvent {
    final Inventory clicked;
    final ItemStack current;
    public boolean cancelled;

    public InventoryClickEvent(Player who, Inventory clicked, ItemStack current) {
        super(who);
        this.clicked = clicked;
        this.current = current;
    }

    public Player getWhoClicked() {
        return player;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public ItemStack getCurrentItem() {
        return current;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

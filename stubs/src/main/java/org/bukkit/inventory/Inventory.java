// Bukkit API stand-in.
package org.bukkit.inventory;

public class Inventory {
    final String title;
    final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : new ItemStack(item);
    }

    /**
     * Neither stacks nor returns leftovers; Bukkit's addItem returns what did not fit.
     */
    public void addItem(ItemStack... add) {
        for (ItemStack item : add) {
            setItem(firstEmpty(), item);
        }
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        String text = "";
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                text += "  " + i + " " + items[i] + "\n";
            }
        }
        return text;
    }
}

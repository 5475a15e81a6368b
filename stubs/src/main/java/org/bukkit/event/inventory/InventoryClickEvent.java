package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit API's InventoryClickEvent: a click on a raw slot of the open view. Raw
 * slots below the open inventory's size are its own; the next ones are the player's inventory.
 */
public class InventoryClickEvent {

    private final Player whoClicked;
    private final Inventory inventory;
    private final int rawSlot;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int rawSlot) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The open inventory, the player's own, or null for a slot outside both.
     */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        if (rawSlot < inventory.getSize()) {
            return inventory;
        }
        return getSlot() < whoClicked.getInventory().getSize() ? whoClicked.getInventory() : null;
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory() == null ? null : getClickedInventory().getItem(getSlot());
    }

    /**
     * The slot's index within the clicked inventory.
     */
    public int getSlot() {
        return rawSlot < inventory.getSize() ? rawSlot : rawSlot - inventory.getSize();
    }

    /**
     * The stand-in moves no items on a click, so there is nothing to cancel.
     */
    public void setCancelled(boolean cancelled) {
    }
}

package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit API's InventoryClickEvent: a click on a slot of the open inventory.
 */
public class InventoryClickEvent {

    private final Player whoClicked;
    private final Inventory inventory;
    private final int slot;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int slot) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Null for a slot outside the open inventory.
     */
    public Inventory getClickedInventory() {
        return slot >= 0 && slot < inventory.getSize() ? inventory : null;
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory() == null ? null : inventory.getItem(slot);
    }

    public int getSlot() {
        return slot;
    }

    /**
     * The stand-in moves no items on a click, so there is nothing to cancel.
     */
    public void setCancelled(boolean cancelled) {
    }
}

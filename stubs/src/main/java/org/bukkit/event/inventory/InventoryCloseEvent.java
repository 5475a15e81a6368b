package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

/**
 * Stand-in for the Bukkit API's InventoryCloseEvent: fired when a player's inventory closes.
 */
public class InventoryCloseEvent {

    private final Inventory inventory;

    public InventoryCloseEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * The inventory that closed.
     */
    public Inventory getInventory() {
        return inventory;
    }
}

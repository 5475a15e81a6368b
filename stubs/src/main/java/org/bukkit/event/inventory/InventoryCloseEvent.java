package org.bukkit.event.inventory;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API's InventoryCloseEvent.
 */
public class InventoryCloseEvent {

    private final Player player;

    public InventoryCloseEvent(Player player) {
        this.player = player;
    }
}

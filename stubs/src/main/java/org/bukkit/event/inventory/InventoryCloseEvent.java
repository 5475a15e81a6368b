package org.bukkit.event.inventory;

/**
 * Stand-in for the Bukkit API's InventoryCloseEvent: fired when a player's inventory closes.
 */
public class InventoryCloseEvent {
}

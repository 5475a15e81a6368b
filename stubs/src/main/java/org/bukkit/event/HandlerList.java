package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Stand-in for the Bukkit API's HandlerList: unregisters a listener from every event.
 */
public class HandlerList {

    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterAll(listener);
    }
}

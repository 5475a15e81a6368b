package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API's PluginManager: registered listeners and event delivery.
 */
public class PluginManager {

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void unregisterAll(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the event to each @EventHandler method that takes its type, on the listeners
     * registered when the call began; a handler may register or unregister listeners meanwhile.
     */
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        StandInServer.print("[SEVERE] Could not pass " + event.getClass().getSimpleName()
                                + " to " + listener.getClass().getName());
                        StandInServer.printStackTrace(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
    }
}

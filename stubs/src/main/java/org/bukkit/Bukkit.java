package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API's Bukkit: static access to the running stand-in server.
 */
public final class Bukkit {

    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static ServicesManager getServicesManager() {
        return server.servicesManager;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static World getWorld(String name) {
        return server.worlds.get(name);
    }

    /**
     * The holder is ignored, unlike Bukkit, which keeps it for getHolder.
     */
    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }

    /**
     * Also prints each command line, which Bukkit does not.
     */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        StandInServer.print("dispatched: " + commandLine);
        return server.dispatch(sender, commandLine);
    }
}

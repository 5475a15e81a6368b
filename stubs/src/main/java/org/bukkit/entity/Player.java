package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API's Player: an offline-mode player of the stand-in server whose
 * messages and inventories are printed. An op has every permission, others none.
 */
public class Player implements CommandSender {

    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Location location;
    private final Inventory inventory;
    private Block target;
    private Inventory openInventory;

    public Player(String name, boolean op, Location location) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = location;
        this.inventory = new Inventory(36, name);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    /**
     * The block set by the console's look line, whatever the distance; else the block at the feet.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        return target != null ? target : location.getBlock();
    }

    public void lookAt(Block block) {
        target = block;
    }

    /**
     * The player's own 36 slots, empty at join; the console's item line fills them.
     */
    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    /**
     * Opening an inventory over another closes that one first, as the server does.
     */
    public void openInventory(Inventory inventory) {
        Inventory previous = openInventory;
        openInventory = inventory;
        if (previous != null) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(previous));
        }
        StandInServer.print("[" + name + "] opened: " + ChatColor.stripColor(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                String text = slot + " " + item.getType()
                        + (meta.getDisplayName() == null ? "" : " " + meta.getDisplayName())
                        + (meta.getLore().isEmpty() ? "" : " " + meta.getLore());
                StandInServer.print("  " + ChatColor.stripColor(text));
            }
        }
    }

    public void closeInventory() {
        if (openInventory != null) {
            Inventory closed = openInventory;
            openInventory = null;
            StandInServer.print("[" + name + "] closed inventory");
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        }
    }
}

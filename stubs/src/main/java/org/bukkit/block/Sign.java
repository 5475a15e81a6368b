package org.bukkit.block;

import org.bukkit.ChatColor;
import org.bukkit.Location;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API's Sign: four lines, printed by the stand-in server on update().
 */
public class Sign extends BlockState {

    private final String[] lines = {"", "", "", ""};

    public Sign(Block block) {
        super(block);
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    public void update() {
        Location location = block.getLocation();
        StandInServer.print("[sign " + location.getWorld().getName() + " " + location.getBlockX() + " "
                + location.getBlockY() + " " + location.getBlockZ() + "] "
                + ChatColor.stripColor(String.join(" | ", lines)));
    }
}

package org.bukkit;

/**
 * Stand-in for the Bukkit API's Material: the blocks and items this project and the console use.
 */
public enum Material {
    AIR, OAK_SIGN, WRITTEN_BOOK, ENCHANTED_BOOK, COMPASS, CLOCK, REDSTONE, RED_BANNER,
    RED_WOOL, BLUE_WOOL, GREEN_WOOL, YELLOW_WOOL, RED_CONCRETE, BLUE_CONCRETE, GREEN_CONCRETE,
    YELLOW_CONCRETE, GRAY_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE;

    public boolean isAir() {
        return this == AIR;
    }
}

package org.bukkit;

/**
 * Stand-in for the Bukkit API's ChatColor: the colours this project uses, as section-sign codes.
 */
public enum ChatColor {
    DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private static final String CODES = "0-9A-Fa-fK-Ok-oRr";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }

    /**
     * Unlike Bukkit, which also lowercases the code letter, this keeps its case.
     */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[" + CODES + "])", "§");
    }

    public static String stripColor(String text) {
        return text.replaceAll("§[" + CODES + "]", "");
    }
}

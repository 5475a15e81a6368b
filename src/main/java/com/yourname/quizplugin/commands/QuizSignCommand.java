/*
 * Handles a player-only command that manages ranking signs through the plugin's sign manager, with
 * create, remove, update and list subcommands. onCommand rejects non-player senders, checks the
 * "quiz.admin.sign" permission, then dispatches on the lowercased first argument. create accepts a
 * type of daily or tower and a rank of 1 or more, then registers the sign block the player is
 * looking at. remove unregisters that block, and update and list delegate straight to the manager.
 * Registered signs are held by the manager reached through plugin.getSignManager(), not by this
 * class, and every branch returns true.
 */
package com.yourname.quizplugin.commands;

import com.yourname.quizplugin.QuizPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * 看板管理コマンド
 */
public class QuizSignCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Used only to reach the sign manager, which is fetched again on each call rather than cached
     * here.
     */
    private final QuizPlugin plugin;
    
    public QuizSignCommand(QuizPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "\u3053\u306e\u30b3\u30de\u30f3\u30c9\u306f\u30d7\u30ec\u30a4\u30e4\u30fc\u306e\u307f\u5b9f\u884c\u3067\u304d\u307e\u3059\u3002");
            return true;
        }
        
        if (!player.hasPermission("quiz.admin.sign")) {
            player.sendMessage(ChatColor.RED + "\u6a29\u9650\u304c\u3042\u308a\u307e\u305b\u3093\u3002");
            player.sendMessage(ChatColor.YELLOW + "\u5fc5\u8981\u306a\u6a29\u9650: quiz.admin");
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        // Subcommands match case-insensitively; anything unrecognised falls through to the help
        // text.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "create":
                return handleCreate(player, args);
            case "remove":
                return handleRemove(player);
            case "update":
                return handleUpdate(player);
            case "list":
                return handleList(player);
            default:
                sendHelp(player);
                return true;
        }
    }
    
    /**
     * 看板を登録
     */
    private boolean handleCreate(Player player, String[] args) {
        // args[0] is "create", so both a type and a rank are required, e.g. "/quizsign create
        // tower 2".
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "\u4f7f\u3044\u65b9: /quizsign create <\u30bf\u30a4\u30d7> <\u9806\u4f4d>");
            player.sendMessage(ChatColor.YELLOW + "\u30bf\u30a4\u30d7: daily (\u30c7\u30a4\u30ea\u30fc\u6b63\u89e3\u6570), tower (\u30bf\u30ef\u30fc\u5230\u9054\u968e)");
            player.sendMessage(ChatColor.YELLOW + "\u9806\u4f4d: 1, 2, 3, ...");
            return true;
        }
        
        // The type is lowercased and limited to exactly two words, so registerSign only ever
        // receives "daily" or "tower" in lowercase.
        String type = args[1].toLowerCase();
        if (!type.equals("daily") && !type.equals("tower")) {
            player.sendMessage(ChatColor.RED + "\u7121\u52b9\u306a\u30bf\u30a4\u30d7\u3067\u3059\u3002daily \u307e\u305f\u306f tower \u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
            return true;
        }
        
        int rank;
        try {
            // parseInt throws NumberFormatException for text such as "abc" or a value beyond int
            // range such as "99999999999". Zero and negative values are rejected separately, so
            // any rank that gets through is at least 1.
            rank = Integer.parseInt(args[2]);
            if (rank < 1) {
                player.sendMessage(ChatColor.RED + "\u9806\u4f4d\u306f1\u4ee5\u4e0a\u306e\u6570\u5024\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                return true;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "\u9806\u4f4d\u306f\u6570\u5024\u3067\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
            return true;
        }
        
        // A null transparency set makes only air see-through, and 5 is the maximum reach in
        // blocks. The material-name test accepts any type whose name contains "SIGN", so standing,
        // wall and hanging variants all qualify.
        Block targetBlock = player.getTargetBlock(null, 5);
        if (targetBlock == null || !targetBlock.getType().name().contains("SIGN")) {
            player.sendMessage(ChatColor.RED + "\u770b\u677f\u3092\u898b\u3066\u304f\u3060\u3055\u3044\u3002\uff085\u30d6\u30ed\u30c3\u30af\u4ee5\u5185\uff09");
            return true;
        }
        
        // Signs are keyed by block location; a false result from the manager takes the else branch
        // and no confirmation is sent.
        if (plugin.getSignManager().registerSign(targetBlock.getLocation(), type, rank)) {
            player.sendMessage(ChatColor.GREEN + "\u30e9\u30f3\u30ad\u30f3\u30b0\u770b\u677f\u3092\u767b\u9332\u3057\u307e\u3057\u305f\uff01");
            player.sendMessage(ChatColor.YELLOW + "\u30bf\u30a4\u30d7: " + (type.equals("daily") ? "\u30c7\u30a4\u30ea\u30fc\u6b63\u89e3\u6570" : "\u30bf\u30ef\u30fc\u5230\u9054\u968e"));
            player.sendMessage(ChatColor.YELLOW + "\u9806\u4f4d: " + rank + "\u4f4d");
        } else {
            player.sendMessage(ChatColor.RED + "\u770b\u677f\u306e\u767b\u9332\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
        }
        
        return true;
    }
    
    /**
     * 看板を削除
     */
    private boolean handleRemove(Player player) {
        // Uses the same 5-block sign lookup as create, so the player must aim at the same block
        // that was registered.
        Block targetBlock = player.getTargetBlock(null, 5);
        if (targetBlock == null || !targetBlock.getType().name().contains("SIGN")) {
            player.sendMessage(ChatColor.RED + "\u770b\u677f\u3092\u898b\u3066\u304f\u3060\u3055\u3044\u3002\uff085\u30d6\u30ed\u30c3\u30af\u4ee5\u5185\uff09");
            return true;
        }
        
        // The location is passed to the manager unchanged; when it reports false, the else branch
        // sends a different message.
        if (plugin.getSignManager().unregisterSign(targetBlock.getLocation())) {
            player.sendMessage(ChatColor.GREEN + "\u30e9\u30f3\u30ad\u30f3\u30b0\u770b\u677f\u3092\u524a\u9664\u3057\u307e\u3057\u305f\u3002");
        } else {
            player.sendMessage(ChatColor.RED + "\u3053\u306e\u770b\u677f\u306f\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        }
        
        return true;
    }
    
    /**
     * 看板を手動更新
     */
    private boolean handleUpdate(Player player) {
        // The confirmation is sent only after updateAllSigns returns.
        plugin.getSignManager().updateAllSigns();
        player.sendMessage(ChatColor.GREEN + "\u3059\u3079\u3066\u306e\u30e9\u30f3\u30ad\u30f3\u30b0\u770b\u677f\u3092\u66f4\u65b0\u3057\u307e\u3057\u305f\u3002");
        return true;
    }
    
    /**
     * 登録済み看板の数を表示
     */
    private boolean handleList(Player player) {
        // Only the number of registered signs is shown; no locations or types are listed.
        int count = plugin.getSignManager().getSignCount();
        
        player.sendMessage(ChatColor.GOLD + "========== \u767b\u9332\u6e08\u307f\u770b\u677f ==========");
        player.sendMessage(ChatColor.YELLOW + "\u767b\u9332\u6570: " + count + "\u500b");
        player.sendMessage(ChatColor.GRAY + "\u203b\u770b\u677f\u306f5\u5206\u3054\u3068\u306b\u81ea\u52d5\u66f4\u65b0\u3055\u308c\u307e\u3059");
        player.sendMessage(ChatColor.GOLD + "================================");
        
        return true;
    }
    
    /**
     * ヘルプを表示
     */
    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "===== QuizSign \u30b3\u30de\u30f3\u30c9 =====");
        player.sendMessage(ChatColor.YELLOW + "/quizsign create <\u30bf\u30a4\u30d7> <\u9806\u4f4d> " + ChatColor.WHITE + "- \u770b\u677f\u3092\u767b\u9332");
        player.sendMessage(ChatColor.YELLOW + "/quizsign remove " + ChatColor.WHITE + "- \u770b\u677f\u3092\u524a\u9664");
        player.sendMessage(ChatColor.YELLOW + "/quizsign update " + ChatColor.WHITE + "- \u624b\u52d5\u66f4\u65b0");
        player.sendMessage(ChatColor.YELLOW + "/quizsign list " + ChatColor.WHITE + "- \u4e00\u89a7\u8868\u793a");
        // Sends a line holding only a color code, which shows in chat as a blank spacer line
        // before the type descriptions.
        player.sendMessage("" + ChatColor.GRAY);
        player.sendMessage(ChatColor.GRAY + "\u30bf\u30a4\u30d7:");
        player.sendMessage(ChatColor.GRAY + "  daily - \u30c7\u30a4\u30ea\u30fc\u6b63\u89e3\u6570\u30e9\u30f3\u30ad\u30f3\u30b0");
        player.sendMessage(ChatColor.GRAY + "  tower - \u30bf\u30ef\u30fc\u5230\u9054\u968e\u30e9\u30f3\u30ad\u30f3\u30b0");
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // The rank suggestions for the third word are only hints; handleCreate accepts any integer
        // of 1 or more, not just 1 to 5.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("create", "remove", "update", "list"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            completions.addAll(Arrays.asList("daily", "tower"));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("create")) {
            completions.addAll(Arrays.asList("1", "2", "3", "4", "5"));
        }
        
        // Filters candidates by a case-insensitive prefix of the word being typed, so "2" leaves
        // only "2" and "d" leaves "daily".
        return completions.stream()
            .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
            .collect(Collectors.toList());
    }
}

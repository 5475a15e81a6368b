/*
 * Handles the player quiz commands. /quiz goes to a ranking lookup that only prints chat lines and
 * so accepts any sender, while /qd and /qt need a player and open a new daily or tower quiz
 * window. The plug-in and ranking manager are passed in once and shared by every call.
 */
package com.yourname.quizplugin.commands;

import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.gui.DailyQuizGUI;
import com.yourname.quizplugin.gui.TowerQuizGUI;
import com.yourname.quizplugin.manager.RankingManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * プレイヤー用コマンド /qd（デイリークイズ）, /qt（クイズタワー）, /quiz ranking（ランキング）
 */
public class QuizCommand implements CommandExecutor {

    private final QuizPlugin plugin;
    private final RankingManager rankingManager;

    public QuizCommand(QuizPlugin plugin, RankingManager rankingManager) {
        this.plugin = plugin;
        this.rankingManager = rankingManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Rankings are only chat lines, so the console may ask for them too.
        if (command.getName().equals("quiz")) {
            return handleRanking(sender, args);
        }

        // /qd and /qt open a chest GUI, which only a player has.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "このコマンドはプレイヤーのみ実行できます。");
            return true;
        }

        // A fresh GUI per command, as the quiz NPC does.
        if (command.getName().equals("qd")) {
            new DailyQuizGUI(plugin, player).open();
        } else {
            // /quiz has already returned above, so this branch is reached by /qt; any other
            // command bound to this executor would also open the tower.
            new TowerQuizGUI(plugin, player).open();
        }
        // Returning true keeps Bukkit from printing the usage text from plugin.yml.
        return true;
    }

    /**
     * /quiz ranking <accuracy|correct|tower> - ランキングを表示
     */
    private boolean handleRanking(CommandSender sender, String[] args) {
        // Example: "/quiz ranking Tower" gives "tower", while "/quiz ranking" with no second word
        // or "/quiz top x" gives "", which falls to the usage text. Words after the type are
        // ignored.
        String type = args.length >= 2 && args[0].equalsIgnoreCase("ranking") ? args[1].toLowerCase() : "";
        switch (type) {
            case "accuracy":
                rankingManager.showAccuracyRanking(sender);
                break;
            case "correct":
                rankingManager.showTotalCorrectRanking(sender);
                break;
            case "tower":
                rankingManager.showTowerRanking(sender);
                break;
            default:
                sender.sendMessage(ChatColor.RED + "使い方: /quiz ranking <accuracy|correct|tower>");
                sender.sendMessage(ChatColor.YELLOW + "accuracy: 正解率, correct: 総正解数, tower: タワー到達階");
                break;
        }
        return true;
    }
}

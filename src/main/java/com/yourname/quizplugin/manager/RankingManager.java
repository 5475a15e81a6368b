/*
 * Builds three leaderboards from the in-memory records of PlayerDataManager and sends them to a
 * command sender as chat lines. Each board is recomputed from the current records on every call.
 * rankings.display_top sets how many rows each board shows. checkAndResetIfNeeded calls
 * performMonthlyReset when the schedule is "monthly", the month has changed since the last reset,
 * and today is the configured reset day.
 */
package com.yourname.quizplugin.manager;

import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.model.PlayerData;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * ランキングの管理クラス（月次リセット対応）
 */
public class RankingManager {
    
    private final QuizPlugin plugin;
    private final PlayerDataManager playerDataManager;
    /**
     * Set to the current month at construction, so no reset happens in the month the manager was
     * created. It moves forward only after a reset runs.
     */
    private YearMonth lastResetMonth;
    
    public RankingManager(QuizPlugin plugin, PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.lastResetMonth = YearMonth.now();
    }
    
    /**
     * 月次リセットのチェック
     */
    public void checkAndResetIfNeeded() {
        String resetSchedule = plugin.getConfig().getString("rankings.reset_schedule", "monthly");
        // Any schedule value other than "monthly" turns the check off entirely.
        if (!resetSchedule.equals("monthly")) return;
        
        YearMonth currentMonth = YearMonth.now();
        if (!currentMonth.equals(lastResetMonth)) {
            int resetDay = plugin.getConfig().getInt("rankings.reset_day", 1);
            // A reset runs only if a check happens on that exact day of the month. If no check
            // happens that day, the change of month is still pending for the same day next month.
            // A reset_day larger than the month's length never matches in that month.
            if (LocalDate.now().getDayOfMonth() == resetDay) {
                performMonthlyReset();
                // Recording the month here makes further checks in the same month do nothing.
                lastResetMonth = currentMonth;
            }
        }
    }
    
    /**
     * 月次リセットを実行
     */
    private void performMonthlyReset() {
        // 現状はログ出力のみ
        plugin.getLogger().info("Performing monthly ranking reset...");
    }
    
    /**
     * 正解率ランキングを表示
     */
    public void showAccuracyRanking(CommandSender sender) {
        int topN = plugin.getConfig().getInt("rankings.display_top", 10);
        
        // Only players with at least 10 answered questions are listed, sorted by accuracy from
        // highest to lowest. Ties keep the HashMap's iteration order.
        List<PlayerData> ranked = playerDataManager.getAllPlayerData().stream()
            .filter(p -> p.getTotalQuestions() >= 10) // 最低10問以上回答した人
            .sorted(Comparator.comparingDouble(PlayerData::getAccuracyRate).reversed())
            .limit(topN)
            .collect(Collectors.toList());
        
        sender.sendMessage(ChatColor.GOLD + "========== 正解率ランキング ==========");
        int rank = 1;
        for (PlayerData data : ranked) {
            String medal = getMedal(rank);
            // The rate is printed with one decimal place followed by a percent sign, so 87.46
            // prints as 87.5%.
            sender.sendMessage(String.format("%s %s%d位 %s%s %s%.1f%%",
                medal, ChatColor.GOLD, rank, ChatColor.GREEN, data.getName(),
                ChatColor.AQUA, data.getAccuracyRate()));
            rank++;
        }
        
        if (ranked.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "まだランキングデータがありません");
        }
        
        sender.sendMessage(ChatColor.GOLD + "====================================");
    }
    
    /**
     * 総正解数ランキングを表示
     */
    public void showTotalCorrectRanking(CommandSender sender) {
        int topN = plugin.getConfig().getInt("rankings.display_top", 10);
        
        // There is no minimum here, so players with zero correct answers can appear.
        List<PlayerData> ranked = playerDataManager.getAllPlayerData().stream()
            .sorted(Comparator.comparingInt(PlayerData::getCorrectAnswers).reversed())
            .limit(topN)
            .collect(Collectors.toList());
        
        sender.sendMessage(ChatColor.GOLD + "========== 総正解数ランキング ==========");
        int rank = 1;
        for (PlayerData data : ranked) {
            String medal = getMedal(rank);
            sender.sendMessage(String.format("%s %s%d位 %s%s %s%d問正解",
                medal, ChatColor.GOLD, rank, ChatColor.GREEN, data.getName(),
                ChatColor.AQUA, data.getCorrectAnswers()));
            rank++;
        }
        
        if (ranked.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "まだランキングデータがありません");
        }
        
        sender.sendMessage(ChatColor.GOLD + "=======================================");
    }
    
    /**
     * タワーランキングを表示
     */
    public void showTowerRanking(CommandSender sender) {
        // Players at floor 100 or above are sorted by best time from lowest to highest. The rest,
        // with a floor from 1 to 99, are sorted by floor from highest to lowest and fill the
        // remaining rows. Example: with topN 10 and 3 clearers, up to 7 others are shown. When the
        // clearers fill all topN rows, limit(0) leaves no others.
        int topN = plugin.getConfig().getInt("rankings.display_top", 10);
        
        // 100階到達者を時間順
        List<PlayerData> clearers = playerDataManager.getAllPlayerData().stream()
            .filter(p -> p.getHighestFloor() >= 100)
            .sorted(Comparator.comparingLong(PlayerData::getBestTime))
            .limit(topN)
            .collect(Collectors.toList());
        
        // 未達成者を到達階順
        List<PlayerData> others = playerDataManager.getAllPlayerData().stream()
            .filter(p -> p.getHighestFloor() > 0 && p.getHighestFloor() < 100)
            .sorted(Comparator.comparingInt(PlayerData::getHighestFloor).reversed())
            .limit(topN - clearers.size())
            .collect(Collectors.toList());
        
        sender.sendMessage(ChatColor.GOLD + "========== クイズタワー ランキング ==========");
        
        // Ranks continue across both lists, so the first non-clearer is ranked directly after the
        // last clearer.
        int rank = 1;
        // 100階到達者
        for (PlayerData data : clearers) {
            String medal = getMedal(rank);
            long seconds = data.getBestTime();
            String timeStr = formatTime(seconds);
            sender.sendMessage(String.format("%s %s%d位 %s%s %s%s",
                medal, ChatColor.GOLD, rank, ChatColor.GREEN, data.getName(),
                ChatColor.LIGHT_PURPLE, timeStr));
            rank++;
        }
        
        // 未達成者
        for (PlayerData data : others) {
            // Rows for players below floor 100 always get a two-space indent instead of a medal,
            // even at ranks 1 to 3.
            sender.sendMessage(String.format("  %s%d位 %s%s %s%d階",
                ChatColor.GOLD, rank, ChatColor.GREEN, data.getName(),
                ChatColor.YELLOW, data.getHighestFloor()));
            rank++;
        }
        
        if (clearers.isEmpty() && others.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "まだランキングデータがありません");
        }
        
        sender.sendMessage(ChatColor.GOLD + "==========================================");
    }
    
    /**
     * メダル絵文字を取得
     */
    private String getMedal(int rank) {
        // Ranks above 3 get two spaces, which keeps their rows roughly aligned with the medal
        // rows.
        return switch (rank) {
            case 1 -> "🏆";
            case 2 -> "🥈";
            case 3 -> "🥉";
            default -> "  ";
        };
    }
    
    /**
     * 時間のフォーマット
     */
    private String formatTime(long seconds) {
        // Example: 125 seconds gives 2:05. Minutes are not converted to hours, so 3725 seconds
        // gives 62:05.
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return String.format("%d:%02d", minutes, secs);
    }
}

/*
 * Keeps player records in memory, keyed by UUID, and mirrors them to players.yml in the plugin
 * data folder. loadAllPlayerData re-reads the file and fills the map from each entry under
 * "players". getPlayerData returns a stored record or creates one the first time it is asked for.
 * saveAllPlayerData copies every record into the shared YAML object and then writes that object to
 * disk. savePlayerData alone only edits the in-memory YAML, so its changes reach the file only on
 * a later saveAllPlayerData. checkAndUpdateStreak applies the day-streak rule to a record.
 */
package com.yourname.quizplugin.manager;

import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.model.PlayerData;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * プレイヤーデータの管理クラス
 */
public class PlayerDataManager {
    
    private final QuizPlugin plugin;
    /**
     * The live set of records. getAllPlayerData hands out this map's values view rather than a
     * copy, so callers see later additions.
     */
    private final Map<UUID, PlayerData> playerDataMap;
    private File playerDataFile;
    /**
     * Replaced on every loadAllPlayerData and written into by savePlayerData. Sections are never
     * removed from it, so entries with no record in the map are kept when the file is saved.
     */
    private FileConfiguration playerConfig;
    
    public PlayerDataManager(QuizPlugin plugin) {
        this.plugin = plugin;
        this.playerDataMap = new HashMap<>();
        this.playerDataFile = new File(plugin.getDataFolder(), "players.yml");
        this.playerConfig = YamlConfiguration.loadConfiguration(playerDataFile);
    }
    
    /**
     * プレイヤーデータを読み込み
     */
    public void loadAllPlayerData() {
        if (!playerDataFile.exists()) {
            // Bukkit's saveResource copies the players.yml bundled in the plugin jar. The false
            // flag means an existing file is never overwritten.
            plugin.saveResource("players.yml", false);
        }
        
        // Reloaded here so that a file just copied in by saveResource is what gets read.
        playerConfig = YamlConfiguration.loadConfiguration(playerDataFile);
        
        ConfigurationSection playersSection = playerConfig.getConfigurationSection("players");
        if (playersSection == null) return;
        
        // getKeys(false) returns only the direct children, one key per player. The map is not
        // cleared first, so put replaces records with the same UUID and keeps all others.
        for (String uuidString : playersSection.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                PlayerData data = loadPlayerData(uuid);
                if (data != null) {
                    playerDataMap.put(uuid, data);
                }
            } catch (IllegalArgumentException e) {
                // A key that is not a UUID is logged and skipped, and loading goes on with the
                // next key.
                plugin.getLogger().warning("Invalid UUID in players.yml: " + uuidString);
            }
        }
        
        plugin.getLogger().info("Loaded data for " + playerDataMap.size() + " players.");
    }
    
    /**
     * 特定プレイヤーのデータを読み込み
     */
    private PlayerData loadPlayerData(UUID uuid) {
        String path = "players." + uuid.toString();
        
        // A null return tells loadAllPlayerData to skip this entry.
        if (!playerConfig.contains(path)) return null;
        
        String name = playerConfig.getString(path + ".name", "Unknown");
        PlayerData data = new PlayerData(uuid, name);
        
        // デイリークイズデータ
        String dateStr = playerConfig.getString(path + ".daily.last_attempt_date");
        if (dateStr != null) {
            try {
                // The date is parsed as ISO-8601, the same form LocalDate.toString writes in
                // savePlayerData. Any parse failure leaves the date as the constructor set it.
                data.setLastAttemptDate(LocalDate.parse(dateStr));
            } catch (Exception e) {
                // 無効な日付の場合はnullのまま
            }
        }
        
        // Missing numeric keys fall back to 0. A missing last_questions key yields an empty list
        // from getStringList.
        data.setConsecutiveDays(playerConfig.getInt(path + ".daily.consecutive_days", 0));
        data.setTotalQuestions(playerConfig.getInt(path + ".daily.total_questions", 0));
        data.setCorrectAnswers(playerConfig.getInt(path + ".daily.correct_answers", 0));
        data.setLastQuestions(playerConfig.getStringList(path + ".daily.last_questions"));
        
        // タワークイズデータ
        data.setHighestFloor(playerConfig.getInt(path + ".tower.highest_floor", 0));
        data.setTotalAttempts(playerConfig.getInt(path + ".tower.total_attempts", 0));
        data.setTotalFailures(playerConfig.getInt(path + ".tower.total_failures", 0));
        // RankingManager formats this value as a count of seconds.
        data.setBestTime(playerConfig.getLong(path + ".tower.best_time", 0));
        
        // 統計データ
        data.setTotalEmeraldsEarned(playerConfig.getLong(path + ".stats.total_emeralds_earned", 0));
        
        return data;
    }
    
    /**
     * 全プレイヤーデータを保存
     */
    public void saveAllPlayerData() {
        for (PlayerData data : playerDataMap.values()) {
            savePlayerData(data);
        }
        
        try {
            // The only disk write in this class. An IOException is logged and not rethrown, so the
            // map and the YAML object keep their data for a later attempt.
            playerConfig.save(playerDataFile);
            // The count is the map size, not the number of sections in the file.
            plugin.getLogger().info("Saved data for " + playerDataMap.size() + " players.");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save players.yml: " + e.getMessage());
        }
    }
    
    /**
     * 特定プレイヤーのデータを保存
     */
    public void savePlayerData(PlayerData data) {
        // The key layout must match loadPlayerData exactly or saved values will not be read back.
        // Setting the date to null removes that key from the Bukkit configuration.
        String path = "players." + data.getUuid().toString();
        
        playerConfig.set(path + ".name", data.getName());
        
        // デイリークイズデータ
        playerConfig.set(path + ".daily.last_attempt_date", 
            data.getLastAttemptDate() != null ? data.getLastAttemptDate().toString() : null);
        playerConfig.set(path + ".daily.consecutive_days", data.getConsecutiveDays());
        playerConfig.set(path + ".daily.total_questions", data.getTotalQuestions());
        playerConfig.set(path + ".daily.correct_answers", data.getCorrectAnswers());
        playerConfig.set(path + ".daily.last_questions", data.getLastQuestions());
        
        // タワークイズデータ
        playerConfig.set(path + ".tower.highest_floor", data.getHighestFloor());
        playerConfig.set(path + ".tower.total_attempts", data.getTotalAttempts());
        playerConfig.set(path + ".tower.total_failures", data.getTotalFailures());
        playerConfig.set(path + ".tower.best_time", data.getBestTime());
        
        // 統計データ
        playerConfig.set(path + ".stats.total_emeralds_earned", data.getTotalEmeraldsEarned());
    }
    
    /**
     * プレイヤーデータを取得（なければ新規作成）
     */
    public PlayerData getPlayerData(UUID uuid, String name) {
        // The name is used only when a new record is created. An existing record keeps its stored
        // name even if a different one is passed.
        return playerDataMap.computeIfAbsent(uuid, k -> new PlayerData(uuid, name));
    }
    
    /**
     * 全プレイヤーデータを取得
     */
    public Collection<PlayerData> getAllPlayerData() {
        return playerDataMap.values();
    }
    
    /**
     * 連続挑戦日数を確認して更新
     */
    public void checkAndUpdateStreak(PlayerData data) {
        // Uses the system default time zone's current date.
        LocalDate today = LocalDate.now();
        LocalDate lastAttempt = data.getLastAttemptDate();
        
        // Example with today as day D: a last date of D-1 increments the streak, D-3 resets it to
        // 1, and D returns at once. A first attempt with no date starts at 1.
        if (lastAttempt == null) {
            // 初回挑戦
            data.setConsecutiveDays(1);
        } else if (lastAttempt.equals(today)) {
            // 同じ日の再挑戦（何もしない）
            return;
        } else if (lastAttempt.equals(today.minusDays(1))) {
            // 連続（昨日から）
            data.incrementConsecutiveDays();
        } else {
            // 連続が途切れた
            data.setConsecutiveDays(1);
        }
        
        // Reached only when the attempt is not on the same day, so a same-day retry leaves the
        // stored date untouched.
        data.setLastAttemptDate(today);
    }
}

/*
 * Holds one player's quiz record: the daily streak, answer counts, a rolling list of recent
 * question IDs, tower records, the live tower session and the emeralds earned. Counters change
 * through increment and add methods or through raw setters. The highest-floor and best-time
 * setters keep only an improvement, so callers can pass every run's result without comparing it
 * first. A new record starts with every counter at zero, no last attempt date and no session.
 */
package com.yourname.quizplugin.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * プレイヤーのデータを保持するクラス
 */
public class PlayerData {

    /**
     * The player's identity is fixed at construction; the display name beside it can be changed
     * through setName.
     */
    private final UUID uuid;
    private String name;

    // デイリークイズ関連
    private LocalDate lastAttemptDate;
    private int consecutiveDays;
    private int totalQuestions;
    private int correctAnswers;
    /**
     * The getter returns this same list, so changes made through it change the record;
     * addLastQuestion expects it to be non-null.
     */
    private List<String> lastQuestions; // 最近解いた問題ID

    // タワー関連
    private int highestFloor;       // 最高到達階層
    private int totalAttempts;      // 総チャレンジ回数
    private int totalFailures;      // 総失敗回数
    /**
     * Zero stands for "no recorded time", which setBestTime treats as unset rather than as a
     * perfect score.
     */
    private long bestTime;          // 100F達成の最速タイム（秒）
    /**
     * Stays null until a session is set; the record holds the live session object itself.
     */
    private TowerSession currentSession; // 現在のタワーセッション

    // 報酬
    private long totalEmeraldsEarned;

    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.lastAttemptDate = null;
        this.consecutiveDays = 0;
        this.totalQuestions = 0;
        this.correctAnswers = 0;
        this.lastQuestions = new ArrayList<>();
        this.highestFloor = 0;
        this.totalAttempts = 0;
        this.totalFailures = 0;
        this.bestTime = 0;
        this.currentSession = null;
        this.totalEmeraldsEarned = 0;
    }

    // Getters and Setters
    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public LocalDate getLastAttemptDate() { return lastAttemptDate; }
    public void setLastAttemptDate(LocalDate lastAttemptDate) { this.lastAttemptDate = lastAttemptDate; }

    public int getConsecutiveDays() { return consecutiveDays; }
    public void setConsecutiveDays(int consecutiveDays) { this.consecutiveDays = consecutiveDays; }
    public void incrementConsecutiveDays() { this.consecutiveDays++; }
    public void resetConsecutiveDays() { this.consecutiveDays = 0; }

    public int getTotalQuestions() { return totalQuestions; }
    public void setTotalQuestions(int totalQuestions) { this.totalQuestions = totalQuestions; }
    public void incrementTotalQuestions() { this.totalQuestions++; }

    public int getCorrectAnswers() { return correctAnswers; }
    public void setCorrectAnswers(int correctAnswers) { this.correctAnswers = correctAnswers; }
    public void incrementCorrectAnswers() { this.correctAnswers++; }

    public List<String> getLastQuestions() { return lastQuestions; }
    public void setLastQuestions(List<String> lastQuestions) { this.lastQuestions = lastQuestions; }
    /**
     * Appends first and then trims the front, so the list holds at most the 20 newest IDs: the
     * 21st add drops the item at index 0. Duplicate IDs are not checked and can appear more than
     * once.
     */
    public void addLastQuestion(String questionId) {
        this.lastQuestions.add(questionId);
        // 最大20問まで保持
        if (lastQuestions.size() > 20) {
            lastQuestions.remove(0);
        }
    }

    public int getHighestFloor() { return highestFloor; }
    public void setHighestFloor(int highestFloor) {
        // This setter can only raise the value: with 10 stored, setHighestFloor(5) leaves 10 in
        // place.
        if (highestFloor > this.highestFloor) {
            this.highestFloor = highestFloor;
        }
    }

    public int getTotalAttempts() { return totalAttempts; }
    public void setTotalAttempts(int totalAttempts) { this.totalAttempts = totalAttempts; }
    public void incrementTotalAttempts() { this.totalAttempts++; }

    public int getTotalFailures() { return totalFailures; }
    public void setTotalFailures(int totalFailures) { this.totalFailures = totalFailures; }
    public void incrementTotalFailures() { this.totalFailures++; }

    public long getBestTime() { return bestTime; }
    public void setBestTime(long bestTime) {
        // An unset time (0) accepts any value; after that only a smaller one replaces it. With 300
        // stored, passing 250 stores 250 and passing 400 keeps 300.
        if (this.bestTime == 0 || bestTime < this.bestTime) {
            this.bestTime = bestTime;
        }
    }

    public TowerSession getCurrentSession() { return currentSession; }
    public void setCurrentSession(TowerSession currentSession) { this.currentSession = currentSession; }

    public long getTotalEmeraldsEarned() { return totalEmeraldsEarned; }
    public void setTotalEmeraldsEarned(long totalEmeraldsEarned) { this.totalEmeraldsEarned = totalEmeraldsEarned; }
    public void addEmeraldsEarned(long amount) { this.totalEmeraldsEarned += amount; }

    /**
     * 正答率を計算
     */
    public double getAccuracyRate() {
        // The guard returns 0.0 instead of the NaN that 0.0/0 would give for a player with no
        // answers.
        if (totalQuestions == 0) {
            return 0.0;
        }
        // Gives a percentage from 0 to 100: 7 correct out of 10 gives 70.0.
        return (double) correctAnswers / totalQuestions * 100.0;
    }
}

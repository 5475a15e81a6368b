/*
 * Tracks one player's tower run: the current floor, which starts at 1, a failure count, the run's
 * start time in epoch milliseconds, and the current question with its own start time. Elapsed
 * times are computed again from the system clock on every call. Setting a question restarts the
 * question timer, and the checkpoint and completion checks read only the floor.
 */
package com.yourname.quizplugin.model;

import java.util.UUID;

/**
 * タワーセッションのデータを保持するクラス
 */
public class TowerSession {

    private final UUID playerUUID;
    private int currentFloor;
    private int failures;
    private long startTime;
    private Question currentQuestion;
    private long questionStartTime;

    public TowerSession(UUID playerUUID) {
        this.playerUUID = playerUUID;
        this.currentFloor = 1;
        this.failures = 0;
        // The run clock starts when the session is created; setStartTime can move it.
        this.startTime = System.currentTimeMillis();
        this.currentQuestion = null;
        // Zero means no question has been set yet, and getQuestionElapsedTimeSeconds reports 0 for
        // it.
        this.questionStartTime = 0;
    }

    // Getters and Setters
    public UUID getPlayerUUID() { return playerUUID; }

    public int getCurrentFloor() { return currentFloor; }
    public void setCurrentFloor(int currentFloor) { this.currentFloor = currentFloor; }
    public void advanceFloor() { this.currentFloor++; }

    public int getFailures() { return failures; }
    public void setFailures(int failures) { this.failures = failures; }
    public void incrementFailures() { this.failures++; }

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    /**
     * 経過時間を秒で取得
     */
    public long getElapsedTimeSeconds() {
        // Integer division drops the partial second: 59,999 ms gives 59.
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    /**
     * 経過時間を "M:SS" 形式で取得
     */
    public String getFormattedElapsedTime() {
        long seconds = getElapsedTimeSeconds();
        // 125 seconds gives 2 and 5, formatted as "2:05". Minutes are not wrapped into hours, so
        // 3725 seconds gives "62:05".
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return String.format("%d:%02d", minutes, secs);
    }

    public Question getCurrentQuestion() { return currentQuestion; }
    public void setCurrentQuestion(Question currentQuestion) {
        // Any call, including one with null, restarts the per-question timer.
        this.currentQuestion = currentQuestion;
        this.questionStartTime = System.currentTimeMillis();
    }

    public long getQuestionStartTime() { return questionStartTime; }

    /**
     * 現在の問題の経過時間を秒で取得
     */
    public long getQuestionElapsedTimeSeconds() {
        if (questionStartTime == 0) {
            return 0;
        }
        return (System.currentTimeMillis() - questionStartTime) / 1000;
    }

    /**
     * チェックポイントかどうかを判定（10の倍数の階）
     */
    public boolean isAtCheckpoint() {
        // True on floors 10, 20 up to 100, and on floor 0 if set through setCurrentFloor; floor 1
        // gives false.
        return currentFloor % 10 == 0;
    }

    /**
     * 100F達成かどうかを判定
     */
    public boolean isCompleted() {
        // Uses >= so that any floor above 100 also counts as completed.
        return currentFloor >= 100;
    }
}

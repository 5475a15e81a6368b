/*
 * Tests how questions are loaded and drawn. Malformed questions.yml entries are skipped with a log
 * line, and a bank without easy questions makes both quizzes fail to open without leaving a
 * listener. The tower's difficulty draw follows the floor bands 1-30, 31-60, 61-90 and 91-100.
 */
package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.quizplugin.manager.QuestionManager;
import com.yourname.quizplugin.model.Question.Difficulty;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestionRulesTest {

    @Test
    void entriesWithoutFourChoicesOrWithTheAnswerOutOfRangeAreSkipped(@TempDir Path folder) throws Exception {
        // Only "good" has four choices and an index within 0-3; "three" fails on the number of
        // choices, "below" and "above" on the index.
        String log = new Host(folder).file("questions.yml", """
                questions:
                  good: {text: ok, choices: [a, b, c, d], correct: 3}
                  three: {text: no, choices: [a, b, c], correct: 0}
                  below: {text: no, choices: [a, b, c, d], correct: -1}
                  above: {text: no, choices: [a, b, c, d], correct: 4}
                """).start();

        for (String id : List.of("three", "below", "above")) {
            assertTrue(log.contains("Invalid question format: " + id), log);
        }
        // The loaded count includes only the entries that were kept.
        assertTrue(log.contains("Loaded 1 questions."), log);
    }

    @Test
    void withoutEasyQuestionsNeitherQuizOpensNorKeepsListening(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml",
                "questions:\n  h1: {text: hard, choices: [a, b, c, d], correct: 0, difficulty: hard}\n");
        host.start();
        int idle = host.listeners();

        // The 100 emeralds cover the tower fee, so /qt gets past the emerald check and reaches
        // question loading.
        String out = host.run("join Alex", "money Alex 100", "cmd Alex /qd", "cmd Alex /qt");
        // Both commands must report the load failure: one message for the daily quiz and one for
        // the tower.
        assertEquals(2, out.split("問題の読み込みに失敗しました").length - 1, out);
        assertEquals(idle, host.listeners());
    }

    @Test
    void towerDifficultyFollowsTheFloorBands(@TempDir Path folder) throws Exception {
        Host host = new Host(folder);
        host.start();
        QuestionManager questions = host.plugin().getQuestionManager();

        Set<Difficulty> easy = EnumSet.of(Difficulty.EASY);
        Set<Difficulty> easyOrMedium = EnumSet.of(Difficulty.EASY, Difficulty.MEDIUM);
        Set<Difficulty> mediumOrHard = EnumSet.of(Difficulty.MEDIUM, Difficulty.HARD);
        Set<Difficulty> hard = EnumSet.of(Difficulty.HARD);
        // Floors at each band edge: 1 and 30 give only easy, 31 and 60 easy or medium, 61 and 90
        // medium or hard, 91 and 100 only hard.
        assertEquals(List.of(easy, easy, easyOrMedium, easyOrMedium, mediumOrHard, mediumOrHard, hard, hard),
                List.of(drawn(questions, 1), drawn(questions, 30), drawn(questions, 31), drawn(questions, 60),
                        drawn(questions, 61), drawn(questions, 90), drawn(questions, 91), drawn(questions, 100)));
    }

    // 200 draws: each of two equally likely difficulties shows up but for a chance of 2^-199.
    private static Set<Difficulty> drawn(QuestionManager questions, int floor) {
        Set<Difficulty> seen = EnumSet.noneOf(Difficulty.class);
        for (int i = 0; i < 200; i++) {
            seen.add(questions.getDifficultyForFloor(floor));
        }
        return seen;
    }
}

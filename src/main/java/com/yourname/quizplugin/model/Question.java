/*
 * Holds one quiz question read from questions.yml: its id, text, answer choices, the index of the
 * right choice, difficulty and category. The nested enum maps the file's difficulty words to
 * constants with Japanese display names.
 */
package com.yourname.quizplugin.model;

import java.util.List;

/**
 * クイズの問題（questions.yml の1項目）
 */
public class Question {

    private final String id;
    private final String text;
    private final List<String> choices;
    private final int correct; // 正解の選択肢インデックス（0-3）
    private final Difficulty difficulty;
    private final String category;

    public Question(String id, String text, List<String> choices, int correct, Difficulty difficulty, String category) {
        this.id = id;
        this.text = text;
        // The list is kept as passed in, not copied.
        this.choices = choices;
        this.correct = correct;
        this.difficulty = difficulty;
        this.category = category;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public List<String> getChoices() { return choices; }
    public int getCorrect() { return correct; }
    public Difficulty getDifficulty() { return difficulty; }

    /**
     * 正解の選択肢のテキスト
     */
    public String getCorrectChoiceText() {
        // Example: with four choices and correct 3, this returns the fourth choice; an index
        // outside the list throws IndexOutOfBoundsException.
        return choices.get(correct);
    }

    public enum Difficulty {
        EASY("かんたん"),
        MEDIUM("ふつう"),
        HARD("むずかしい");

        private final String name;

        Difficulty(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * questions.yml の easy / medium / hard を変換（それ以外は IllegalArgumentException）
         */
        public static Difficulty fromString(String value) {
            // Example: "Medium" becomes MEDIUM; a null value throws NullPointerException on
            // toUpperCase.
            return valueOf(value.toUpperCase());
        }
    }
}

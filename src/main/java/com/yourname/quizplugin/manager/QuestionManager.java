/*
 * Loads quiz questions from questions.yml into an id map and per-difficulty lists, then serves
 * random picks from those lists. loadQuestions must run before any lookup. It clears both indexes
 * only after the file and its "questions" section are found, so a reload that fails those checks
 * keeps the previous set. getDifficultyForFloor picks a difficulty for a tower floor, and
 * getRandomQuestion draws from that difficulty's list while avoiding the given ids. A single
 * Random serves both methods.
 */
package com.yourname.quizplugin.manager;

import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.model.Question;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * 問題の管理クラス
 */
public class QuestionManager {
    
    private final QuizPlugin plugin;
    private final Map<String, Question> questions;
    /**
     * Filled with an empty list for every difficulty in the constructor, so get never returns null
     * for any enum constant.
     */
    private final Map<Question.Difficulty, List<Question>> questionsByDifficulty;
    private final Random random;
    
    public QuestionManager(QuizPlugin plugin) {
        this.plugin = plugin;
        this.questions = new HashMap<>();
        this.questionsByDifficulty = new EnumMap<>(Question.Difficulty.class);
        this.random = new Random();
        
        for (Question.Difficulty diff : Question.Difficulty.values()) {
            questionsByDifficulty.put(diff, new ArrayList<>());
        }
    }
    
    /**
     * questions.ymlから問題を読み込み
     */
    public boolean loadQuestions() {
        File questionsFile = new File(plugin.getDataFolder(), "questions.yml");
        
        if (!questionsFile.exists()) {
            plugin.getLogger().severe("questions.yml not found!");
            // Returns false with the previously loaded questions still in place.
            return false;
        }
        
        FileConfiguration config = YamlConfiguration.loadConfiguration(questionsFile);
        ConfigurationSection questionsSection = config.getConfigurationSection("questions");
        
        if (questionsSection == null) {
            plugin.getLogger().severe("No 'questions' section found in questions.yml!");
            return false;
        }
        
        // Both indexes are cleared together so the id map and the difficulty lists stay in sync
        // after a reload.
        questions.clear();
        for (Question.Difficulty diff : Question.Difficulty.values()) {
            questionsByDifficulty.get(diff).clear();
        }
        
        int loadedCount = 0;
        for (String questionId : questionsSection.getKeys(false)) {
            ConfigurationSection qSection = questionsSection.getConfigurationSection(questionId);
            // Entries that are plain values rather than sections are skipped silently.
            if (qSection == null) continue;
            
            try {
                String text = qSection.getString("text");
                List<String> choices = qSection.getStringList("choices");
                // getInt returns 0 when the key is missing, so a question with no "correct" key is
                // accepted with choice 0 as the answer.
                int correct = qSection.getInt("correct");
                String difficultyStr = qSection.getString("difficulty", "easy");
                String category = qSection.getString("category", "general");
                
                // A question needs text, exactly four choices and an index from 0 to 3. For
                // example, correct: 4 or a list of three choices is rejected with a warning.
                if (text == null || choices.size() != 4 || correct < 0 || correct > 3) {
                    plugin.getLogger().warning("Invalid question format: " + questionId);
                    continue;
                }
                
                // Any exception from the difficulty conversion or the Question constructor is
                // caught below, and the question is skipped.
                Question.Difficulty difficulty = Question.Difficulty.fromString(difficultyStr);
                Question question = new Question(questionId, text, choices, correct, difficulty, category);
                
                questions.put(questionId, question);
                questionsByDifficulty.get(difficulty).add(question);
                loadedCount++;
                
            } catch (Exception e) {
                plugin.getLogger().warning("Error loading question " + questionId + ": " + e.getMessage());
            }
        }
        
        plugin.getLogger().info("Loaded " + loadedCount + " questions.");
        // Returns false when no entry was valid, even though the indexes have already been
        // emptied.
        return loadedCount > 0;
    }
    
    /**
     * ランダムな問題を取得（指定難易度）
     */
    public Question getRandomQuestion(Question.Difficulty difficulty, List<String> excludeIds) {
        // Both difficulty and excludeIds must be non-null, or this line throws a
        // NullPointerException.
        List<Question> available = questionsByDifficulty.get(difficulty).stream()
            .filter(q -> !excludeIds.contains(q.getId()))
            .collect(Collectors.toList());
        
        // 全問回答済みの場合は除外リストを無視
        if (available.isEmpty()) {
            // Fallback example: if all three EASY questions are excluded, the pick is made from
            // all three again, so repeats start only once every question has been used.
            available = new ArrayList<>(questionsByDifficulty.get(difficulty));
        }
        
        if (available.isEmpty()) {
            // Reached only when the difficulty has no questions at all, so callers must handle a
            // null result.
            return null;
        }
        
        // Each remaining question is equally likely to be chosen.
        return available.get(random.nextInt(available.size()));
    }
    
    /**
     * 階層に応じた難易度を取得
     */
    public Question.Difficulty getDifficultyForFloor(int floor) {
        // 1-30: 100% easy
        // 31-60: 50% easy, 50% medium
        // 61-90: 50% medium, 50% hard
        // 91-: 100% hard
        
        if (floor <= 30) {
            // Floor 30 and anything below it, including 0 and negative floors, is EASY. Floor 31
            // is the first coin-flip floor.
            return Question.Difficulty.EASY;
        } else if (floor <= 60) {
            // The coin is flipped on each call, so asking twice for the same floor can give
            // different difficulties.
            return random.nextBoolean() ? Question.Difficulty.EASY : Question.Difficulty.MEDIUM;
        } else if (floor <= 90) {
            return random.nextBoolean() ? Question.Difficulty.MEDIUM : Question.Difficulty.HARD;
        } else {
            return Question.Difficulty.HARD;
        }
    }
    
    /**
     * IDで問題を取得
     */
    public Question getQuestionById(String id) {
        // Returns null for an unknown id.
        return questions.get(id);
    }
    
    /**
     * 全問題を取得
     */
    public Collection<Question> getAllQuestions() {
        // A live view of the map, not a copy.
        return questions.values();
    }
    
    /**
     * 問題総数を取得
     */
    public int getTotalQuestions() {
        return questions.size();
    }
    
    /**
     * 難易度別の問題数を取得
     */
    public int getQuestionCountByDifficulty(Question.Difficulty difficulty) {
        return questionsByDifficulty.get(difficulty).size();
    }
}

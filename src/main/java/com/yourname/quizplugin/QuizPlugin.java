/*
 * Starts the quiz plug-in: it makes sure config.yml and questions.yml exist in the data folder,
 * loads questions and player records, builds the ranking and sign managers, and looks up the
 * emerald account service. It then registers the "quiznpc" Citizens trait and binds five command
 * names to three executors. A repeating task checks the monthly ranking reset and refreshes
 * ranking signs, and on disable the player records are written back. Other classes reach the
 * shared managers and the bank through the getters, so these return null until onEnable has set
 * them.
 */
package com.yourname.quizplugin;

import com.yourname.emerald_bank.AccountRepository;
import com.yourname.quizplugin.commands.QuizCommand;
import com.yourname.quizplugin.commands.QuizNPCCommand;
import com.yourname.quizplugin.commands.QuizSignCommand;
import com.yourname.quizplugin.manager.PlayerDataManager;
import com.yourname.quizplugin.manager.QuestionManager;
import com.yourname.quizplugin.manager.RankingManager;
import com.yourname.quizplugin.npc.QuizNPCTrait;
import com.yourname.quizplugin.sign.SignManager;

import java.io.File;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * クイズプラグイン本体
 */
public class QuizPlugin extends JavaPlugin {

    private PlayerDataManager playerDataManager;
    private QuestionManager questionManager;
    private SignManager signManager;
    /**
     * Null when no AccountRepository service is registered, since ServicesManager.load returns
     * null in that case; getEmeraldBank then hands that null on.
     */
    private AccountRepository emeraldBank;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // loadQuestions() は questions.yml をコピーしないため、無ければここで同梱版を置く
        if (!new File(getDataFolder(), "questions.yml").exists()) {
            saveResource("questions.yml", false);
        }
        questionManager = new QuestionManager(this);
        // Loading has to come after the copy above, so that a first start reads the bundled
        // questions rather than an empty set.
        questionManager.loadQuestions();

        playerDataManager = new PlayerDataManager(this);
        playerDataManager.loadAllPlayerData();

        // RankingManager and the timer below both work on this same PlayerDataManager instance, so
        // rankings see the records loaded just before.
        RankingManager rankingManager = new RankingManager(this, playerDataManager);
        signManager = new SignManager(this);

        // エメラルド銀行（emerald-bank がサービスとして登録したもの）
        emeraldBank = Bukkit.getServicesManager().load(AccountRepository.class);

        // The trait must be known to Citizens before any NPC can carry it, and "quiznpc" is the
        // name it is stored under.
        CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(QuizNPCTrait.class).withName("quiznpc"));

        QuizNPCCommand npcCommand = new QuizNPCCommand(this);
        getCommand("quiznpc").setExecutor(npcCommand);
        getCommand("quiznpc").setTabCompleter(npcCommand);
        QuizSignCommand signCommand = new QuizSignCommand(this);
        getCommand("quizsign").setExecutor(signCommand);
        getCommand("quizsign").setTabCompleter(signCommand);
        QuizCommand quizCommand = new QuizCommand(this, rankingManager);
        // /qd, /qt and /quiz share one executor, which branches on command.getName(), so aliases
        // still reach the right branch.
        getCommand("qd").setExecutor(quizCommand);
        getCommand("qt").setExecutor(quizCommand);
        getCommand("quiz").setExecutor(quizCommand);

        // 5分（6000 ticks）ごとに月次リセットの確認と看板の更新
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // This runs on the main thread, first 5 minutes after enable; the reset check comes
            // first so the signs are redrawn from the data as it stands after a reset.
            rankingManager.checkAndResetIfNeeded();
            signManager.updateAllSigns();
        }, 6000L, 6000L);
    }

    @Override
    public void onDisable() {
        // Writes every loaded player record when the plug-in is disabled, for example when the
        // server stops.
        playerDataManager.saveAllPlayerData();
    }

    public PlayerDataManager getPlayerDataManager() { return playerDataManager; }
    public QuestionManager getQuestionManager() { return questionManager; }
    public SignManager getSignManager() { return signManager; }
    public AccountRepository getEmeraldBank() { return emeraldBank; }
}

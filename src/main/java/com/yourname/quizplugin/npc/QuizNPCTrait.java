/*
 * A Citizens trait for an NPC that answers right-clicks on its own NPC. Depending on its QuizType,
 * it opens the daily or tower quiz GUI for the player who clicked or sends that player a chat list
 * of quiz commands. The type starts as DAILY and changes only through setQuizType. The plugin
 * instance is looked up once, when the trait is constructed.
 */
package com.yourname.quizplugin.npc;

import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.gui.DailyQuizGUI;
import com.yourname.quizplugin.gui.TowerQuizGUI;

import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitName;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

/**
 * クイズNPCの動作を定義するTrait
 */
@TraitName("quiznpc")
public class QuizNPCTrait extends Trait {

    private final QuizPlugin plugin;
    private QuizType quizType;

    public QuizNPCTrait() {
        super("quiznpc");
        // Citizens creates traits through this no-argument constructor, so the plugin comes from
        // Bukkit's static JavaPlugin lookup rather than from a parameter.
        this.plugin = QuizPlugin.getPlugin(QuizPlugin.class);
        this.quizType = QuizType.DAILY; // デフォルト
    }

    @EventHandler
    public void onNPCClick(NPCRightClickEvent event) {
        // このNPCがクリックされた場合のみ処理
        if (event.getNPC() != getNPC()) {
            return;
        }

        Player player = event.getClicker();

        // quizType has to be non-null, because a switch on a null enum throws
        // NullPointerException.
        switch (quizType) {
            case DAILY:
                openDailyQuiz(player);
                break;
            case TOWER:
                openTowerQuiz(player);
                break;
            case MENU:
                openMenu(player);
                break;
        }
    }

    private void openDailyQuiz(Player player) {
        // Each click builds a new GUI object for the player who clicked.
        DailyQuizGUI gui = new DailyQuizGUI(plugin, player);
        gui.open();
    }

    private void openTowerQuiz(Player player) {
        TowerQuizGUI gui = new TowerQuizGUI(plugin, player);
        gui.open();
    }

    private void openMenu(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== クイズメニュー ===");
        player.sendMessage(ChatColor.YELLOW + "/qd - デイリークイズ");
        player.sendMessage(ChatColor.YELLOW + "/qt - クイズタワー");
        player.sendMessage(ChatColor.YELLOW + "/quiz ranking - ランキング");
    }

    public void setQuizType(QuizType type) {
        this.quizType = type;
    }

    public QuizType getQuizType() {
        return quizType;
    }

    public enum QuizType {
        /**
         * Each constant carries a display label, readable through getDisplayName.
         */
        DAILY("デイリークイズ"),
        TOWER("クイズタワー"),
        MENU("メニュー");

        private final String displayName;

        QuizType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}

/*
 * Runs a one-player daily multiple-choice quiz in a 54-slot chest view and pays emeralds when it
 * ends. open() checks the same-day retry rule, updates the streak, draws easy questions into
 * dailyQuestions and shows the first one. Each answer click goes from onInventoryClick to
 * handleAnswer, which scores it, advances the index and schedules showQuestion 40 ticks later.
 * When showQuestion finds no question left it calls finishQuiz, which adds per-correct, perfect
 * and streak rewards to the bank balance and saves the player data. isActive and
 * awaitingNextQuestion are shared by these steps, so calls that come after cleanup or during a
 * pending reveal are dropped.
 */
package com.yourname.quizplugin.gui;

import com.yourname.emerald_bank.AccountRepository;
import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.model.PlayerData;
import com.yourname.quizplugin.model.Question;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * デイリークイズGUI（プレイヤーごとに1インスタンス）
 * 設定数の問題をランダムに出題し、正解数に応じてエメラルド報酬を付与する。
 * 全問正解時にはボーナスが加算される。
 * 連続日数ボーナスが設定されている場合は追加報酬が得られる。
 */
public class DailyQuizGUI implements Listener {

    private final QuizPlugin plugin;
    private final Player player;
    /**
     * Fetched once and shared by every step: the exclusion list and the answer statistics are
     * written to it, and within this class it is saved only by finishQuiz.
     */
    private final PlayerData playerData;

    private final List<Question> dailyQuestions; // 本日の出題問題（デイリー専用）
    /**
     * Index of the question on screen; handleAnswer moves it forward before the next show, so it
     * equals dailyQuestions.size() once the last answer is in.
     */
    private int currentQuestionIndex;
    private int correctCount;

    /**
     * The view opened by the latest showQuestion, replaced with each question; the click and close
     * handlers compare against it to tell this quiz's view from any other.
     */
    private Inventory currentInventory;
    /**
     * Goes from true to false only once, in cleanup, so unregisterAll runs at most once.
     */
    private boolean isActive = true;
    private boolean awaitingNextQuestion = false; // 解答後、次の問題が表示されるまでの待機中かどうか

    /**
     * コンストラクタ
     *
     * @param plugin QuizPlugin インスタンス
     * @param player 対象プレイヤー
     */
    public DailyQuizGUI(QuizPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        // The listener registered below stays registered until cleanup: a refused open(), a
        // closed view or finishQuiz.
        this.playerData = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId(), player.getName());
        // Can end up shorter than questions_per_day, because null draws are skipped.
        this.dailyQuestions = new ArrayList<>();
        this.currentQuestionIndex = 0;
        this.correctCount = 0;

        // イベントリスナーを登録
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * リソースをクリーンアップする（イベントリスナーの登録解除）
     * クイズ完了時、開けなかった時、画面を閉じた時に呼び出す
     */
    private void cleanup() {
        // cleanup can be reached more than once, for example from finishQuiz and from the close
        // handler that its closeInventory may trigger; the flag makes later calls do nothing.
        if (isActive) {
            isActive = false;
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * デイリークイズGUIを開く
     * 本日既にプレイ済みで、設定で再挑戦が許可されていない場合は拒否する
     */
    public void open() {
        // 既にプレイ済みかチェック（daily_quiz.allow_retry 設定で再挑戦を許可するかどうかを切り替え）
        if (playerData.getLastAttemptDate() != null &&
            playerData.getLastAttemptDate().equals(LocalDate.now()) &&
            !plugin.getConfig().getBoolean("daily_quiz.allow_retry", true)) {

            // The refusal needs all three conditions: a recorded attempt, dated today, and
            // allow_retry set to false. With the default of true, the quiz can be replayed the
            // same day.
            player.sendMessage(ChatColor.RED + "本日のデイリークイズはすでに完了しています！");
            // reset_hour only appears in this message; the check above compares calendar dates
            // from LocalDate.now() and does not look at the hour.
            player.sendMessage(ChatColor.YELLOW + "次回は明日の" + plugin.getConfig().getInt("daily_quiz.reset_hour", 0) + "時以降に挑戦できます。");
            // The constructor has already registered the listener, so every refusal has to
            // unregister it.
            cleanup();
            return;
        }

        // 連続日数をチェックして更新（ストリークの確認）
        plugin.getPlayerDataManager().checkAndUpdateStreak(playerData);

        // デイリー問題を生成（easy で設定数の問題を取得。除外リストを考慮）
        generateDailyQuestions();

        // The list is empty when every draw returned null, or when questions_per_day is zero or
        // less, because then the loop never runs.
        if (dailyQuestions.isEmpty()) {
            player.sendMessage(ChatColor.RED + "問題の読み込みに失敗しました。管理者に連絡してください。");
            cleanup();
            return;
        }

        // 最初の問題を表示
        showQuestion();
    }

    /**
     * デイリー問題を生成
     * 除外リストを考慮して、まだ出題していない問題から取得する
     */
    private void generateDailyQuestions() {
        int questionsPerDay = plugin.getConfig().getInt("daily_quiz.questions_per_day", 5);

        dailyQuestions.clear();

        // ランダムな問題を指定数だけ取得（1問ずつ除外リストを更新）
        for (int i = 0; i < questionsPerDay; i++) {
            // The live exclusion list is passed in, so each draw sees the ids added by earlier
            // passes of this loop.
            Question q = plugin.getQuestionManager().getRandomQuestion(
                Question.Difficulty.EASY,
                playerData.getLastQuestions()
            );

            // A null draw is skipped without a retry. Titles and the perfect check later use the
            // actual list size.
            if (q != null) {
                dailyQuestions.add(q);
                // 除外リストに追加（同じ問題が重複して出ないようにする）
                playerData.addLastQuestion(q.getId());
            }
        }
    }

    /**
     * 現在の問題をGUI上に表示
     * 全問回答済みの場合は finishQuiz() を呼ぶ
     */
    private void showQuestion() {
        if (!isActive) return;
        // Clearing the flag here makes answers count again and lets a close of this view end the
        // round.
        awaitingNextQuestion = false;

        // 全問回答済みか確認
        if (currentQuestionIndex >= dailyQuestions.size()) {
            // After the last answer the index equals the size, for example 5 with five questions,
            // so the quiz ends here.
            finishQuiz();
            return;
        }

        // The title shows the index plus one, so index 0 of five questions reads (1/5).
        Question question = dailyQuestions.get(currentQuestionIndex);

        // インベントリを作成（タイトルに現在の問題番号を表示）
        Inventory inv = Bukkit.createInventory(null, 54,
            ChatColor.GREEN + "デイリークイズ (" + (currentQuestionIndex + 1) + "/" + dailyQuestions.size() + ")");

        // スロット13に問題 Book を表示
        ItemStack book = createBookItem(question);
        // With rows nine slots wide, slot 13 is the middle of the second row.
        inv.setItem(13, book);

        // 問題と選択肢の境界線として3段目に灰色ガラスを敷き詰める
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        // Slots 18 to 26 are the whole third row.
        for (int i = 18; i < 27; i++) {
            inv.setItem(i, glass);
        }

        // 選択肢ボタン（A=赤, B=青, C=緑, D=黄）を表示
        List<String> choices = question.getChoices();
        // Position i in this array is answer index i. onInventoryClick uses the same four slots,
        // so the two arrays must stay in step.
        int[] slots = {28, 30, 32, 34};
        Material[] materials = {Material.RED_WOOL, Material.BLUE_WOOL, Material.GREEN_WOOL, Material.YELLOW_WOOL};
        String[] labels = {"A", "B", "C", "D"};

        // Requires each question to have at least four choices; choices.get(i) is read for i from
        // 0 to 3.
        for (int i = 0; i < 4; i++) {
            ItemStack choice = createChoiceItem(materials[i], labels[i], choices.get(i));
            inv.setItem(slots[i], choice);
        }

        // 進行状況を表すコンパスを表示
        ItemStack progress = createProgressItem();
        // Slot 49 is the middle of the bottom row.
        inv.setItem(49, progress);

        // This is set before openInventory, so the close of the previous question's view, fired
        // when the new one opens, does not match currentInventory and does not end the round.
        currentInventory = inv;
        player.openInventory(inv);
    }

    /**
     * 問題を表示するための作成済み本アイテムを生成
     *
     * @param question 表示する問題
     * @return 作成済み本アイテム
     */
    private ItemStack createBookItem(Question question) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        ItemMeta meta = book.getItemMeta();
        // Without meta, the item is returned plainly, with no name or lore.
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "問題");
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(ChatColor.WHITE + question.getText());
            lore.add("");
            lore.add(ChatColor.GRAY + "難易度: " + question.getDifficulty().getName());
            meta.setLore(lore);
            book.setItemMeta(meta);
        }
        return book;
    }

    /**
     * 選択肢アイテムを生成
     *
     * @param material アイテム種類（赤/青/緑/黄のウール）
     * @param label    選択肢ラベル（A, B, C, D）
     * @param text     選択肢のテキスト
     * @return 選択肢アイテム
     */
    private ItemStack createChoiceItem(Material material, String label, String text) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.YELLOW + "[" + label + "] " + ChatColor.WHITE + text);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * 現在の進行状況を示すアイテム（コンパス）を生成
     *
     * @return 進行状況アイテム
     */
    private ItemStack createProgressItem() {
        ItemStack item = new ItemStack(Material.COMPASS);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + "進行状況");
            List<String> lore = Arrays.asList(
                ChatColor.GRAY + "問題: " + (currentQuestionIndex + 1) + "/" + dailyQuestions.size(),
                ChatColor.GRAY + "正解数: " + correctCount
            );
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * クイズ完了処理
     * 正解数に基づいて報酬を計算・付与し、最終結果をメッセージ送信する。
     * - 全問正解（correctCount == dailyQuestions.size()）時はボーナスが付与される
     * - 連続日数に応じたボーナスも付与される（設定による）
     */
    private void finishQuiz() {
        if (!isActive) return;

        player.closeInventory();

        // 報酬計算：正解1問あたり + 全問正解ボーナス
        int perCorrectReward = plugin.getConfig().getInt("daily_quiz.rewards.per_correct", 5);
        int perfectBonus = plugin.getConfig().getInt("daily_quiz.rewards.perfect_bonus", 25);

        // With the defaults, five questions and all correct: 5 × 5 = 25, plus the 25 perfect bonus
        // = 50, before the streak bonus.
        int totalReward = correctCount * perCorrectReward;

        // 全問正解ボーナス
        if (correctCount == dailyQuestions.size()) {
            totalReward += perfectBonus;
        }

        // 連続日数ボーナス（streak_bonuses を参照）
        int streakBonus = getStreakBonus();
        totalReward += streakBonus;

        // エメラルドを付与
        AccountRepository bank = plugin.getEmeraldBank();
        // The balance is read and then written back with the reward added.
        bank.setBalance(player.getUniqueId(), bank.getBalance(player.getUniqueId()) + totalReward);
        playerData.addEmeraldsEarned(totalReward);

        // プレイヤーデータを保存
        plugin.getPlayerDataManager().savePlayerData(playerData);

        // 結果メッセージを表示（正解数・報酬内訳を表示）
        player.sendMessage(ChatColor.GOLD + "========== デイリークイズ完了 ==========");
        player.sendMessage(ChatColor.YELLOW + "正解数: " + ChatColor.GREEN + correctCount + "/" + dailyQuestions.size());
        player.sendMessage(ChatColor.YELLOW + "基本報酬: " + ChatColor.GREEN + (correctCount * perCorrectReward) + "E");

        if (correctCount == dailyQuestions.size()) {
            player.sendMessage(ChatColor.GOLD + "★ 全問正解ボーナス: +" + perfectBonus + "E");
        }

        if (streakBonus > 0) {
            // The day count comes from playerData as checkAndUpdateStreak left it when open() ran.
            player.sendMessage(ChatColor.LIGHT_PURPLE + "★ " + playerData.getConsecutiveDays() + "日連続ボーナス: +" + streakBonus + "E");
        }

        player.sendMessage(ChatColor.AQUA + "合計獲得: " + totalReward + "E");
        player.sendMessage(ChatColor.GOLD + "======================================");

        // リソースをクリーンアップ
        cleanup();
    }

    /**
     * 連続日数に対応する追加ボーナスを取得
     *
     * @return ボーナス金額（エメラルド）
     */
    private int getStreakBonus() {
        int days = playerData.getConsecutiveDays();
        ConfigurationSection bonuses = plugin.getConfig().getConfigurationSection("daily_quiz.streak_bonuses");
        // Without a streak_bonuses section, no streak bonus is paid.
        if (bonuses == null) return 0;

        int bonus = 0;
        // 設定に書かれたキー（日数）を順に調べ、現在の連続日数が閾値以上のキーのうち最後のもののボーナスを採用する
        for (String key : bonuses.getKeys(false)) {
            // Each key must be an integer day count, because parseInt throws on any other key.
            int threshold = Integer.parseInt(key);
            if (days >= threshold) {
                // The last matching key in iteration order wins, not the largest. With keys 3:10
                // then 7:30 and 8 days, the bonus becomes 10 and then 30. If the keys are written
                // 7 first and 3 second, the result is 10.
                bonus = bonuses.getInt(key);
            }
        }

        return bonus;
    }

    /**
     * インベントリクリックイベントを処理（解答の選択）
     * クイズ以外のインベントリや対象プレイヤー以外のクリックは無視
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // アクティブでない場合は処理しない
        if (!isActive) return;

        // プレイヤー以外のクリックは無視
        if (!(event.getWhoClicked() instanceof Player)) return;

        // このクイズの対象プレイヤー以外のクリックは無視
        if (!event.getWhoClicked().getUniqueId().equals(player.getUniqueId())) return;

        // クリックされたインベントリがない場合は無視
        if (event.getClickedInventory() == null) return;

        // このクイズが開いたインベントリのみ処理（誤反応防止）
        if (!event.getInventory().equals(currentInventory)) {
            return;
        }

        // クリックを許可しない（解答ボタン以外のアイテムを移動させないため）
        event.setCancelled(true);

        // The player's own inventory below has slots 28 to 34 too; only clicks in the quiz answer.
        if (!currentInventory.equals(event.getClickedInventory())) return;

        // アイテムがない場合は無視
        ItemStack clicked = event.getCurrentItem();
        // Empty slots are ignored; the click has already been cancelled above.
        if (clicked == null || clicked.getType().isAir()) {
            return;
        }

        // クリックされたスロットから解答インデックスを判定（28,30,32,34）
        int slot = event.getSlot();
        int[] answerSlots = {28, 30, 32, 34};
        // -1 marks a slot that is not an answer button.
        int answerIndex = -1;

        for (int i = 0; i < answerSlots.length; i++) {
            if (slot == answerSlots[i]) {
                answerIndex = i;
                break;
            }
        }

        // 解答ボタンのスロット以外は無視
        if (answerIndex == -1) {
            return;
        }

        handleAnswer(answerIndex);
    }

    /**
     * インベントリクローズイベントを処理
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Closing the quiz's view ends the round. During the wait for the next question it
        // does not, since the next question reopens the view.
        if (event.getInventory().equals(currentInventory) && !awaitingNextQuestion) {
            // cleanup unregisters this listener without awarding anything, so leaving early gives
            // no reward.
            cleanup();
        }
    }

    /**
     * プレイヤーの解答を処理し、次の問題へ進める。
     * - 正解なら correctCount++
     * - 統計情報を更新（totalQuestions など）
     * - 次の問題を 2 秒後に表示
     *
     * @param answerIndex プレイヤーの解答インデックス
     */
    private void handleAnswer(int answerIndex) {
        // Blocks a second click during the 40-tick wait, so each question is scored only once.
        if (awaitingNextQuestion) return;
        if (currentQuestionIndex >= dailyQuestions.size()) return;

        Question question = dailyQuestions.get(currentQuestionIndex);

        // 統計更新（問題数をインクリメント）
        playerData.incrementTotalQuestions();

        // Answer index 0 to 3 (A to D) is compared directly with getCorrect().
        if (answerIndex == question.getCorrect()) {
            correctCount++;
            playerData.incrementCorrectAnswers();
            player.sendMessage(ChatColor.GREEN + "✓ 正解！");
        } else {
            player.sendMessage(ChatColor.RED + "✗ 不正解... " +
                "正解は " + question.getCorrectChoiceText() + " でした。");
        }

        // 次の問題へ（2秒=40 ticks 後に表示）
        currentQuestionIndex++;
        awaitingNextQuestion = true;
        // If cleanup has run by the time this fires, showQuestion returns at its isActive check
        // and does nothing.
        Bukkit.getScheduler().runTaskLater(plugin, this::showQuestion, 40L);
    }
}

/*
 * Runs one player's quiz tower in a six-row chest screen that registers itself as a Bukkit
 * listener when it is built. open() either resumes the run stored on PlayerData or charges the
 * entry fee and starts a new TowerSession, then showQuestion fills the screen for the current
 * floor. A click on an answer slot goes through handleAnswer to correctAnswer or wrongAnswer,
 * which update the shared session and PlayerData and either schedule the next question 40 ticks
 * later or end the run through completeTower, failTower or retreat. The isActive and
 * awaitingNextQuestion flags block late tasks, double answers and closes during the wait, and
 * cleanup unregisters the listener at most once.
 */
package com.yourname.quizplugin.gui;

import com.yourname.emerald_bank.AccountRepository;
import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.model.PlayerData;
import com.yourname.quizplugin.model.Question;
import com.yourname.quizplugin.model.TowerSession;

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
 * クイズタワーのGUI
 */
public class TowerQuizGUI implements Listener {

    private final QuizPlugin plugin;
    private final Player player;
    private final PlayerData playerData;
    /**
     * Null until open() runs; it is the same object held by PlayerData's current session, so floor
     * and failure changes made here are what a later resume sees.
     */
    private TowerSession session;
    /**
     * The inventory built by the latest showQuestion; both event handlers compare against it to
     * ignore other screens.
     */
    private Inventory currentInventory;
    /**
     * Stays true until cleanup; the click handler and showQuestion do nothing once it is false.
     */
    private boolean isActive = true;
    private boolean awaitingNextQuestion = false; // 解答後、次の問題が表示されるまでの待機中かどうか

    public TowerQuizGUI(QuizPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.playerData = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId(), player.getName());
        // The listener is registered before open() is called, so an instance keeps receiving
        // events until some path reaches cleanup.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * イベントリスナーを解除する
     */
    private void cleanup() {
        // The flag makes repeated calls harmless, since several paths can reach cleanup: low
        // balance, a failed question load, each end of a run, and closing the screen.
        if (isActive) {
            isActive = false;
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * タワーGUIを開く
     */
    public void open() {
        // 既存セッションがある場合は続きから
        if (playerData.getCurrentSession() != null) {
            // A resumed run pays no entry fee and does not count as a new attempt.
            this.session = playerData.getCurrentSession();
            player.sendMessage(ChatColor.YELLOW + "前回の挑戦を再開します。現在" + session.getCurrentFloor() + "階です。");
            showQuestion();
            return;
        }

        // 参加費チェック
        int entryCost = plugin.getConfig().getInt("tower.entry_cost", 100);
        AccountRepository bank = plugin.getEmeraldBank();
        long balance = bank.getBalance(player.getUniqueId());

        // For example, a balance of 99 against a cost of 100 is refused and the listener is
        // removed, so this instance never opens a screen.
        if (balance < entryCost) {
            player.sendMessage(ChatColor.RED + "エメラルドが不足しています！");
            player.sendMessage(ChatColor.YELLOW + "必要: " + entryCost + "E / 現在: " + balance + "E");
            cleanup();
            return;
        }

        // 参加費徴収
        bank.setBalance(player.getUniqueId(), balance - entryCost);
        player.sendMessage(ChatColor.GREEN + "クイズタワーに挑戦します！参加費: " + entryCost + "E");

        // 新規セッション作成
        this.session = new TowerSession(player.getUniqueId());
        // The session is stored before the first question is shown, so closing the screen at any
        // later point leaves a run to resume.
        playerData.setCurrentSession(session);
        playerData.incrementTotalAttempts();

        showQuestion();
    }

    /**
     * 問題画面を表示
     */
    private void showQuestion() {
        // The delayed task can still fire after the run ended, e.g. by a retreat during the wait;
        // this keeps it from reopening a screen.
        if (session == null || !isActive) return;
        // Cleared here so that answer clicks count again once the new question is on screen.
        awaitingNextQuestion = false;

        // 階層に応じた難易度を取得
        Question.Difficulty difficulty = plugin.getQuestionManager().getDifficultyForFloor(session.getCurrentFloor());
        Question question = plugin.getQuestionManager().getRandomQuestion(difficulty, new ArrayList<>());

        // When no question is found, no inventory opens but the session stays set, so the next
        // open() resumes on the same floor in a new instance; this one stops listening.
        if (question == null) {
            player.sendMessage(ChatColor.RED + "問題の読み込みに失敗しました。");
            cleanup();
            return;
        }

        // Kept on the session so handleAnswer can grade the click against this question.
        session.setCurrentQuestion(question);

        // 6行のインベントリ
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_PURPLE + "クイズタワー " + session.getCurrentFloor() + "階");

        // 問題文を本アイテムで表示（中央上部）
        ItemStack book = createBookItem(question);
        // Slot 13 is the centre of the second row; slots 4 and 8 below are the middle and right
        // end of the top row.
        inv.setItem(13, book);

        // 残りライフと現在階を表示
        ItemStack lives = createLivesItem();
        inv.setItem(4, lives);

        ItemStack timer = createTimerItem();
        inv.setItem(8, timer);

        // 区切り線（3行目）
        ItemStack glass = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        // Slots 18 to 26 are the whole third row.
        for (int i = 18; i < 27; i++) {
            inv.setItem(i, glass);
        }

        // 選択肢（4行目中央）
        List<String> choices = question.getChoices();
        // Position i in these arrays matches label i and the answer index that handleAnswer
        // compares; the loop reads four choices, so a question with fewer would throw.
        int[] slots = {28, 30, 32, 34};
        Material[] materials = {Material.RED_CONCRETE, Material.BLUE_CONCRETE,
                Material.GREEN_CONCRETE, Material.YELLOW_CONCRETE};
        String[] labels = {"A", "B", "C", "D"};

        for (int i = 0; i < 4; i++) {
            ItemStack choice = createChoiceItem(materials[i], labels[i], choices.get(i));
            inv.setItem(slots[i], choice);
        }

        // チェックポイントで撤退ボタン（6行目）
        if (session.isAtCheckpoint() && session.getCurrentFloor() > 0) {
            ItemStack retreat = createRetreatItem();
            inv.setItem(45, retreat);
        }

        this.currentInventory = inv;
        player.openInventory(inv);
    }

    private ItemStack createBookItem(Question question) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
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

    private ItemStack createLivesItem() {
        // For example, with 10 allowed failures and 3 used, remaining is 7, giving seven red
        // hearts followed by three broken ones.
        int maxFailures = plugin.getConfig().getInt("tower.max_failures", 10);
        int remaining = maxFailures - session.getFailures();
        ItemStack item = new ItemStack(Material.REDSTONE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.RED + "残りライフ");
            List<String> lore = new ArrayList<>();

            StringBuilder hearts = new StringBuilder();
            for (int i = 0; i < maxFailures; i++) {
                if (i < remaining) {
                    hearts.append(ChatColor.RED + "❤");
                } else {
                    hearts.append(ChatColor.DARK_GRAY + "💔");
                }
            }
            lore.add(hearts.toString());
            lore.add(ChatColor.GRAY + "残り " + remaining + " 回");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createTimerItem() {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.YELLOW + "経過時間");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + session.getFormattedElapsedTime(),
                    ChatColor.GRAY + "現在: " + session.getCurrentFloor() + "階"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createChoiceItem(Material material, String label, String text) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.YELLOW + "[" + label + "] " + ChatColor.WHITE + text);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createRetreatItem() {
        int entryCost = plugin.getConfig().getInt("tower.entry_cost", 100);
        // Integer division: an entry cost of 100 at floor 25 gives 100 * 25 / 10 = 250. retreat()
        // uses the same formula, so the label matches the payout.
        int reward = (entryCost * session.getCurrentFloor()) / 10;
        ItemStack item = new ItemStack(Material.RED_BANNER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.RED + "撤退する");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "ここで撤退すると:",
                    ChatColor.GOLD + "報酬: " + reward + "E"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * 回答を処理
     */
    private void handleAnswer(int answerIndex) {
        // Clicks between an answer and the next question are dropped, so one question counts once.
        if (awaitingNextQuestion) return;
        // Set before grading; the scheduled showQuestion clears it again, and end-of-run paths
        // leave it set.
        awaitingNextQuestion = true;
        Question question = session.getCurrentQuestion();
        // Counted for every graded click, right or wrong.
        playerData.incrementTotalQuestions();

        // answerIndex is the position of the clicked slot, 0 to 3 for A to D.
        if (answerIndex == question.getCorrect()) {
            correctAnswer();
        } else {
            wrongAnswer(question);
        }
    }

    /**
     * 正解処理
     */
    private void correctAnswer() {
        playerData.incrementCorrectAnswers();
        player.sendMessage(ChatColor.GREEN + "✓ 正解！");

        // The floor advances before the checkpoint and completion checks, so both see the floor
        // just reached, and that floor is passed to setHighestFloor each time.
        session.advanceFloor();
        playerData.setHighestFloor(session.getCurrentFloor());

        // チェックポイント報酬
        if (session.isAtCheckpoint()) {
            giveCheckpointReward();
        }

        // クリア判定
        if (session.isCompleted()) {
            completeTower();
            return;
        }

        // 次の問題
        Bukkit.getScheduler().runTaskLater(plugin, this::showQuestion, 40L); // 2秒後
    }

    /**
     * 不正解処理
     */
    private void wrongAnswer(Question question) {
        player.sendMessage(ChatColor.RED + "✗ 不正解... 正解は " + question.getCorrectChoiceText() + " でした。");

        // A wrong answer keeps the floor and uses one life.
        session.incrementFailures();
        int maxFailures = plugin.getConfig().getInt("tower.max_failures", 10);

        if (session.getFailures() >= maxFailures) {
            // ゲームオーバー
            failTower();
        } else {
            // 残りライフが少ない場合は警告
            if (session.getFailures() >= (maxFailures - 3)) {
                player.sendMessage(ChatColor.RED + "警告: 残りライフ " + (maxFailures - session.getFailures()) + " 回！");
            }
            // 継続（同じ階のまま）
            Bukkit.getScheduler().runTaskLater(plugin, this::showQuestion, 40L);
        }
    }

    /**
     * チェックポイント報酬付与
     */
    private void giveCheckpointReward() {
        // Rewards are looked up under the floor number just reached, so a checkpoint without a
        // configured section pays nothing.
        ConfigurationSection rewards = plugin.getConfig().getConfigurationSection("tower.checkpoint_rewards." + session.getCurrentFloor());
        if (rewards == null) return;

        int emeralds = rewards.getInt("emeralds", 0);
        String command = rewards.getString("command");
        String message = rewards.getString("message");

        // エメラルド付与（emerald-bank API使用）
        if (emeralds > 0) {
            AccountRepository bank = plugin.getEmeraldBank();
            // Added to the current balance read from the bank, and also recorded in the player's
            // lifetime earnings.
            bank.setBalance(player.getUniqueId(), bank.getBalance(player.getUniqueId()) + emeralds);
            playerData.addEmeraldsEarned(emeralds);
        }

        // コマンド実行
        if (command != null) {
            // The placeholder is filled with the player's name and the command runs with console
            // rights.
            command = command.replace("{player}", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }

        // メッセージ表示
        if (message != null) {
            // Ampersand colour codes in the configured message are turned into chat colours.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * 制覇（クリア）処理
     */
    private void completeTower() {
        player.closeInventory();

        // The session field itself stays set, so the summary below can still read time and
        // failures after PlayerData lets go of it.
        long time = session.getElapsedTimeSeconds();
        playerData.setBestTime(time);
        // Cleared before saving so the stored data holds no run to resume.
        playerData.setCurrentSession(null);

        // The floor-100 checkpoint reward was already paid by correctAnswer.

        // プレイヤーデータ保存
        plugin.getPlayerDataManager().savePlayerData(playerData);

        player.sendMessage(ChatColor.GOLD + "╔════════════════════════════╗");
        player.sendMessage(ChatColor.GOLD + "║ " + ChatColor.YELLOW + "★ クイズタワー完全制覇！★" + ChatColor.GOLD + " ║");
        player.sendMessage(ChatColor.GOLD + "╠════════════════════════════╣");
        player.sendMessage(ChatColor.GOLD + "║ " + ChatColor.WHITE + "所要時間: " + session.getFormattedElapsedTime() + ChatColor.GOLD + "          ║");
        player.sendMessage(ChatColor.GOLD + "║ " + ChatColor.WHITE + "失敗回数: " + session.getFailures() + "回" + ChatColor.GOLD + "            ║");
        player.sendMessage(ChatColor.GOLD + "╚════════════════════════════╝");

        cleanup();
    }

    /**
     * 失敗（ゲームオーバー）処理
     */
    private void failTower() {
        player.closeInventory();

        playerData.incrementTotalFailures();
        // The entry fee is kept; only the failure counter and the cleared session are saved.
        playerData.setCurrentSession(null);
        plugin.getPlayerDataManager().savePlayerData(playerData);

        player.sendMessage(ChatColor.RED + "ゲームオーバー！到達階: " + session.getCurrentFloor() + "階");
        player.sendMessage(ChatColor.GRAY + "参加費は没収されました。");

        cleanup();
    }

    /**
     * 撤退処理
     */
    private void retreat() {
        player.closeInventory();

        int entryCost = plugin.getConfig().getInt("tower.entry_cost", 100);
        // Paid from the floor where the player stands, which is a checkpoint because the button
        // only appears there.
        int reward = (entryCost * session.getCurrentFloor()) / 10;

        // 報酬付与（emerald-bank API使用）
        AccountRepository bank = plugin.getEmeraldBank();
        bank.setBalance(player.getUniqueId(), bank.getBalance(player.getUniqueId()) + reward);
        playerData.addEmeraldsEarned(reward);
        playerData.setCurrentSession(null);
        plugin.getPlayerDataManager().savePlayerData(playerData);

        player.sendMessage(ChatColor.YELLOW + "" + session.getCurrentFloor() + "階で撤退しました。");
        player.sendMessage(ChatColor.GREEN + "報酬: " + reward + "E");

        cleanup();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Covers events that arrive after cleanup but before the handler list drops this listener.
        if (!isActive) return;

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        // このGUIを開いたプレイヤーのクリックのみを処理
        if (!event.getWhoClicked().getUniqueId().equals(player.getUniqueId())) {
            return;
        }
        if (event.getClickedInventory() == null) {
            return;
        }

        // このGUIのインベントリのみを処理
        if (!event.getInventory().equals(currentInventory)) {
            // A resumed run opens a new GUI on the same session, and the earlier one, still
            // registered, must not answer its clicks too.
            return;
        }

        // Any click while the tower screen is on top is cancelled, including clicks in the
        // player's own inventory, so nothing can be moved into or out of the tower screen.
        event.setCancelled(true);

        // The player's own inventory below has the same slot numbers; only the tower's count.
        if (!currentInventory.equals(event.getClickedInventory())) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        // Empty slots and glass-free gaps hold nothing and are ignored.
        if (clicked == null || clicked.getType().isAir()) {
            return;
        }

        int slot = event.getSlot();

        // 撤退ボタン
        if (slot == 45 && clicked.getType() == Material.RED_BANNER) {
            retreat();
            return;
        }

        // 選択肢
        int[] answerSlots = {28, 30, 32, 34};
        // Only the four choice slots grade an answer; clicks on the book, lives, timer or glass
        // fall through and do nothing.
        for (int i = 0; i < answerSlots.length; i++) {
            if (slot == answerSlots[i]) {
                handleAnswer(i);
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Closing the view pauses the run: the session stays for the next open() to resume, and
        // this instance stops listening. During the wait for the next question it stays, since
        // the next question reopens the view.
        if (event.getInventory().equals(currentInventory) && !awaitingNextQuestion) {
            cleanup();
        }
    }
}

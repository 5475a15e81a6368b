/*
 * Handles a player-only command that creates, removes and retypes Citizens NPCs carrying a
 * QuizNPCTrait. onCommand rejects non-player senders, checks the "quiz.admin.npc" permission, then
 * dispatches on the first argument. Each handler replies in chat and returns true, so Bukkit never
 * falls back to the command's usage text. create spawns a new player-type NPC at the caller's
 * location and attaches a trait holding the chosen QuizType. remove and settype act only on the
 * NPC the Citizens default selector reports as selected for this player, and only if it already
 * has the trait.
 */
package com.yourname.quizplugin.commands;

import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.npc.QuizNPCTrait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * クイズNPCの管理コマンド /quiznpc
 */
public class QuizNPCCommand implements CommandExecutor, TabCompleter {

    private final QuizPlugin plugin;

    public QuizNPCCommand(QuizPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binds player for the rest of the method; console and other non-player
        // senders stop here because every handler needs a player location or an NPC selection.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "\u3053\u306e\u30b3\u30de\u30f3\u30c9\u306f\u30d7\u30ec\u30a4\u30e4\u30fc\u306e\u307f\u5b9f\u884c\u3067\u304d\u307e\u3059\u3002");
            return true;
        }

        if (!player.hasPermission("quiz.admin.npc")) {
            player.sendMessage(ChatColor.RED + "\u6a29\u9650\u304c\u3042\u308a\u307e\u305b\u3093\u3002");
            player.sendMessage(ChatColor.YELLOW + "\u5fc5\u8981\u306a\u6a29\u9650: quiz.admin");
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "CREATE" still reaches handleCreate;
        // any unknown word shows the help instead of failing.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "create":
                return handleCreate(player, args);
            case "remove":
                return handleRemove(player);
            case "settype":
                return handleSetType(player, args);
            default:
                sendHelp(player);
                return true;
        }
    }

    /**
     * /quiznpc create <type> <name> - クイズNPCを作成
     */
    private boolean handleCreate(Player player, String[] args) {
        // args[0] is the subcommand, so a type and at least one name word need three entries in
        // total; "/quiznpc create daily" alone stops here.
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "\u4f7f\u3044\u65b9: /quiznpc create <\u30bf\u30a4\u30d7> <\u540d\u524d>");
            player.sendMessage(ChatColor.YELLOW + "\u30bf\u30a4\u30d7: daily, tower, menu");
            return true;
        }

        // Upper-casing lets "tower" match a constant named TOWER, because Enum.valueOf is
        // case-sensitive and throws IllegalArgumentException for any unknown name, which is caught
        // below.
        String typeStr = args[1].toUpperCase();
        // Every word from index 2 onward is joined with single spaces, so names may contain
        // spaces: ["create", "daily", "Quiz", "Master"] yields "Quiz Master".
        String name = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

        // The type is checked before any NPC exists, so a bad type never leaves a half-configured
        // NPC in the registry.
        QuizNPCTrait.QuizType quizType;
        try {
            quizType = QuizNPCTrait.QuizType.valueOf(typeStr);
        } catch (IllegalArgumentException e) {
            player.sendMessage(ChatColor.RED + "\u7121\u52b9\u306a\u30bf\u30a4\u30d7\u3067\u3059\u3002daily, tower, menu \u306e\u3044\u305a\u308c\u304b\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
            return true;
        }

        // Citizens NPC を作成
        NPC npc = CitizensAPI.getNPCRegistry().createNPC(
                EntityType.PLAYER,
                name
        );

        // NPCをプレイヤーの位置にスポーン
        npc.spawn(player.getLocation());

        // QuizNPCTraitを追加
        QuizNPCTrait trait = new QuizNPCTrait();
        // The trait gets its quiz type before it is attached, so the NPC never carries the trait
        // without a type set by this command.
        trait.setQuizType(quizType);
        npc.addTrait(trait);

        player.sendMessage(ChatColor.GREEN + "\u30af\u30a4\u30baNPC\u300c" + name + "\u300d\u3092\u4f5c\u6210\u3057\u307e\u3057\u305f\uff01");
        player.sendMessage(ChatColor.YELLOW + "\u30bf\u30a4\u30d7: " + quizType.getDisplayName());
        return true;
    }

    /**
     * /quiznpc remove - 選択中のNPCを削除
     */
    private boolean handleRemove(Player player) {
        // 選択中のNPCを取得
        NPC npc = CitizensAPI.getDefaultNPCSelector().getSelected(player);

        // getSelected returns null when the player has no NPC selected, and both remove and
        // settype reply and stop in that case.
        if (npc == null) {
            player.sendMessage(ChatColor.RED + "NPC\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002\uff08NPC\u3092\u53f3\u30af\u30ea\u30c3\u30af\u3057\u3066\u9078\u629e\uff09");
            return true;
        }

        // Only NPCs that already carry QuizNPCTrait are affected, so ordinary Citizens NPCs cannot
        // be destroyed through this command.
        if (!npc.hasTrait(QuizNPCTrait.class)) {
            player.sendMessage(ChatColor.RED + "\u3053\u306eNPC\u306f\u30af\u30a4\u30baNPC\u3067\u306f\u3042\u308a\u307e\u305b\u3093\u3002");
            return true;
        }

        // The name is read before destroy so the confirmation message can still include it.
        String name = npc.getName();
        npc.destroy();

        player.sendMessage(ChatColor.GREEN + "\u30af\u30a4\u30baNPC\u300c" + name + "\u300d\u3092\u524a\u9664\u3057\u307e\u3057\u305f\u3002");
        return true;
    }

    /**
     * /quiznpc settype <type> - 選択中のNPCのタイプを変更
     */
    private boolean handleSetType(Player player, String[] args) {
        // The argument count is checked before the selection is looked up, so a bare "/quiznpc
        // settype" gets the usage text even with no NPC selected.
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "\u4f7f\u3044\u65b9: /quiznpc settype <\u30bf\u30a4\u30d7>");
            player.sendMessage(ChatColor.YELLOW + "\u30bf\u30a4\u30d7: daily, tower, menu");
            return true;
        }

        // 選択中のNPCを取得
        NPC npc = CitizensAPI.getDefaultNPCSelector().getSelected(player);

        if (npc == null) {
            player.sendMessage(ChatColor.RED + "NPC\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002\uff08NPC\u3092\u53f3\u30af\u30ea\u30c3\u30af\u3057\u3066\u9078\u629e\uff09");
            return true;
        }

        if (!npc.hasTrait(QuizNPCTrait.class)) {
            player.sendMessage(ChatColor.RED + "\u3053\u306eNPC\u306f\u30af\u30a4\u30baNPC\u3067\u306f\u3042\u308a\u307e\u305b\u3093\u3002");
            return true;
        }

        String typeStr = args[1].toUpperCase();
        QuizNPCTrait.QuizType quizType;
        try {
            quizType = QuizNPCTrait.QuizType.valueOf(typeStr);
        } catch (IllegalArgumentException e) {
            player.sendMessage(ChatColor.RED + "\u7121\u52b9\u306a\u30bf\u30a4\u30d7\u3067\u3059\u3002daily, tower, menu \u306e\u3044\u305a\u308c\u304b\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
            return true;
        }

        // hasTrait was already confirmed above, so this returns the existing trait rather than
        // adding a new one, and its type is changed in place.
        QuizNPCTrait trait = npc.getOrAddTrait(QuizNPCTrait.class);
        trait.setQuizType(quizType);

        player.sendMessage(ChatColor.GREEN + "NPC\u300c" + npc.getName() + "\u300d\u306e\u30bf\u30a4\u30d7\u3092 " + quizType.getDisplayName() + " \u306b\u5909\u66f4\u3057\u307e\u3057\u305f\u3002");
        return true;
    }

    /**
     * ヘルプを表示
     */
    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== QuizNPC \u30b3\u30de\u30f3\u30c9 ===");
        player.sendMessage(ChatColor.YELLOW + "/quiznpc create <\u30bf\u30a4\u30d7> <\u540d\u524d> " + ChatColor.WHITE + "- NPC\u3092\u4f5c\u6210");
        player.sendMessage(ChatColor.YELLOW + "/quiznpc remove " + ChatColor.WHITE + "- \u9078\u629e\u4e2d\u306eNPC\u3092\u524a\u9664");
        player.sendMessage(ChatColor.YELLOW + "/quiznpc settype <\u30bf\u30a4\u30d7> " + ChatColor.WHITE + "- NPC\u306e\u30bf\u30a4\u30d7\u3092\u5909\u66f4");
        player.sendMessage(ChatColor.GRAY + "\u30bf\u30a4\u30d7: daily (\u30c7\u30a4\u30ea\u30fc), tower (\u30bf\u30ef\u30fc), menu (\u30e1\u30cb\u30e5\u30fc)");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // args.length counts the word currently being typed: 1 means the subcommand, and 2 means
        // the type for create or settype; the free-form name for create gets no suggestions.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("create", "remove", "settype"));
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("create") || args[0].equalsIgnoreCase("settype")) {
                completions.addAll(Arrays.asList("daily", "tower", "menu"));
            }
        }

        // Keeps candidates whose lowercase form starts with the partly typed last word, e.g. "to"
        // leaves only "tower"; an empty last word keeps every candidate.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}

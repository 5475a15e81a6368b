/*
 * Keeps ranking signs, each stored under a world_x_y_z key with a ranking type ("daily" or
 * "tower") and the rank to show. Entries are read from signs.yml at construction and written back
 * whenever a sign is registered or unregistered. To update a sign, the code reads its block, sorts
 * a copy of every PlayerData from the player data manager, takes the entry at the sign's rank and
 * writes four lines followed by sign.update(). updateAllSigns repeats that full sort once for each
 * sign.
 */
package com.yourname.quizplugin.sign;

import com.yourname.quizplugin.QuizPlugin;
import com.yourname.quizplugin.model.PlayerData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * ランキング看板を管理するクラス
 */
public class SignManager {

    private final QuizPlugin plugin;
    private final File signsFile;
    /**
     * saveSigns writes into this loaded configuration rather than into a new one, so keys that are
     * already present stay until they are set to null.
     */
    private FileConfiguration signsConfig;

    // 登録された看板の位置
    private final Map<String, SignLocation> registeredSigns;

    public SignManager(QuizPlugin plugin) {
        this.plugin = plugin;
        this.signsFile = new File(plugin.getDataFolder(), "signs.yml");
        this.registeredSigns = new HashMap<>();
        loadSigns();
    }

    /**
     * 看板データを読み込み
     */
    private void loadSigns() {
        if (!signsFile.exists()) {
            // Copies the bundled default signs.yml into the data folder; the false flag keeps an
            // existing file from being overwritten.
            plugin.saveResource("signs.yml", false);
        }

        signsConfig = YamlConfiguration.loadConfiguration(signsFile);
        // Clearing first means a repeated load cannot keep entries that are no longer in the file.
        registeredSigns.clear();

        ConfigurationSection signs = signsConfig.getConfigurationSection("signs");
        if (signs != null) {
            for (String key : signs.getKeys(false)) {
                ConfigurationSection signData = signs.getConfigurationSection(key);
                if (signData != null) {
                    String worldName = signData.getString("world");
                    int x = signData.getInt("x");
                    int y = signData.getInt("y");
                    int z = signData.getInt("z");
                    String type = signData.getString("type");
                    // A missing rank defaults to 1, and missing coordinates read as 0 through
                    // getInt.
                    int rank = signData.getInt("rank", 1);

                    // Entries whose world is not loaded are skipped. They stay in the file, since
                    // saveSigns writes only the entries it holds, and load on a start that finds
                    // their world.
                    World world = Bukkit.getWorld(worldName);
                    if (world != null) {
                        SignLocation location = new SignLocation(world, x, y, z, type, rank);
                        registeredSigns.put(key, location);
                    }
                }
            }
        }

        plugin.getLogger().info("Loaded " + registeredSigns.size() + " ranking signs");
    }

    /**
     * 看板をシステムに登録
     */
    public boolean registerSign(Location location, String type, int rank) {
        Block block = location.getBlock();
        // Nothing is stored if the block is not a sign. Registering the same block again replaces
        // its entry, so its type and rank can be changed.
        if (!(block.getState() instanceof Sign)) {
            return false;
        }

        String key = generateKey(location);
        SignLocation signLocation = new SignLocation(
            location.getWorld(),
            location.getBlockX(),
            location.getBlockY(),
            location.getBlockZ(),
            type,
            rank
        );

        registeredSigns.put(key, signLocation);
        // The entry is written to disk at once, before the sign text is drawn.
        saveSigns();

        // 看板を即座に更新
        updateSign(signLocation);

        return true;
    }

    /**
     * 看板を登録解除
     */
    public boolean unregisterSign(Location location) {
        String key = generateKey(location);
        // remove returns null for an unknown position, so unregistering it returns false and
        // leaves the file untouched.
        if (registeredSigns.remove(key) != null) {
            // Removing its entry keeps an unregistered sign from surviving in the file.
            signsConfig.set("signs." + key, null);
            saveSigns();
            return true;
        }
        return false;
    }

    /**
     * すべての看板を更新
     */
    public void updateAllSigns() {
        for (SignLocation signLocation : registeredSigns.values()) {
            updateSign(signLocation);
        }
    }

    /**
     * 個別の看板を更新
     */
    private void updateSign(SignLocation signLocation) {
        Block block = signLocation.getWorld().getBlockAt(
            signLocation.getX(),
            signLocation.getY(),
            signLocation.getZ()
        );

        // If the block is no longer a sign, it is skipped quietly and its entry stays registered.
        if (!(block.getState() instanceof Sign sign)) {
            return;
        }

        // ランキングデータを取得
        String[] lines = getSignLines(signLocation.getType(), signLocation.getRank());

        // 看板の各行を設定
        for (int i = 0; i < 4 && i < lines.length; i++) {
            sign.setLine(i, lines[i]);
        }

        // Bukkit block states are snapshots, so the new lines reach the world only through
        // update().
        sign.update();
    }

    /**
     * 看板に表示する行を生成
     */
    private String[] getSignLines(String type, int rank) {
        String[] lines = new String[4];

        // Any type other than "daily" or "tower" gets an "Unknown Type" sign and no ranking
        // lookup.
        if (type.equals("daily")) {
            lines[0] = ChatColor.GOLD + "━━━━━━━━━━";
            lines[1] = ChatColor.YELLOW + "デイリー正解数";
        } else if (type.equals("tower")) {
            lines[0] = ChatColor.GOLD + "━━━━━━━━━━";
            lines[1] = ChatColor.AQUA + "タワー到達階";
        } else {
            lines[0] = ChatColor.GRAY + "Unknown Type";
            lines[1] = "";
            lines[2] = "";
            lines[3] = "";
            return lines;
        }

        // ランキングデータを取得
        PlayerData rankedPlayer = getPlayerAtRank(type, rank);

        if (rankedPlayer == null) {
            // A rank beyond the player count gets a placeholder: rank 5 with 3 players shows "5位:
            // ---".
            lines[2] = ChatColor.GRAY + String.valueOf(rank) + "位: ---";
            lines[3] = ChatColor.GRAY + "記録なし";
        } else {
            // 順位マークを追加
            String medal = "";
            // Ranks 1 to 3 get a symbol; any other rank is shown as its number followed by 位.
            if (rank == 1) {
                medal = ChatColor.GOLD + "🏆";
            } else if (rank == 2) {
                medal = ChatColor.GRAY + "🥈";
            } else if (rank == 3) {
                medal = ChatColor.YELLOW + "🥉";
            } else {
                medal = ChatColor.WHITE + String.valueOf(rank) + "位";
            }

            String playerName = rankedPlayer.getName();
            // Names longer than 12 characters keep their first 12 so the line stays short.
            if (playerName.length() > 12) {
                playerName = playerName.substring(0, 12);
            }

            lines[2] = medal + ChatColor.WHITE + " " + playerName;

            if (type.equals("daily")) {
                int correct = rankedPlayer.getCorrectAnswers();
                lines[3] = ChatColor.GREEN + String.valueOf(correct) + "問正解";
            } else if (type.equals("tower")) {
                int floor = rankedPlayer.getHighestFloor();
                // Players who reached floor 100 or higher show their best time instead of a floor:
                // 754 seconds shows as "100F 12:34".
                if (floor >= 100) {
                    long time = rankedPlayer.getBestTime();
                    lines[3] = ChatColor.GOLD + "100F " + formatTime(time);
                } else {
                    lines[3] = ChatColor.AQUA + String.valueOf(floor) + "階到達";
                }
            }
        }

        return lines;
    }

    /**
     * 指定した順位のプレイヤーを取得
     */
    private PlayerData getPlayerAtRank(String type, int rank) {
        // The copy lets the sort reorder this list without touching the manager's collection.
        List<PlayerData> allPlayers = new ArrayList<>(plugin.getPlayerDataManager().getAllPlayerData());

        // ソート
        if (type.equals("daily")) {
            // Sorts by correct answers from highest to lowest. List.sort is stable, so tied
            // players keep their order from the copy.
            allPlayers.sort((a, b) -> Integer.compare(b.getCorrectAnswers(), a.getCorrectAnswers()));
        } else if (type.equals("tower")) {
            // When both players have reached 100, the faster best time ranks first; otherwise the
            // higher floor ranks first. For example, times of 500 and 600 at floor 100 order the
            // 500 first, and a player at floor 80 comes after both.
            allPlayers.sort((a, b) -> {
                if (a.getHighestFloor() >= 100 && b.getHighestFloor() >= 100) {
                    return Long.compare(a.getBestTime(), b.getBestTime());
                }
                return Integer.compare(b.getHighestFloor(), a.getHighestFloor());
            });
        }

        // 指定された順位のプレイヤーを返す
        if (rank > 0 && rank <= allPlayers.size()) {
            return allPlayers.get(rank - 1);
        }

        return null;
    }

    /**
     * 時間をフォーマット（秒を m:ss 形式に）
     */
    private String formatTime(long seconds) {
        // 754 seconds gives 12 minutes and 34 seconds, "12:34"; minutes are not wrapped into
        // hours.
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return String.format("%d:%02d", minutes, secs);
    }

    /**
     * 看板データを保存
     */
    private void saveSigns() {
        // All six fields of every held entry are rewritten on each save; entries that are not in
        // the map keep whatever the loaded file held.
        for (Map.Entry<String, SignLocation> entry : registeredSigns.entrySet()) {
            String key = entry.getKey();
            SignLocation location = entry.getValue();

            signsConfig.set("signs." + key + ".world", location.getWorld().getName());
            signsConfig.set("signs." + key + ".x", location.getX());
            signsConfig.set("signs." + key + ".y", location.getY());
            signsConfig.set("signs." + key + ".z", location.getZ());
            signsConfig.set("signs." + key + ".type", location.getType());
            signsConfig.set("signs." + key + ".rank", location.getRank());
        }

        try {
            signsConfig.save(signsFile);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory map keeps the change for the rest of
            // the run.
            plugin.getLogger().severe("Failed to save signs.yml: " + e.getMessage());
        }
    }

    /**
     * 位置からキーを生成
     */
    private String generateKey(Location location) {
        // Uses block coordinates, so any Location inside the same block maps to one key: a block
        // at 10, 64, -5 in "world" gives "world_10_64_-5".
        return location.getWorld().getName() + "_" +
               location.getBlockX() + "_" +
               location.getBlockY() + "_" +
               location.getBlockZ();
    }

    /**
     * 登録された看板の数を取得
     */
    public int getSignCount() {
        return registeredSigns.size();
    }

    /**
     * 指定位置に看板が登録されているかチェック
     */
    public boolean isRegistered(Location location) {
        return registeredSigns.containsKey(generateKey(location));
    }

    /**
     * 看板の位置情報を保持する内部クラス
     */
    private static class SignLocation {
        /**
         * Holds the World object resolved at load or registration time, and saveSigns reads its
         * name from it.
         */
        private final World world;
        private final int x, y, z;
        private final String type; // "daily" or "tower"
        private final int rank;     // 表示する順位

        public SignLocation(World world, int x, int y, int z, String type, int rank) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.type = type;
            this.rank = rank;
        }

        public World getWorld() { return world; }
        public int getX() { return x; }
        public int getY() { return y; }
        public int getZ() { return z; }
        public String getType() { return type; }
        public int getRank() { return rank; }
    }
}

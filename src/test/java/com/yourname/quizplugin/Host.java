package com.yourname.quizplugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

/**
 * Test helper: the plug-in from target/classes, loaded by its plugin.yml into the stand-in server
 * in a temporary folder; console lines go in and the printed lines come back.
 */
public class Host {

    /** Questions whose right answer is always A (slot 28); B (slot 30) is wrong. */
    public static final String QUESTIONS = """
            questions:
              e1: {text: easy, choices: [right, no, no, no], correct: 0, difficulty: easy}
              m1: {text: medium, choices: [right, no, no, no], correct: 0, difficulty: medium}
              h1: {text: hard, choices: [right, no, no, no], correct: 0, difficulty: hard}
            """;

    /** Ann: 18 of 20 right, 100F in 300 s; Bob: 10 of 10 right, 100F in 200 s; Cid: 5 of 5, 40F. */
    public static final String PLAYERS = """
            players:
              %s: {name: Ann, daily: {total_questions: 20, correct_answers: 18}, tower: {highest_floor: 100, best_time: 300}}
              %s: {name: Bob, daily: {total_questions: 10, correct_answers: 10}, tower: {highest_floor: 100, best_time: 200}}
              %s: {name: Cid, daily: {total_questions: 5, correct_answers: 5}, tower: {highest_floor: 40}}
            """.formatted(uuid("Ann"), uuid("Bob"), uuid("Cid"));

    private final Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private StandInServer server;

    public Host(Path folder) {
        this.folder = folder;
    }

    /** The offline-mode UUID the stand-in server gives a player of that name. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** players.yml with one player who last played yesterday, on a streak of that many days. */
    public static String playedYesterday(String name, int days) {
        return "players:\n  %s: {name: %s, daily: {last_attempt_date: '%s', consecutive_days: %d}}\n"
                .formatted(uuid(name), name, LocalDate.now().minusDays(1), days);
    }

    /** The lines repeated n times, e.g. n answers with the wait for the next question. */
    public static String[] repeat(int n, String... lines) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            all.addAll(List.of(lines));
        }
        return all.toArray(new String[0]);
    }

    /** Writes a file into the plug-in's data folder. */
    public Host file(String name, String text) throws IOException {
        Path path = folder.resolve("plugins/QuizPlugin").resolve(name);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
        return this;
    }

    /** Starts a new server in the folder with the plug-in enabled; returns what it printed. */
    public String start() throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
        server.enable();
        return take();
    }

    public String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        return take();
    }

    public QuizPlugin plugin() {
        return JavaPlugin.getPlugin(QuizPlugin.class);
    }

    /** How many listeners the server holds, to see that a quiz GUI stopped listening. */
    public int listeners() throws ReflectiveOperationException {
        Field listeners = PluginManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(server.pluginManager)).size();
    }

    private String take() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }
}

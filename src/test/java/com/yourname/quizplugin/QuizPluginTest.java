package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.quizplugin.model.PlayerData;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuizPluginTest {

    @Test
    void enablesFromPluginYmlAndReadsBackAPlayerRecordAfterARestart(@TempDir Path folder) throws Exception {
        Host host = new Host(folder);
        String log = host.start();
        assertTrue(log.contains("Loaded 22 questions."), log);

        PlayerData alex = host.plugin().getPlayerDataManager().getPlayerData(Host.uuid("Alex"), "Alex");
        alex.incrementCorrectAnswers();
        alex.setHighestFloor(12);
        alex.setLastAttemptDate(LocalDate.of(2026, 12, 1));
        host.run("stop");

        assertTrue(host.start().contains("Loaded data for 1 players."));
        PlayerData read = host.plugin().getPlayerDataManager().getAllPlayerData().iterator().next();
        assertEquals(List.of("Alex", 1, 12, LocalDate.of(2026, 12, 1)),
                List.of(read.getName(), read.getCorrectAnswers(), read.getHighestFloor(), read.getLastAttemptDate()));
    }
}

/*
 * Tests that the plug-in enables from its plugin.yml and bundled files, and that a player record
 * and a ranking sign survive a stop and a second start in the same folder.
 */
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
    void enablesFromPluginYmlAndReadsBackPlayersAndSignsAfterARestart(@TempDir Path folder) throws Exception {
        Host host = new Host(folder);
        String log = host.start();
        // 22 is the number of questions in the bundled questions.yml that the first start copies.
        assertTrue(log.contains("Loaded 22 questions."), log);

        PlayerData alex = host.plugin().getPlayerDataManager().getPlayerData(Host.uuid("Alex"), "Alex");
        alex.incrementCorrectAnswers();
        alex.setHighestFloor(12);
        alex.setLastAttemptDate(LocalDate.of(2026, 12, 1));
        // "stop" disables the plug-in, which saves the players, before the second start reads the
        // files back.
        host.run("join Alex op", "block world 1 64 1 OAK_SIGN", "look Alex world 1 64 1",
                "cmd Alex /quizsign create daily 2", "stop");

        String restarted = host.start();
        assertTrue(restarted.contains("Loaded data for 1 players.") && restarted.contains("Loaded 1 ranking signs"), restarted);
        // The stand-in server keeps no blocks, so the sign is placed again before the update.
        String update = host.run("block world 1 64 1 OAK_SIGN", "join Alex op", "cmd Alex /quizsign update");
        // Alex is the only player, so rank 2 has nobody and the sign shows its empty-rank text.
        assertTrue(update.contains("[sign world 1 64 1] ━━━━━━━━━━ | デイリー正解数 | 2位: --- | 記録なし"), update);
        PlayerData read = host.plugin().getPlayerDataManager().getAllPlayerData().iterator().next();
        // Every field set before the restart comes back equal, the date included.
        assertEquals(List.of("Alex", 1, 12, LocalDate.of(2026, 12, 1)),
                List.of(read.getName(), read.getCorrectAnswers(), read.getHighestFloor(), read.getLastAttemptDate()));
    }
}

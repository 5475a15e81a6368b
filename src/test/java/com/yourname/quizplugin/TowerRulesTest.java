/*
 * Tests the quiz tower. Checkpoint rewards pay emeralds, run a console command with the player's
 * name filled in and send a colour-coded message. The configured failure limit ends a run, and
 * clearing floor 100 pays once, records the floor and clears the session. An unfinished run
 * resumes without a second fee, each question takes one answer only from the tower window, and
 * refused, closed or retreated runs leave no listener and open no window.
 */
package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.quizplugin.model.PlayerData;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TowerRulesTest {

    @Test
    void aCheckpointPaysItsRewardsAndTheConfiguredFailuresEndTheRun(@TempDir Path folder) throws Exception {
        // max_failures 2 replaces the 10 allowed by default, and floor 10 pays 20 emeralds, runs a
        // command with {player} filled in and sends a message whose &a code does not appear in the
        // chat line.
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS).file("config.yml", """
                tower:
                  max_failures: 2
                  checkpoint_rewards:
                    10: {emeralds: 20, command: "give {player} diamond 1", message: "&aCheckpoint!"}
                """);
        host.start();
        // 100 is exactly the fee, leaving 0.
        host.run("join Alex", "money Alex 100", "cmd Alex /qt");

        // Nine right answers climb from floor 1 to floor 10, which triggers the checkpoint.
        String checkpoint = host.run(Host.repeat(9, "click Alex 28", "wait 40"));
        assertTrue(checkpoint.contains("dispatched: give Alex diamond 1"), checkpoint);
        assertTrue(checkpoint.contains("[Alex] Checkpoint!"), checkpoint);

        // The first wrong answer leaves one failure still allowed.
        assertFalse(host.run("click Alex 30", "wait 40").contains("ゲームオーバー"));
        String over = host.run("click Alex 30", "wait 40", "money Alex");
        assertTrue(over.contains("ゲームオーバー！到達階: 10階"), over);
        // The second wrong answer ends the run on floor 10, and the only money left is the
        // checkpoint's 20.
        assertTrue(over.contains("money Alex: 20"), over);
        // The run is over, so the next /qt is a new run that needs the fee again.
        assertTrue(host.run("cmd Alex /qt").contains("エメラルドが不足しています！"));
    }

    @Test
    void clearingTheHundredthFloorPaysItsRewardOnceAndRecordsTheClear(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS).file("config.yml", """
                tower:
                  checkpoint_rewards:
                    100: {emeralds: 500}
                """);
        host.start();
        host.run("join Alex", "money Alex 100", "cmd Alex /qt");

        // 99 right answers from floor 1 clear floor 100.
        String clear = host.run(Host.repeat(99, "click Alex 28", "wait 40"));
        assertTrue(clear.contains("クイズタワー完全制覇！"), clear);
        // 100 - 100 fee + 500 reward = 500, so the reward was paid once.
        assertTrue(host.run("money Alex").contains("money Alex: 500"));
        PlayerData alex = host.plugin().getPlayerDataManager().getPlayerData(Host.uuid("Alex"), "Alex");
        assertEquals(100, alex.getHighestFloor());
        // A cleared run leaves no session, so the next /qt starts a new run.
        assertEquals(null, alex.getCurrentSession());
    }

    @Test
    void anUnfinishedRunResumesOnItsFloorWithoutASecondFee(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS);
        host.start();
        // The fee takes 200 down to 100, and one right answer reaches floor 2.
        host.run("join Alex", "money Alex 200", "cmd Alex /qt", "click Alex 28", "wait 40");

        String resumed = host.run("cmd Alex /qt", "money Alex");
        assertTrue(resumed.contains("前回の挑戦を再開します。現在2階です。"), resumed);
        // Money is still 100, so resuming charged nothing.
        assertTrue(resumed.contains("money Alex: 100"), resumed);
        // Only the resumed GUI answers: one right answer is one floor.
        String next = host.run("click Alex 28", "wait 40");
        // If two GUIs both answered, one click would climb two floors.
        assertTrue(next.contains("opened: クイズタワー 3階") && !next.contains("4階"), next);
    }

    @Test
    void eachQuestionTakesOneAnswerAndOnlyFromTheTowerWindow(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS);
        host.start();
        // Slot 84 is slot 30, a wrong answer's slot, of the player's own inventory.
        host.run("join Alex", "money Alex 100", "item Alex 30 REDSTONE", "cmd Alex /qt");

        // The own-inventory click on slot 30 is ignored, and the second click on 28 hits a
        // question already answered, so only one correct message appears.
        String out = host.run("click Alex 84", "click Alex 28", "click Alex 28", "wait 40");
        assertFalse(out.contains("不正解"), out);
        assertEquals(1, out.split("✓ 正解").length - 1, out);
    }

    @Test
    void aRefusedClosedOrRetreatedRunStopsListeningAndReopensNothing(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS);
        host.start();
        int idle = host.listeners();
        // 50 is below the 100 fee, so /qt is refused before any GUI registers.
        host.run("join Alex", "money Alex 50", "cmd Alex /qt");
        assertEquals(idle, host.listeners());
        // The fee takes the 100, then the window is closed on a question.
        host.run("money Alex 100", "cmd Alex /qt", "close Alex");
        assertEquals(idle, host.listeners());

        // No money is left, so this /qt can only succeed by resuming the run closed above.
        host.run("cmd Alex /qt");
        host.run(Host.repeat(9, "click Alex 28", "wait 40"));
        // A retreat on floor 10 while the next question waits ends the run on floor 11.
        String out = host.run("click Alex 28", "click Alex 45", "wait 40");
        // No "opened:" line appears, so the retreat also stops the waiting next question from
        // opening.
        assertTrue(out.contains("11階で撤退しました。") && !out.contains("opened:"), out);
    }
}

/*
 * Tests the daily quiz rules on a running plug-in: how the consecutive-day streak moves with the
 * last attempt date, which streak bonus applies, that only the newest of two open quiz windows
 * answers and pays, and that clicks outside the quiz or a closed or refused quiz leave no listener
 * behind. Each test starts a fresh server in a temporary folder through Host and drives it with
 * console lines.
 */
package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.quizplugin.manager.PlayerDataManager;
import com.yourname.quizplugin.model.PlayerData;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DailyRulesTest {

    @Test
    void theStreakCountsDaysInARowStartsAgainAfterAGapAndKeepsASameDayRetry(@TempDir Path folder) throws Exception {
        Host host = new Host(folder);
        host.start();
        PlayerDataManager manager = host.plugin().getPlayerDataManager();
        LocalDate today = LocalDate.now();

        // Cases in order: never played gives 1; played yesterday on 4 gives 5; a two-day gap
        // restarts at 1; already played today keeps 4.
        assertEquals(List.of(1, 5, 1, 4), List.of(streak(manager, null, 0), streak(manager, today.minusDays(1), 4),
                streak(manager, today.minusDays(2), 4), streak(manager, today, 4)));
    }

    private static int streak(PlayerDataManager manager, LocalDate lastAttempt, int days) {
        PlayerData data = new PlayerData(UUID.randomUUID(), "x");
        data.setLastAttemptDate(lastAttempt);
        data.setConsecutiveDays(days);
        manager.checkAndUpdateStreak(data);
        // Every case must stamp today as the last attempt, whether the streak grew, restarted or
        // stayed.
        assertEquals(LocalDate.now(), data.getLastAttemptDate());
        return data.getConsecutiveDays();
    }

    @Test
    void theStreakBonusIsTheLastThresholdPassedInFileOrder(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS)
                .file("config.yml", "daily_quiz:\n  streak_bonuses: {7: 30, 3: 10}\n")
                .file("players.yml", Host.playedYesterday("Alex", 7));
        host.start();
        // Slot 30 is a wrong choice, so this first answer rules out the all-correct bonus.
        host.run("join Alex", "cmd Alex /qd", "click Alex 30", "wait 40");

        String out = host.run(Host.repeat(4, "click Alex 28", "wait 40"));
        // Yesterday's 7-day streak becomes 8, which passes both thresholds; with 7 listed before
        // 3, the bonus taken is 3's +10, not 7's 30.
        assertTrue(out.contains("8日連続ボーナス: +10E"), out);
        assertFalse(out.contains("全問正解ボーナス"), out);
        // 30 is four right answers at 5 each plus the 10 streak bonus.
        assertTrue(host.run("money Alex").contains("money Alex: 30"));
    }

    @Test
    void aSecondRoundOpenedMidwayIsTheOnlyOneThatAnswersAndPays(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS);
        host.start();
        // The second /qd opens a new round before the first has been answered.
        host.run("join Alex", "cmd Alex /qd", "cmd Alex /qd");

        String out = host.run(Host.repeat(5, "click Alex 28", "wait 40"));
        // Splitting on the message gives one more piece than it has matches, so this checks
        // exactly one completion.
        assertEquals(1, out.split("デイリークイズ完了").length - 1, out);
        // 50 is one round's pay: five right answers at 5 each plus the 25 all-correct bonus.
        assertTrue(host.run("money Alex").contains("money Alex: 50"));
    }

    @Test
    void onlyTheQuizWindowAnswersAndAClosedOrRefusedQuizStopsListening(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS)
                .file("config.yml", "daily_quiz:\n  allow_retry: false\n");
        host.start();
        // Listener count with no quiz open, the baseline that every later check returns to.
        int idle = host.listeners();
        // Slot 82 is slot 28 of the player's own inventory, below the 54 slots of the quiz.
        String own = host.run("join Alex", "item Alex 28 REDSTONE", "cmd Alex /qd", "click Alex 82");
        // A click in the player's own inventory must not count as an answer.
        assertFalse(own.contains("✓ 正解！"), own);
        // Closed while the next question waits, the quiz goes on; closed on a question, it ends.
        assertTrue(host.run("click Alex 28", "close Alex", "wait 40").contains("opened: デイリークイズ (2/5)"));

        host.run("close Alex");
        assertEquals(idle, host.listeners());
        // With allow_retry false, a second /qd on the same day is refused before any GUI registers
        // a listener.
        assertTrue(host.run("cmd Alex /qd").contains("本日のデイリークイズはすでに完了しています！"));
        assertEquals(idle, host.listeners());
    }
}

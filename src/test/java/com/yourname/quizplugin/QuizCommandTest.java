/*
 * Tests the player commands end to end. A full daily round pays per right answer plus the
 * all-correct and streak bonuses. The tower takes its fee, climbs on right answers, counts
 * failures on wrong ones and pays for a retreat at a checkpoint. The three rankings order players
 * from a seeded players.yml, and the usage text replaces the ranking when no type is given.
 */
package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuizCommandTest {

    @Test
    void dailyQuizAnsweredThroughPaysPerCorrectPerfectAndStreakRewards(@TempDir Path folder) throws Exception {
        // Alex last played yesterday on a 2-day streak, so today's round makes the streak 3.
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS).file("players.yml", Host.playedYesterday("Alex", 2));
        host.start();
        host.run("join Alex", "cmd Alex /qd");

        // Five right answers, each followed by a 40-tick wait so that the next question opens.
        String out = host.run(Host.repeat(5, "click Alex 28", "wait 40"));
        assertTrue(out.contains("[Alex] 正解数: 5/5"), out);
        assertTrue(out.contains("全問正解ボーナス: +25E"), out);
        assertTrue(out.contains("3日連続ボーナス: +10E"), out);
        // 60 = five right answers at 5 each + 25 all-correct bonus + 10 streak bonus.
        assertTrue(host.run("money Alex").contains("money Alex: 60"));
    }

    @Test
    void towerTakesTheFeeClimbsOnARightAnswerCostsALifeOnAWrongOneAndPaysARetreat(@TempDir Path folder)
            throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS);
        host.start();
        // The tower fee is 100: 150 drops to 50 once /qt opens.
        assertTrue(host.run("join Alex", "money Alex 150", "cmd Alex /qt", "money Alex").contains("money Alex: 50"));

        // Slot 30 is wrong, so Alex stays on floor 1 with 9 of 10 allowed failures left.
        String wrong = host.run("click Alex 30", "wait 40");
        assertTrue(wrong.contains("opened: クイズタワー 1階") && wrong.contains("残り 9 回"), wrong);
        assertTrue(host.run("click Alex 28", "wait 40").contains("opened: クイズタワー 2階"));

        // Eight more right answers climb from floor 2 to floor 10.
        String checkpoint = host.run(Host.repeat(8, "click Alex 28", "wait 40"));
        assertTrue(checkpoint.contains("opened: クイズタワー 10階"), checkpoint);
        assertTrue(checkpoint.contains("45 RED_BANNER 撤退する [ここで撤退すると:, 報酬: 100E]"), checkpoint);
        String retreat = host.run("click Alex 45", "money Alex");
        assertTrue(retreat.contains("10階で撤退しました。"), retreat);
        // 50 left after the fee, 20 for the floor-10 checkpoint, 100 for the retreat.
        assertTrue(retreat.contains("money Alex: 170"), retreat);
    }

    @Test
    void rankingsListPlayersInOrder(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("players.yml", Host.PLAYERS);
        host.start();

        // Cid answered fewer than 10 questions, so has no accuracy rank.
        assertEquals(List.of("Bob", "Ann"), ranked(host.run("cmd console /quiz ranking accuracy")));
        // Total correct answers: Ann 18, Bob 10, Cid 5.
        assertEquals(List.of("Ann", "Bob", "Cid"), ranked(host.run("cmd console /quiz ranking correct")));
        String tower = host.run("join Alex", "cmd Alex /quiz ranking tower");
        assertEquals(List.of("Bob", "Ann", "Cid"), ranked(tower));
        // Bob and Ann both reached floor 100; Bob leads with 200 s, shown as 3:20. Cid has no time
        // and is shown by floor.
        assertTrue(tower.contains("1位 Bob 3:20") && tower.contains("3位 Cid 40階"), tower);

        String usage = host.run("cmd console /quiz ranking");
        assertTrue(usage.contains("使い方: /quiz ranking <accuracy|correct|tower>"), usage);
        // Without a type, only the usage text is printed and no ranking header.
        assertFalse(usage.contains("ランキング =="), usage);
    }

    private static List<String> ranked(String out) {
        // Collects the word after each rank mark, in the order it appears in the output.
        Matcher matcher = Pattern.compile("\\d位 (\\S+)").matcher(out);
        return matcher.results().map(result -> result.group(1)).collect(Collectors.toList());
    }
}

/*
 * Tests ranking signs. /quizsign create needs a sign at the block the player looks at; it then
 * registers and draws the sign, and list, update, remove and the five-minute timer act on it.
 * Tower signs rank players by time and floor, and a sign in a world missing at start survives when
 * signs.yml is rewritten.
 */
package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuizSignCommandTest {

    @Test
    void createListUpdateAndRemoveTheSignThePlayerLooksAt(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("players.yml", Host.PLAYERS);
        host.start();
        String noSign = host.run("join Alex op", "look Alex world 5 64 5", "cmd Alex /quizsign create daily 2");
        // No block stands at that spot, so create is refused.
        assertTrue(noSign.contains("看板を見てください。（5ブロック以内）"), noSign);

        String created = host.run("block world 5 64 5 OAK_SIGN", "cmd Alex /quizsign create daily 2");
        // Rank 2 of daily correct answers is Bob with 10, behind Ann's 18.
        assertTrue(created.contains("[sign world 5 64 5] ━━━━━━━━━━ | デイリー正解数 | 🥈 Bob | 10問正解"), created);
        assertTrue(created.contains("ランキング看板を登録しました！"), created);
        assertTrue(host.run("cmd Alex /quizsign list").contains("登録数: 1個"));
        assertTrue(host.run("cmd Alex /quizsign update").contains("[sign world 5 64 5]"));
        // The 5-minute timer refreshes registered signs too.
        assertTrue(host.run("wait 6000").contains("[sign world 5 64 5]"));

        assertTrue(host.run("cmd Alex /quizsign remove").contains("ランキング看板を削除しました。"));
        assertTrue(host.run("cmd Alex /quizsign list").contains("登録数: 0個"));
        assertTrue(host.run("tab Alex /quizsign create d").contains("[Alex] tab: daily"));
    }

    @Test
    void towerSignsRankClearsByTimeThenOthersByFloor(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("players.yml", Host.PLAYERS);
        host.start();
        // The blocks are placed out of rank order, so each sign's text has to come from its own
        // rank.
        host.run("join Alex op", "block world 1 64 1 OAK_SIGN", "block world 3 64 1 OAK_SIGN", "block world 2 64 1 OAK_SIGN");

        String first = host.run("look Alex world 1 64 1", "cmd Alex /quizsign create tower 1");
        // Ann and Bob both reached floor 100; Bob's 200 s (3:20) beats Ann's 300 s (5:00).
        assertTrue(first.contains("タワー到達階 | 🏆 Bob | 100F 3:20"), first);
        String second = host.run("look Alex world 2 64 1", "cmd Alex /quizsign create tower 2");
        assertTrue(second.contains("タワー到達階 | 🥈 Ann | 100F 5:00"), second);
        String third = host.run("look Alex world 3 64 1", "cmd Alex /quizsign create tower 3");
        // Cid has no time recorded, so the sign shows the floor reached.
        assertTrue(third.contains("タワー到達階 | 🥉 Cid | 40階到達"), third);
    }

    @Test
    void aSignInAWorldNotLoadedAtStartStaysInTheFile(@TempDir Path folder) throws Exception {
        Host host = new Host(folder)
                .file("signs.yml", "signs:\n  nether_1_2_3: {world: nether, x: 1, y: 2, z: 3, type: tower, rank: 1}\n");
        host.start();
        host.run("join Alex op", "block world 5 64 5 OAK_SIGN", "look Alex world 5 64 5",
                "cmd Alex /quizsign create daily 1", "cmd Alex /quizsign remove");

        String file = Files.readString(folder.resolve("plugins/QuizPlugin/signs.yml"));
        // create and remove both rewrote signs.yml; the nether entry must still be there and the
        // removed sign gone.
        assertTrue(file.contains("nether_1_2_3") && !file.contains("world_5_64_5"), file);
    }
}

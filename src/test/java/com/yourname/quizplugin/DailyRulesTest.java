package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DailyRulesTest {

    @Test
    void aSecondRoundOpenedMidwayIsTheOnlyOneThatAnswersAndPays(@TempDir Path folder) throws Exception {
        Host host = new Host(folder).file("questions.yml", Host.QUESTIONS);
        host.start();
        host.run("join Alex", "cmd Alex /qd", "cmd Alex /qd");

        String out = host.run(Host.repeat(5, "click Alex 28", "wait 40"));
        assertEquals(1, out.split("デイリークイズ完了").length - 1, out);
        assertTrue(host.run("money Alex").contains("money Alex: 50"));
    }
}

/*
 * Tests /quiznpc and the quiz NPC trait. An operator creates a tower NPC, changes its type to menu
 * and removes it, and each right-click follows the NPC's current type. NPCs without the trait,
 * players without permission and tab completion of the type are checked too.
 */
package com.yourname.quizplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuizNPCCommandTest {

    @Test
    void createSettypeAndRemoveActOnTheSelectedQuizNpcAndAClickFollowsItsType(@TempDir Path folder)
            throws Exception {
        Host host = new Host(folder);
        host.start();
        String created = host.run("join Alex op", "cmd Alex /quiznpc create tower Tower Guide");
        // The NPC id is read from the server's spawn line so that later lines can right-click that
        // NPC.
        Matcher id = Pattern.compile("NPC (\\d+) \"Tower Guide\" spawned").matcher(created);
        assertTrue(id.find(), created);

        // A tower NPC starts the tower, which asks for the entry fee.
        assertTrue(host.run("rightclick Alex " + id.group(1)).contains("エメラルドが不足しています！"));
        // settype and remove take no id, so they act on the NPC the player has selected.
        String menu = host.run("cmd Alex /quiznpc settype menu", "rightclick Alex " + id.group(1));
        assertTrue(menu.contains("NPC「Tower Guide」のタイプを メニュー に変更しました。"), menu);
        assertTrue(menu.contains("[Alex] /quiz ranking - ランキング"), menu);

        String removed = host.run("cmd Alex /quiznpc remove");
        assertTrue(removed.contains("NPC " + id.group(1) + " \"Tower Guide\" removed"), removed);
        assertTrue(removed.contains("クイズNPC「Tower Guide」を削除しました。"), removed);
    }

    @Test
    void refusesAnNpcThatIsNoQuizNpcAndPlayersWithoutPermission(@TempDir Path folder) throws Exception {
        Host host = new Host(folder);
        host.start();
        // Created directly through Citizens, so this NPC has no quiz trait.
        int villager = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "Villager").getId();

        // remove then acts on this NPC and is refused because it lacks the trait, even for an
        // operator.
        String refused = host.run("join Alex op", "rightclick Alex " + villager, "cmd Alex /quiznpc remove");
        assertTrue(refused.contains("このNPCはクイズNPCではありません。"), refused);
        // Bob joins without op, so create is refused.
        assertTrue(host.run("join Bob", "cmd Bob /quiznpc create daily X").contains("権限がありません。"));
        // Completing the partial word "t" offers only tower.
        assertTrue(host.run("tab Alex /quiznpc create t").contains("[Alex] tab: tower"));
    }
}

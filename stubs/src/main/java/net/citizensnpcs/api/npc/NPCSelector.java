package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Citizens API's NPCSelector: the NPC each sender selected last.
 */
public class NPCSelector {

    private final Map<CommandSender, NPC> selected = new HashMap<>();

    public NPC getSelected(CommandSender sender) {
        return selected.get(sender);
    }

    public void select(CommandSender sender, NPC npc) {
        selected.put(sender, npc);
    }
}

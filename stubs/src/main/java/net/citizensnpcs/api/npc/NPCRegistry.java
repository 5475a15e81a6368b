package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.EntityType;

/**
 * Stand-in for the Citizens API's NPCRegistry: NPCs by id, numbered from 0.
 */
public class NPCRegistry {

    private final Map<Integer, NPC> npcs = new HashMap<>();
    private int nextId;

    /**
     * The entity type argument is ignored in this stub.
     */
    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(nextId++, name, this);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    public NPC getById(int id) {
        return npcs.get(id);
    }

    void deregister(NPC npc) {
        npcs.remove(npc.getId());
    }
}

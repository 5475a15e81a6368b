package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Listener;

/**
 * Stand-in for the Citizens API's Trait: behaviour attached to an NPC, registered for events.
 */
public abstract class Trait implements Listener {

    private NPC npc;

    /**
     * The name is the one TraitName gives; the stand-in keeps no record of it.
     */
    protected Trait(String name) {
    }

    public NPC getNPC() {
        return npc;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }
}

/*
 * Returns fixed instances made at class load, with no Citizens plugin behind them.
 */
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.npc.NPCSelector;
import net.citizensnpcs.api.trait.TraitFactory;

/**
 * Stand-in for the Citizens API's CitizensAPI: the NPC registry, selections and trait factory.
 */
public final class CitizensAPI {

    private static final NPCRegistry REGISTRY = new NPCRegistry();
    private static final NPCSelector SELECTOR = new NPCSelector();
    private static final TraitFactory TRAIT_FACTORY = new TraitFactory();

    private CitizensAPI() {
    }

    public static NPCRegistry getNPCRegistry() {
        return REGISTRY;
    }

    public static NPCSelector getDefaultNPCSelector() {
        return SELECTOR;
    }

    public static TraitFactory getTraitFactory() {
        return TRAIT_FACTORY;
    }
}

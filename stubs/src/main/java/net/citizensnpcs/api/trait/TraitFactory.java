package net.citizensnpcs.api.trait;

import standin.StandInServer;

/**
 * Stand-in for the Citizens API's TraitFactory: prints each trait registered; NPCs here are not
 * saved, so no trait is ever made from its name.
 */
public class TraitFactory {

    public void registerTrait(TraitInfo info) {
        StandInServer.print("Citizens: trait \"" + info.name + "\" registered (" + info.traitClass.getSimpleName() + ")");
    }
}

package net.citizensnpcs.api.trait;

/**
 * Stand-in for the Citizens API's TraitInfo: a trait class and the name it is registered under.
 */
public final class TraitInfo {

    final Class<? extends Trait> traitClass;
    String name;

    private TraitInfo(Class<? extends Trait> traitClass) {
        this.traitClass = traitClass;
    }

    public static TraitInfo create(Class<? extends Trait> traitClass) {
        return new TraitInfo(traitClass);
    }

    public TraitInfo withName(String name) {
        this.name = name;
        return this;
    }
}

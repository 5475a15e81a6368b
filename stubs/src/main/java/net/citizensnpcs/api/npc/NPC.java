package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.HandlerList;

import standin.StandInServer;

/**
 * Stand-in for the Citizens API's NPC: a named NPC whose traits receive events once added.
 */
public class NPC {

    private final int id;
    private final String name;
    private final NPCRegistry registry;
    private final Map<Class<? extends Trait>, Trait> traits = new HashMap<>();

    NPC(int id, String name, NPCRegistry registry) {
        this.id = id;
        this.name = name;
        this.registry = registry;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike Citizens, which spawns an entity and reports whether it did, this stub only prints
     * the block position.
     */
    public void spawn(Location location) {
        StandInServer.print("NPC " + id + " \"" + name + "\" spawned at " + location.getWorld().getName() + " "
                + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }

    public void addTrait(Trait trait) {
        trait.linkToNPC(this);
        traits.put(trait.getClass(), trait);
        Bukkit.getPluginManager().registerEvents(trait, null);
    }

    public boolean hasTrait(Class<? extends Trait> type) {
        return traits.containsKey(type);
    }

    public <T extends Trait> T getOrAddTrait(Class<T> type) {
        if (!hasTrait(type)) {
            try {
                addTrait(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create trait " + type.getName(), e);
            }
        }
        return type.cast(traits.get(type));
    }

    public void destroy() {
        traits.values().forEach(HandlerList::unregisterAll);
        registry.deregister(this);
        StandInServer.print("NPC " + id + " \"" + name + "\" removed");
    }
}

// Stand-in for NeoForge 21.1's RegisterSpawnPlacementsEvent: records the spawn rules given per entity type.
package net.neoforged.neoforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    /** One registered rule: where the type spawns, the heightmap used and its predicate. */
    public record Placement(SpawnPlacementType placementType, Heightmap.Types heightmap,
                            SpawnPlacements.SpawnPredicate<?> predicate, Operation operation) {
    }

    private final Map<EntityType<?>, Placement> placements;

    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, Placement> placements) {
        this.placements = placements;
    }

    public <T extends net.minecraft.world.entity.Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
                                                                        Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate,
                                                                        Operation operation) {
        if (operation == Operation.REPLACE || !placements.containsKey(entityType)) {
            placements.put(entityType, new Placement(placementType, heightmap, predicate, operation));
        } else {
            Placement old = placements.get(entityType);
            placements.put(entityType, new Placement(old.placementType(), old.heightmap(), combine(old, predicate, operation), operation));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static SpawnPlacements.SpawnPredicate<?> combine(Placement old, SpawnPlacements.SpawnPredicate<?> added, Operation op) {
        SpawnPlacements.SpawnPredicate a = old.predicate();
        SpawnPlacements.SpawnPredicate b = added;
        return (SpawnPlacements.SpawnPredicate) (type, level, reason, pos, random) -> op == Operation.AND
                ? a.test(type, level, reason, pos, random) && b.test(type, level, reason, pos, random)
                : a.test(type, level, reason, pos, random) || b.test(type, level, reason, pos, random);
    }

    public enum Operation {
        OR,
        AND,
        REPLACE
    }
}

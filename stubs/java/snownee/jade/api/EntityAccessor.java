// Stand-in for Jade 15's EntityAccessor: the entity the player looks at.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

public interface EntityAccessor extends Accessor<EntityHitResult> {
    Entity getEntity();

    default Entity getRawEntity() {
        return getEntity();
    }
}

// Stand-in for NeoForge 21.1's MobDespawnEvent: asks whether a mob may despawn now.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;

public class MobDespawnEvent extends MobSpawnEvent {
    private Result result = Result.DEFAULT;

    public MobDespawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob, level, mob.getX(), mob.getY(), mob.getZ());
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public enum Result {
        ALLOW,
        DENY,
        DEFAULT
    }
}

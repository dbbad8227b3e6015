// Stand-in for NeoForge 21.1's EventHooks: the static helpers Sydaza calls, posting the events they stand for.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import org.jetbrains.annotations.Nullable;

public class EventHooks {
    private EventHooks() {
    }

    /** Whether the entity may change the world (the mobGriefing game rule). */
    public static boolean canEntityGrief(Level level, @Nullable Entity entity) {
        return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    /** Posts ProjectileImpactEvent; true when a listener cancelled the impact. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray)).isCanceled();
    }

    /** Posts MobSpawnEvent.FinalizeSpawn, then (unless cancelled) calls the mob's finalizeSpawn. */
    @Nullable
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        MobSpawnEvent.FinalizeSpawn event = NeoForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, level, mob.getX(), mob.getY(),
                mob.getZ(), difficulty, spawnType, spawnData, null));
        if (event.isCanceled()) return null;
        return mob.finalizeSpawn(level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData());
    }
}

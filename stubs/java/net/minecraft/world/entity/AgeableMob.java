// Stand-in for Minecraft 1.21.1's AgeableMob: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class AgeableMob extends PathfinderMob {
    protected int age;
    protected int forcedAge;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // The game may make later mobs of a spawn group babies; this stub never reads the group
        // data, so spawning makes no babies.
        if (data == null) data = new AgeableMobGroupData(true);
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Nullable
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent);

    public boolean canBreed() {
        return false;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        int old = this.age;
        this.age = age;
        if ((old < 0) != (age < 0)) ageBoundaryReached();
    }

    public void ageUp(int seconds, boolean forced) {
        // The game caps any result above 0 at 0, adds only the age actually gained to forcedAge,
        // and applies forcedAge once age reaches 0; here only a baby's age is capped.
        int next = age + seconds * 20;
        if (age < 0 && next > 0) next = 0;
        setAge(next);
        if (forced) forcedAge += seconds * 20;
    }

    public void ageUp(int seconds) {
        ageUp(seconds, false);
    }

    protected void ageBoundaryReached() {
        refreshDimensions();
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    @Override
    public void setBaby(boolean baby) {
        setAge(baby ? -24000 : 0);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive() && !level().isClientSide()) {
            if (age < 0) setAge(age + 1);
            else if (age > 0) setAge(age - 1);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
        tag.putInt("ForcedAge", forcedAge);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setAge(tag.getInt("Age"));
        forcedAge = tag.getInt("ForcedAge");
    }

    public static class AgeableMobGroupData implements SpawnGroupData {
        private final boolean shouldSpawnBaby;

        public AgeableMobGroupData(boolean shouldSpawnBaby) {
            this.shouldSpawnBaby = shouldSpawnBaby;
        }

        public boolean isShouldSpawnBaby() {
            return shouldSpawnBaby;
        }
    }
}

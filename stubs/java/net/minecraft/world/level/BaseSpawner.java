// Stand-in for Minecraft 1.21.1's BaseSpawner: plain, keeps which entity it makes (the stand-in spawns nothing on its own).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

public abstract class BaseSpawner {
    private SpawnData nextSpawnData = new SpawnData();
    private int spawnDelay = 20;

    /**
     * Builds a fresh tag holding only the id; Minecraft writes the id into the existing entity
     * tag, keeping its other keys.
     */
    public void setEntityId(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        nextSpawnData = new SpawnData(tag);
    }

    public SpawnData getNextSpawnData() {
        return nextSpawnData;
    }

    public void load(@Nullable Level level, BlockPos pos, CompoundTag tag) {
        spawnDelay = tag.getShort("Delay");
        if (tag.contains("SpawnData", 10)) nextSpawnData = new SpawnData(tag.getCompound("SpawnData").getCompound("entity"));
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putShort("Delay", (short) spawnDelay);
        CompoundTag data = new CompoundTag();
        data.put("entity", nextSpawnData.entityToSpawn().copy());
        tag.put("SpawnData", data);
        return tag;
    }

    public abstract void broadcastEvent(Level level, BlockPos pos, int event);
}

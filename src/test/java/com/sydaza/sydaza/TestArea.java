package com.sydaza.sydaza;


import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

/** Small helpers of the tests that build their scene in their own area: a closed room, a creature, an advancement. */
public final class TestArea {
    private TestArea() {}

    /** A closed room: stone floor under y, stone ceiling at y + height, air between, over the square of the radius. */
    public static void cave(ServerLevel level, int x, int y, int z, int radius, int height) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, y - 1, z + dz), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x + dx, y + height, z + dz), Blocks.STONE.defaultBlockState());
                for (int dy = 0; dy < height; dy++) level.setBlockAndUpdate(new BlockPos(x + dx, y + dy, z + dz), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** Adds a new entity of the type standing at the block's centre. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T spawn(ServerLevel level, EntityType<?> type, int x, int y, int z) {
        Entity entity = type.create(level);
        entity.moveTo(x + 0.5, y, z + 0.5, 0, 0);
        level.addFreshEntity(entity);
        return (T) entity;
    }

    /** Whether the player has completed the advancement sydaza:path. */
    public static boolean done(ServerPlayer player, String path) {
        AdvancementHolder holder = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath(Sydaza.MODID, path));
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }
}

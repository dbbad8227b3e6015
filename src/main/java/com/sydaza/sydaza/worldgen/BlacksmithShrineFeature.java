/*
 * Feature that builds a small shrine: an anvil at the origin on a 3x3 floor of cracked deepslate
 * bricks, with polished deepslate pillars topped by soul lanterns at the four corners two blocks
 * out. place gives up and returns false when the config switch disallows it, when the block under
 * the origin is not solid, or when StructureGuard says the surface area is not clear. After
 * building, it records the origin under "blacksmith_shrine" in GiantOreSphereSavedData.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class BlacksmithShrineFeature extends Feature<NoneFeatureConfiguration> {
    public BlacksmithShrineFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genBlacksmithShrines)) return false;
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        if (!isSolidGround(level, origin.below())) return false;
        if (!StructureGuard.isClearOnSurface(level, origin, 3, 2, 4, "blacksmith_shrine")) return false;
        // Floor blocks only go into air cells that sit on solid ground, so existing blocks and
        // overhanging edges are left alone.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            BlockPos floor = origin.offset(dx, 0, dz);
            if (!isSolidGround(level, floor.below())) continue;
            if (level.getBlockState(floor).isAir())
                level.setBlock(floor, Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(), 3);
        }
        // The anvil overwrites the centre floor block placed just above; flag 3 updates neighbours
        // and notifies clients.
        level.setBlock(origin, Blocks.ANVIL.defaultBlockState(), 3);
        placePillar(level, origin.offset(2, 0, 2)); placePillar(level, origin.offset(-2, 0, 2));
        placePillar(level, origin.offset(2, 0, -2)); placePillar(level, origin.offset(-2, 0, -2));
        // During chunk generation the level is a WorldGenRegion, so its ServerLevel is used; if no
        // server level is found, recording is skipped but the shrine still counts as placed.
        ServerLevel server = level instanceof WorldGenRegion region ? region.getLevel()
                : (level instanceof ServerLevel serverLevel ? serverLevel : null);
        if (server != null)
            GiantOreSphereSavedData.get(server).addSphere(server.dimension(), "blacksmith_shrine", origin);
        return true;
    }
    /**
     * Skipped over non-solid ground. The two pillar blocks overwrite whatever is there, while the
     * lantern is only placed into air.
     */
    private void placePillar(WorldGenLevel level, BlockPos base) {
        if (!isSolidGround(level, base.below())) return;
        level.setBlock(base, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
        level.setBlock(base.above(), Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
        if (level.getBlockState(base.above(2)).isAir()) level.setBlock(base.above(2), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
    }
    /**
     * Solid means not air and with a sturdy upward face.
     */
    private static boolean isSolidGround(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.isFaceSturdy(level, pos, Direction.UP);
    }
}

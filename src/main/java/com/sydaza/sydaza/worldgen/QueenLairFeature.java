package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.farming.GlowCapBlock;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The queen's lair: a round underground chamber with a throne on a dais, a loot chest, a spore altar,
 * a ring of glowing mushroom pillars and a garrison of wild Mycilian guards and mages.
 */
public class QueenLairFeature extends Feature<NoneFeatureConfiguration> {

    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "chests/queen_lair"));

    /**
     * carve() reaches RADIUS+1 sideways and runs from 3 below to HEIGHT+1 above the origin.
     */
    private static final int RADIUS = 14, HEIGHT = 11;

    public QueenLairFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genQueenLair)) return false;

        WorldGenLevel level = ctx.level();
        RandomSource r = ctx.random();
        BlockPos o = ctx.origin();
        // This accepts origin Y -46..-21 inclusive. With the roof at most 11 above, the vault tops
        // out at Y -10, and the lowest fill reaches Y -49.
        if (o.getY() >= -20 || o.getY() < -46) return false;      // depth band only

        // Claim the whole room, not just the origin, so it does not cut into another structure.
        if (!StructureGuard.tryClaim(level, o, RADIUS + 1, HEIGHT + 1, "lair")) return false;
        // Carving comes first. Every later piece is set into the carved space and would be
        // overwritten if carve ran after it.
        carve(level, r, o);

        // nave of purple carpet leading in
        for (int dz = 3; dz <= 11; dz++) {
            // The carpet covers z 3..11 and x -1..1. The stairs below replace its first row at
            // z=3.
            for (int dx = -1; dx <= 1; dx++) set(level, o.offset(dx, 0, dz), Blocks.PURPLE_CARPET.defaultBlockState());
        }

        // --- dais: mud brick base with a polished deepslate top ---
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                set(level, o.offset(dx, -1, dz), Blocks.MUD_BRICKS.defaultBlockState());
                if (Math.abs(dx) <= 2 && Math.abs(dz) <= 2) set(level, o.offset(dx, 0, dz), Blocks.MUD_BRICKS.defaultBlockState());
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) set(level, o.offset(dx, 1, dz), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            }
        }
        // steps up onto it, from the nave
        BlockState stair = stairState(ModBlocks.MUSHROOM_STAIRS.get("champignon_brun").get(), Direction.SOUTH);
        // The lower step at z=3 leads onto the 5x5 layer, and the upper step at z=2 leads onto the
        // 3x3 top.
        for (int dx = -1; dx <= 1; dx++) {
            set(level, o.offset(dx, 0, 3), stair);
            set(level, o.offset(dx, 1, 2), stairState(ModBlocks.MUSHROOM_STAIRS.get("champignon_brun").get(),
                    Direction.SOUTH));
        }

        // --- the throne: a brown mushroom back framed in red, with a red stair seat ---
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 2; dy <= 6; dy++) {
                // Red goes on the sides (|dx| 2), the bottom row (dy 2) and the top row. Brown
                // fills only the 3x3 panel at |dx| <= 1, dy 3..5.
                boolean inside = dy == 6 && Math.abs(dx) <= 1;
                set(level, o.offset(dx, dy, -3),
                        inside || Math.abs(dx) == 2 || dy == 2
                                ? Blocks.RED_MUSHROOM_BLOCK.defaultBlockState()
                                : Blocks.BROWN_MUSHROOM_BLOCK.defaultBlockState());
            }
        }
        set(level, o.offset(0, 2, -2), stairState(ModBlocks.MUSHROOM_STAIRS.get("champignon_rouge").get(),
                Direction.SOUTH));
        // the canopy carries light so the throne reads in the dark
        glowCap(level, r, o.offset(-2, 7, -3));
        glowCap(level, r, o.offset(2, 7, -3));
        glowCap(level, r, o.offset(0, 7, -3));

        // --- sentinels: a ring of glowing mushroom pillars round the dais ---
        for (int i = 0; i < 8; i++) {
            // The pi/8 offset keeps every pillar off the axes, so the nave and the throne line at
            // x=0 stay clear. With radius RADIUS-5 = 9 at 22.5 degrees, 9*cos = 8.3 and 9*sin =
            // 3.4 round to (8, 3). The other seven pillars are its mirror images.
            double angle = i * Math.PI / 4.0 + Math.PI / 8.0;
            BlockPos base = o.offset(
                    (int) Math.round(Math.cos(angle) * (RADIUS - 5)), 0,
                    (int) Math.round(Math.sin(angle) * (RADIUS - 5)));
            // The stem fills dy 0..5 and the cap sits at dy 6. At (8, 3) the roof is floor(11 *
            // sqrt(1 - 73/196)) = 8, so the cap fits under the vault.
            for (int dy = 0; dy < 6; dy++) set(level, base.above(dy), Blocks.MUSHROOM_STEM.defaultBlockState());
            glowCap(level, r, base.above(6));
        }

        // --- the loot chest, behind the throne ---
        BlockPos chestPos = o.offset(0, 0, -6);
        set(level, chestPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH));
        // The loot table is set only if the block entity is present after setBlock.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(LOOT);
        }

        // Mark the chamber as a glowing cavern, then put the spore altar on the dais.
        com.sydaza.sydaza.worldgen.GlowingCavernBiome.mark(level, o, RADIUS, HEIGHT);
        set(level, o.offset(0, 2, 1), ModBlocks.SPORE_ALTAR.get().defaultBlockState());

        // Register the lair with the colony data.
        net.minecraft.server.level.ServerLevel sl = level.getLevel();
        // WorldGenLevel.getLevel() gives the ServerLevel that holds the colony data.
        com.sydaza.sydaza.colony.ColonySavedData.get(sl).addLair(o);
        // Garrison: guards near the entrance and sides, mages flanking the throne.
        garrison(level, r, com.sydaza.sydaza.entity.ColonistRole.GUARD, o.offset(-4, 0, 7), o);
        garrison(level, r, com.sydaza.sydaza.entity.ColonistRole.GUARD, o.offset(4, 0, 7), o);
        garrison(level, r, com.sydaza.sydaza.entity.ColonistRole.GUARD, o.offset(-6, 0, 2), o);
        garrison(level, r, com.sydaza.sydaza.entity.ColonistRole.GUARD, o.offset(6, 0, 2), o);
        garrison(level, r, com.sydaza.sydaza.entity.ColonistRole.MAGE, o.offset(-5, 0, -2), o);
        garrison(level, r, com.sydaza.sydaza.entity.ColonistRole.MAGE, o.offset(5, 0, -2), o);
        return true;
    }

    /** Spawns a wild Mycilian colonist of the given role, home-leashed to the lair. */
    private void garrison(WorldGenLevel level, RandomSource r,
                          com.sydaza.sydaza.entity.ColonistRole role,
                          BlockPos at, BlockPos lair) {
        // The mob is created against the ServerLevel but placed and added through the generation
        // level.
        MycilianEntity mob = (MycilianEntity) ModEntities.colonist(com.sydaza.sydaza.colony.Faction.MYCILIAN, role)
                .create(level.getLevel());
        if (mob == null) return;
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360.0f, 0);
        mob.setWild(true);
        mob.setHome(lair);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
                MobSpawnType.STRUCTURE, null);
        // Persistence keeps the garrison from despawning when no player is near.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
    }

    /** Carves the body out of terrain: a half-dome of air above a moss and packed-mud floor. */
    private void carve(WorldGenLevel level, RandomSource r, BlockPos o) {
        for (int dx = -RADIUS - 1; dx <= RADIUS + 1; dx++) {
            for (int dz = -RADIUS - 1; dz <= RADIUS + 1; dz++) {
                double d = dx * dx + dz * dz;
                boolean inside = d <= RADIUS * RADIUS;
                // Worked roof values: the centre gives 11. dx=10, dz=0 gives floor(11 * sqrt(1 -
                // 100/196)) = 7. At the rim the roof is 0. The outer ring has roof -1, so it gets
                // no air.
                int roof = inside ? (int) Math.floor(HEIGHT * Math.sqrt(1.0 - d / (RADIUS * RADIUS))) : -1;
                // Every position not handled by the floor branches, including the outer ring, dy
                // -3 and above the roof, has any fluid (waterlogged blocks too) turned to stone.
                // This seals the chamber off from water and lava.
                for (int dy = -3; dy <= HEIGHT + 1; dy++) {
                    BlockPos p = o.offset(dx, dy, dz);
                    if (dy >= 0 && dy <= roof) set(level, p, Blocks.AIR.defaultBlockState());
                    else if (dy == -1 && inside) set(level, p,
                            r.nextInt(5) == 0 ? Blocks.PACKED_MUD.defaultBlockState()
                                    : Blocks.MOSS_BLOCK.defaultBlockState());
                    else if (dy == -2 && inside) {
                        // Only non-occluding blocks under the floor are replaced, so the moss
                        // layer never rests on air or fluid, while existing rock is kept.
                        if (!level.getBlockState(p).canOcclude()) set(level, p, Blocks.DEEPSLATE.defaultBlockState());
                    }
                    else if (!level.getBlockState(p).getFluidState().isEmpty())
                        set(level, p, Blocks.STONE.defaultBlockState());
                }
                // the occasional root dangling from the vault
                if (inside && roof >= 2 && r.nextFloat() < 0.75f
                        && level.getBlockState(o.offset(dx, roof + 1, dz)).canOcclude()) {
                    // Roots need roof >= 2 and an occluding block just above the roof. They hang
                    // 1..3 blocks down from the roof block, so with roof 2 they can reach dy 0.
                    int len = 1 + r.nextInt(3);
                    for (int i = 0; i < len; i++) {
                        set(level, o.offset(dx, roof - i, dz), ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
                    }
                }
            }
        }
    }

    private static void glowCap(WorldGenLevel level, RandomSource r, BlockPos pos) {
        Block cap = ModBlocks.GLOW_CAP.get();
        set(level, pos, cap.defaultBlockState()
                .setValue(GlowCapBlock.PHASE, r.nextInt(4)));
        // The random phase 0..3 and a first tick 20..59 ticks later mean neighbouring caps start
        // out of step.
        level.scheduleTick(pos, cap, 20 + r.nextInt(40));
    }

    /**
     * These are always bottom-half stairs.
     */
    private static BlockState stairState(Block stair, Direction facing) {
        return stair.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF,
                        Half.BOTTOM);
    }

    private static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour updates.
        level.setBlock(pos, state, 2);
    }

}

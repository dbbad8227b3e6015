package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * An Igneen base carved into the deep underground. One Feature class builds
 * both kinds of base; the {@link Type} picks its size and layout:
 *
 * <ul>
 *   <li>{@code FORTRESS} — a walled parade ground with four corner
 *       towers, a nether-brick keep and a forge row.</li>
 *   <li>{@code OUTPOST} — a smaller camp: a campfire, two tents,
 *       a watchtower, lava pools and a war beacon.</li>
 * </ul>
 *
 * The garrison is spawned explicitly when the base is built.
 */
public class IgneenBaseFeature extends Feature<NoneFeatureConfiguration> {

    public enum Type {

        /**
         * The fortress: a walled parade ground with corner towers and a
         * central keep.
         */
        FORTRESS("fortress", 14, 10),

        /**
         * The outpost: a smaller camp with tents, a watchtower and a war
         * beacon.
         */
        OUTPOST("outpost", 9, 7);
        final String id;
        final int radius;
        final int height;

        Type(String id, int radius, int height) {
            this.id = id;
            this.radius = radius;
            this.height = height;
        }
    }

    private static final ResourceKey<LootTable> FORTRESS_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(
                    "sydaza", "chests/igneen_fortress"));
    private static final ResourceKey<LootTable> OUTPOST_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(
                    "sydaza", "chests/igneen_outpost"));

    private static final int GATE_HEIGHT = 5;

    private final Type type;

    public IgneenBaseFeature(Codec<NoneFeatureConfiguration> codec, Type type) {
        super(codec);
        this.type = type;
    }

    /**
     * Carves the cave room and builds the base, only within the allowed depth band.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Fortresses are gated by genIgneenFortresses and outposts by genWarCamps.
        if (!WorldgenSwitch.allowed(context, type == Type.FORTRESS
                ? SydazaConfig.INSTANCE.genIgneenFortresses
                : SydazaConfig.INSTANCE.genWarCamps)) {
            return false;
        }
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin(); // ground level, centred
        // Only origins with -58 <= y < -28 are built; anything at -28 or higher, or below -58, is
        // rejected before any block changes.
        if (origin.getY() >= -28 || origin.getY() < -58) {
            return false;
        }
        // The claim covers radius + 1 because carve() reaches one block past the dome radius to
        // seal fluids at its rim.
        if (!StructureGuard.tryClaim(level, origin, type.radius + 1, type.height, type.id)) {
            return false; // area could not be claimed
        }

        carve(level, random, origin);
        if (type == Type.FORTRESS) {
            buildFortress(level, random, origin);
        } else {
            buildOutpost(level, random, origin);
        }
        // The base is recorded only after a successful build. Rejected origins return earlier and
        // leave no record.
        ColonySavedData.get(level.getLevel()).addBase(origin, type.id);
        return true;
    }

    /**
     * The cave room: an air dome over a floor of basalt, blackstone and magma,
     * with fluids sealed off and a few glowstone lights in the ceiling.
     */
    private void carve(WorldGenLevel level, RandomSource random, BlockPos origin) {
        int R = type.radius;
        int H = type.height;
        for (int dx = -R - 1; dx <= R + 1; dx++) {
            for (int dz = -R - 1; dz <= R + 1; dz++) {
                double d = dx * dx + dz * dz;
                boolean inside = d <= (double) R * R;
                // The dome is an ellipsoid: at the centre the roof is H, and it falls to 0 at the
                // rim. For a fortress (R=14, H=10) at dx=7, dz=0: d=49, sqrt(1 - 49/196) ≈ 0.866,
                // so roof = floor(8.66) = 8. Columns outside the circle get -1, so they are never
                // cleared to air.
                int roof = inside ? (int) Math.floor(H * Math.sqrt(1.0 - d / ((double) R * R))) : -1;
                // The range runs from three below the floor to one above the highest roof, so any
                // fluid in that shell is replaced with blackstone and cannot flow into the room.
                for (int dy = -3; dy <= H + 1; dy++) {
                    BlockPos at = origin.offset(dx, dy, dz);
                    if (dy >= 0 && dy <= roof) {
                        set(level, at, Blocks.AIR);
                    } else if (dy == -1 && inside) {
                        // Floor — rock with magma seams, never bare inside the room.
                        int roll = random.nextInt(10);
                        set(level, at, roll == 0 ? Blocks.MAGMA_BLOCK : (roll < 4 ? Blocks.BASALT : Blocks.BLACKSTONE));
                    } else if (dy == -2 && inside) {
                        // Fill non-solid blocks one below the floor.
                        if (!level.getBlockState(at).canOcclude()) {
                            set(level, at, Blocks.BLACKSTONE);
                        }
                    } else if (!level.getBlockState(at).getFluidState().isEmpty()) {
                        set(level, at, Blocks.BLACKSTONE); // seal off fluids
                    }
                }
                // Glow-rock ceiling lights.
                if (inside && roof >= 3 && random.nextInt(18) == 0
                        && level.getBlockState(origin.offset(dx, roof + 1, dz)).canOcclude()) {
                    set(level, origin.offset(dx, roof + 1, dz), Blocks.GLOWSTONE);
                }
            }
        }
    }

    /**
     * The fortress: a walled parade ground with a south gate, four corner
     * towers, a nether-brick keep with a forge row, lava pools and a garrison.
     */
    private void buildFortress(WorldGenLevel level, RandomSource random, BlockPos o) {
        final BlockState BR = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        final BlockState CR = Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        final BlockState WALL = Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState();

        // Parade ground paving.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                set(level, o.offset(dx, -1, dz), random.nextInt(5) == 0 ? CR : BR);
            }
        }
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                // Only the outer ring of the 17×17 square passes this check, where the larger of
                // |dx| and |dz| is exactly 8.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != 8) {
                    continue;
                }
                // Wall, four high; the gate is cut out afterwards.
                for (int h = 0; h <= 3; h++) {
                    set(level, o.offset(dx, h, dz), random.nextInt(7) == 0 ? CR : BR);
                }
                // The bitwise parity test also holds for negative offsets, so merlons alternate
                // evenly all round the ring.
                if (((dx + dz) & 1) == 0) {
                    set(level, o.offset(dx, 4, dz), WALL); // crenellation
                }
            }
        }
        // Gate opening on the south.
        for (int dx = -1; dx <= 1; dx++) {
            // The opening runs up to h = 4 so it also removes the crenellation above the gate. It
            // must come after the wall loop, or the wall would refill it.
            for (int h = 0; h <= 4; h++) {
                set(level, o.offset(dx, h, 8), Blocks.AIR);
            }
        }
        // Gate posts topped by lanterns.
        set(level, o.offset(-2, 4, 8), BR);
        set(level, o.offset(2, 4, 8), BR);
        set(level, o.offset(-2, 5, 8), Blocks.LANTERN);
        set(level, o.offset(2, 5, 8), Blocks.LANTERN);

        // Four corner towers.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                // Each tower is a 3×3 column centred on a wall corner, so it spans offsets 7 to 9
                // and stands one block outside the wall ring.
                BlockPos corner = o.offset(sx * 8, 0, sz * 8);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        for (int h = 0; h <= 6; h++) {
                            set(level, corner.offset(dx, h, dz), random.nextInt(6) == 0 ? CR : BR);
                        }
                        // Clear the platform layer and headroom, which rise above the dome roof here.
                        for (int h = 7; h <= 8; h++) {
                            set(level, corner.offset(dx, h, dz), Blocks.AIR);
                        }
                        // Top platform with crenellation.
                        if (Math.abs(dx) == 1 && Math.abs(dz) == 1) {
                            set(level, corner.offset(dx, 7, dz), WALL);
                        }
                    }
                }
                set(level, corner.offset(0, 7, 0), Blocks.CAMPFIRE); // watchfire atop each tower
                // The archer stands on the platform edge at (1, 7, 0), between the corner merlons,
                // next to the watchfire.
                spawn(level, random, IgneenRole.ARCHER, corner.offset(1, 7, 0), o, 24);
            }
        }

        // Central keep: nether-brick walls with a chiseled band, a blackstone
        // floor and a nether-brick roof.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // The keep is 9×9. Its floor overwrites the paving, and its inner 7×7 is cleared
                // to air up to h = 7, so the forge row, chests and lights must be placed after
                // this loop.
                boolean edge = Math.abs(dx) == 4 || Math.abs(dz) == 4;
                set(level, o.offset(dx, -1, dz), Blocks.BLACKSTONE); // floor
                for (int h = 0; h <= 7; h++) {
                    set(level, o.offset(dx, h, dz), edge
                            ? (h == 4 ? Blocks.CHISELED_NETHER_BRICKS
                            : (random.nextInt(8) == 0 ? Blocks.CRACKED_NETHER_BRICKS : Blocks.NETHER_BRICKS))
                            : Blocks.AIR);
                }
                set(level, o.offset(dx, 8, dz), Blocks.NETHER_BRICKS);
                // Alternating fence posts along the roof edge.
                if (edge && ((dx + dz) & 1) == 0) {
                    set(level, o.offset(dx, 9, dz), Blocks.NETHER_BRICK_FENCE);
                }
            }
        }
        // Entrance on the south face of the keep.
        for (int dx = -1; dx <= 1; dx++) {
            // The doorway rises to h = 4 and so cuts through the chiseled band on the south face.
            for (int h = 0; h <= 4; h++) {
                set(level, o.offset(dx, h, 4), Blocks.AIR);
            }
        }
        // Barred windows on the east and west faces.
        for (int dz = -2; dz <= 2; dz += 2) {
            set(level, o.offset(-4, 5, dz), Blocks.IRON_BARS);
            set(level, o.offset(4, 5, dz), Blocks.IRON_BARS);
        }

        // Forge row along the north wall of the keep: blast furnaces, anvils, smithing gear.
        BlockState forge = Blocks.BLAST_FURNACE.defaultBlockState()
                .setValue(AbstractFurnaceBlock.LIT, true)
                .setValue(AbstractFurnaceBlock.FACING, Direction.SOUTH);
        set(level, o.offset(-3, 0, -3), forge);
        set(level, o.offset(-2, 0, -3), Blocks.ANVIL);
        set(level, o.offset(-1, 0, -3), Blocks.SMITHING_TABLE);
        set(level, o.offset(0, 0, -3), Blocks.LAVA_CAULDRON);
        set(level, o.offset(1, 0, -3), Blocks.GRINDSTONE);
        set(level, o.offset(2, 0, -3), Blocks.ANVIL);
        set(level, o.offset(3, 0, -3), forge);
        set(level, o.offset(0, 0, -2), Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS
                .defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
        // Red carpet in front of the step.
        for (int dx = -1; dx <= 1; dx++) {
            set(level, o.offset(dx, 0, -1), Blocks.RED_CARPET);
        }

        // Loot chests inside the keep.
        chest(level, o.offset(-3, 0, 1), Direction.EAST, FORTRESS_LOOT);
        chest(level, o.offset(3, 0, 1), Direction.WEST, FORTRESS_LOOT);
        chest(level, o.offset(3, 0, 2), Direction.WEST, FORTRESS_LOOT);

        // Hanging ceiling lights inside the keep.
        for (int sx = -1; sx <= 1; sx += 2) {
            // Height 7 is the top interior layer, so each hanging lantern sits directly under the
            // roof at 8.
            for (int sz = -1; sz <= 1; sz += 2) {
                set(level, o.offset(sx * 2, 7, sz * 2), Blocks.LANTERN
                        .defaultBlockState().setValue(LanternBlock.HANGING, true));
            }
        }

        // Four lava pools near the corners of the parade ground.
        lavaPool(level, o.offset(-6, -1, -5), 1);
        // The pools span x 5..7 and z ±4..6, which keeps them clear of the keep (±4 at most on x)
        // and inside the wall at 8.
        lavaPool(level, o.offset(6, -1, -5), 1);
        lavaPool(level, o.offset(-6, -1, 5), 1);
        lavaPool(level, o.offset(6, -1, 5), 1);

        // Campfires by the gate; a basalt path leading out of it.
        set(level, o.offset(-3, 0, 7), Blocks.CAMPFIRE);
        set(level, o.offset(3, 0, 7), Blocks.CAMPFIRE);
        // The path starts just outside the gate (z = 8) and runs five blocks south.
        for (int dz = 9; dz <= 13; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                set(level, o.offset(dx, -1, dz), Blocks.POLISHED_BASALT);
            }
        }

        // Garrison: two soldiers on each side of the keep entrance, an archer
        // at the door, a raider on the path and a warsmith inside.
        for (int i = 0; i < 4; i++) {
            // For i = 0..3 this gives (-3,5), (-3,6), (3,5) and (3,6): just south of the keep
            // wall, on both sides of its doorway.
            spawn(level, random, IgneenRole.SOLDIER,
                    o.offset(i < 2 ? -3 : 3, 0, i % 2 == 0 ? 5 : 6), o, 22);
        }
        spawn(level, random, IgneenRole.ARCHER, o.offset(0, 0, 6), o, 22);
        spawn(level, random, IgneenRole.RAIDER, o.offset(0, 0, 10), o, 24);
        // The altar at (0,0,1) does not share the warsmith's block at (-2,0,2).
        spawn(level, random, IgneenRole.WARSMITH, o.offset(-2, 0, 2), o, 20);
        set(level, o.offset(0, 0, 1), ModBlocks.FORGE_ALTAR.get().defaultBlockState());
    }

    /**
     * The outpost: a campfire over coal, two tents, a watchtower, lava pools,
     * a war beacon and a small garrison.
     */
    private void buildOutpost(WorldGenLevel level, RandomSource random, BlockPos o) {
        final BlockState BR = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        final BlockState WALL = Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState();
        // Central campfire over a ring of coal blocks.
        set(level, o, Blocks.CAMPFIRE);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                set(level, o.offset(dx, -1, dz), Blocks.COAL_BLOCK);
            }
        }

        // Two tents west and east of the fire: nether-brick fence poles,
        // red wool roof with a black centre.
        for (int side = 0; side < 2; side++) {
            // Tents are centred five blocks west and east of the fire and two blocks north.
            BlockPos tent = o.offset(side == 0 ? -5 : 5, 0, -2);
            // With a step of 4 only -2 and 2 are visited, and halving them puts the poles at the
            // four corners of the 3×3 roof.
            for (int dx = -2; dx <= 2; dx += 4) { // poles
                for (int dz = -2; dz <= 2; dz += 4) {
                    set(level, tent.offset(dx / 2, 0, dz / 2), Blocks.NETHER_BRICK_FENCE);
                    set(level, tent.offset(dx / 2, 1, dz / 2), Blocks.NETHER_BRICK_FENCE);
                }
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    set(level, tent.offset(dx, 2, dz), (dx == 0 && dz == 0 ? Blocks.BLACK_WOOL : Blocks.RED_WOOL)
                            .defaultBlockState());
                }
            }
            set(level, tent.offset(0, 0, 0), Blocks.BARREL); // barrel inside
        }
        // Gear chest in the west tent.
        chest(level, o.offset(-5, 0, -3), Direction.SOUTH, OUTPOST_LOOT);
        // A watchtower of blackstone bricks with a crenellated top and a watchfire.
        BlockPos spire = o.offset(0, 0, -6);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int h = 0; h <= 4; h++) {
                    set(level, spire.offset(dx, h, dz), BR);
                }
                if (Math.abs(dx) == 1 && Math.abs(dz) == 1) {
                    set(level, spire.offset(dx, 5, dz), WALL);
                }
            }
        }
        set(level, spire.offset(0, 5, 0), Blocks.CAMPFIRE);

        // Lava pools.
        lavaPool(level, o.offset(0, -1, 5), 2);
        // A radius of 1 fills the full 3×3 square.
        lavaPool(level, o.offset(6, -1, 4), 1);

        // The war beacon north of the fire.
        set(level, o.offset(0, 0, -3), StructureContent.BRASIER_DE_GUERRE.get().defaultBlockState());

        // Garrison: an archer on the tower, two soldiers by the fire (one of
        // them a captain) and a raider.
        spawn(level, random, IgneenRole.ARCHER, spire.offset(1, 5, 0), o, 14);
        spawn(level, random, IgneenRole.SOLDIER, o.offset(-2, 0, 2), o, 14, true);
        spawn(level, random, IgneenRole.SOLDIER, o.offset(2, 0, 2), o, 14, false);
        spawn(level, random, IgneenRole.RAIDER, o.offset(0, 0, 3), o, 16);
    }

    /**
     * Sinks a small lava pool with a blackstone bed and clears the block above.
     */
    private void lavaPool(WorldGenLevel level, BlockPos centre, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The "+ 1" rounds the circle out. For radius 1 the limit is 2, so all nine cells
                // are kept. For radius 2 the limit is 5, so cells like (2,1) are kept but the four
                // (2,2) corners (8) are dropped, leaving 21 cells.
                if (dx * dx + dz * dz <= radius * radius + 1) {
                    set(level, centre.offset(dx, 0, dz), Blocks.LAVA);
                    set(level, centre.offset(dx, -1, dz), Blocks.BLACKSTONE);
                    set(level, centre.offset(dx, 1, dz), Blocks.AIR);
                }
            }
        }
    }

    /**
     * Places a loot chest facing {@code facing}.
     *
     * @param level   the level being generated
     * @param pos     the block position in the world
     * @param facing  the facing direction
     * @param loot    the loot table
     */
    private void chest(WorldGenLevel level, BlockPos pos, Direction facing, ResourceKey<LootTable> loot) {
        set(level, pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing));
        // The loot table is only attached when the chest's block entity exists at pos. Otherwise
        // the chest is left without loot.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(loot);
        }
    }

    // --- garrison ----------------------------------------------------------

    private void spawn(WorldGenLevel level, RandomSource random, IgneenRole role,
                       BlockPos pos, BlockPos home, int radius) {
        spawn(level, random, role, pos, home, radius, false);
    }

    /**
     * Spawns one Igneen, pinned to its home base. The {@code captain} flag
     * promotes it to captain.
     *
     * @param level   the level being generated
     * @param random  the random source
     * @param role    the role of the entity
     * @param pos     the block position in the world
     * @param home    the home position
     * @param radius  the home radius
     * @param captain whether to make this Igneen a captain
     */
    private void spawn(WorldGenLevel level, RandomSource random, IgneenRole role,
                       BlockPos pos, BlockPos home, int radius, boolean captain) {
        // create() may return null, in which case nothing is spawned and the build carries on.
        IgneenEntity igneen = (IgneenEntity) ModEntities.IGNEENS.get(role).get().create(level.getLevel());
        if (igneen == null) {
            return;
        }
        // The +0.5 offsets centre the mob on the block. The yaw is random in [0, 360).
        igneen.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360F, 0F);
        // Home is the base origin, with the given radius, not the spawn spot.
        igneen.setHome(home, radius);
        igneen.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        // Promotion is applied only after finalizeSpawn has run.
        if (captain) {
            WarCamps.makeCaptain(igneen, home, Faction.IGNEEN);
        }
        igneen.setPersistenceRequired(); // never despawns
        level.addFreshEntity(igneen);
    }

    // --- block helpers -----------------------------------------------------

    private static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, state, 2);
    }

    private static void set(WorldGenLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 2);
    }
}

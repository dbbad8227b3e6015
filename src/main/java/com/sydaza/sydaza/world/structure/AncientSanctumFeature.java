package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.bosses.BossBlocks;
import com.sydaza.sydaza.bosses.BossEntities;
import com.sydaza.sydaza.bosses.MiniBossSpawner;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModDecor;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.decor.DecorBlocks;
import com.sydaza.sydaza.decor.LoreTheme;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The "Sanctuaire de l'Ancien": a deep deepslate dome split between the
 * mycilian (west) and igneen (east) halves, with a dais holding the Ancient
 * Altar, two loot chests, lore tapestries, faction statues and shelves, a
 * doorway carved to the south and four corrupted mini-bosses.
 *
 * Placed only when the origin lies in {@code y ∈ [-54, -30]}.
 */
public class AncientSanctumFeature extends Feature<NoneFeatureConfiguration> {

    private static final int RADIUS = 14;
    private static final int HEIGHT = 12;

    /** The Ancient Altar, in local stamp coordinates, one block above the dais floor. */
    public static final BlockPos ALTAR = new BlockPos(0, 1, -5);

    private static final ResourceKey<LootTable> LOOT = Build.loot("chests/sanctuaire_de_l_ancien");

    public AncientSanctumFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genAncientSanctums)) return false;
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        // Inclusive range: an origin at y = -30 or y = -54 still builds, and y = -29 or -55 does
        // not.
        if (origin.getY() > -30 || origin.getY() < -54) return false;

        // The claim reaches one block past the dome radius. It runs before any block is written,
        // so a refused claim leaves the world untouched.
        if (!StructureGuard.tryClaim(level, origin, RADIUS + 1, HEIGHT, "sanctuaire_de_l_ancien")) return false;
        build(level, random, origin);
        ServerLevel server = level.getLevel();
        // Recorded only after the build, so the name and origin are listed only for a sanctum that
        // was placed.
        WorldStructures.get(server).add(server, "sanctuaire_de_l_ancien", origin);
        return true;
    }

    void build(WorldGenLevel level, RandomSource random, BlockPos c) {
        PeopleStyle myce = PeopleStyle.of(Faction.MYCILIAN);
        PeopleStyle igne = PeopleStyle.of(Faction.IGNEEN);

        // === The chamber: a deepslate dome =======================================
        Build.carveDome(level, random, c, RADIUS, HEIGHT,
                () -> Blocks.DEEPSLATE_TILES.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState());

        // Floor: the mycilian half to the west, the igneen half to the east,
        // and a checkered strip of both bricks down the middle.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // A negative height marks a column outside the dome's footprint. Both floor and
                // skin are skipped there.
                int roof = Build.domeHeight(dx, dz, RADIUS, HEIGHT);
                if (roof < 0) continue;
                BlockPos floor = c.offset(dx, -1, dz);
                boolean west = dx < 0;
                // The three columns dx = -1..1 form the checkered strip. The parity test also
                // holds for negatives: (-1 + 0) & 1 = 1, so that cell is igneen.
                if (Math.abs(dx) <= 1) {
                    Build.set(level, floor, ((dx + dz) & 1) == 0 ? myce.bricks() : igne.bricks());
                } else if (west) {
                    // West floor split: 1/6 moss, 5/18 cracked bricks (5/6 × 1/3), 10/18 mud
                    // bricks.
                    Build.set(level, floor, random.nextInt(6) == 0
                            ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : random.nextInt(3) == 0 ? myce.crackedBricks().defaultBlockState()
                            : Blocks.MUD_BRICKS.defaultBlockState());
                    // At most one ornament per tile: 1/18 moss carpet, and otherwise 1/40 a glow
                    // cap.
                    if (random.nextInt(18) == 0) Build.set(level, floor.above(), Blocks.MOSS_CARPET);
                    else if (random.nextInt(40) == 0) Build.glowCap(level, random, floor.above());
                } else {
                    // East floor split: 1/5 smooth basalt, 4/15 cracked bricks, 8/15 blackstone
                    // bricks.
                    Build.set(level, floor, random.nextInt(5) == 0
                            ? Blocks.SMOOTH_BASALT.defaultBlockState()
                            : random.nextInt(3) == 0 ? igne.crackedBricks().defaultBlockState()
                            : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                }

                // Dome skin: luminous roots on the west half, hanging lanterns on
                // the east half, and scattered shroomlight (west) or glowstone (east).
                BlockPos skin = c.offset(dx, roof + 1, dz);
                // Low columns near the rim are skipped, which leaves room for the two-block chain
                // and lantern. A non-occluding shell block would give the hanging pieces nothing
                // to hang from.
                if (roof < 4 || !level.getBlockState(skin).canOcclude()) continue;
                // The final branch applies to both halves once the faction roll fails. It replaces
                // the shell block itself rather than hanging below it.
                if (west && random.nextInt(4) == 0) {
                    Build.set(level, skin.below(), ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
                } else if (!west && random.nextInt(35) == 0) {
                    Build.set(level, skin.below(), Blocks.CHAIN);
                    Build.set(level, skin.below(2),
                            Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
                } else if (random.nextInt(25) == 0) Build.set(level, skin, west ? Blocks.SHROOMLIGHT : Blocks.GLOWSTONE);
            }
        }

        // === Pillar rows along the central way, each with a faction torch ========
        for (int z = -2; z <= 10; z += 4) {
            // The outer loop gives z = -2, 2, 6, 10: four seven-block pillars on each side at x =
            // ±3.
            for (int dy = 0; dy < 7; dy++) {
                Build.set(level, c.offset(-3, dy, z), dy == 6 ? Blocks.SHROOMLIGHT : Blocks.MUSHROOM_STEM);
                Build.set(level, c.offset(3, dy, z),
                        dy == 6 ? Blocks.MAGMA_BLOCK : dy == 3 ? igne.chiseledBricks() : Blocks.POLISHED_BASALT);
            }
            // Each torch stands on the floor one block south of its pillar.
            Build.set(level, c.offset(-3, 0, z + 1), myce.torch());
            Build.set(level, c.offset(3, 0, z + 1), igne.torch());
        }

        // === Giant mushrooms on the west half ====================================
        for (int i = 0; i < 4; i++) {
            // Multiplication binds before subtraction, so x alternates -7, -10, -7, -10 while z
            // steps -4, 0, 4, 8. Odd i gets a four-block stem and even i a three-block one.
            BlockPos base = c.offset(-7 - i % 2 * 3, 0, -4 + i * 4);
            for (int dy = 0; dy < 3 + i % 2; dy++) {
                Build.set(level, base.above(dy), Blocks.MUSHROOM_STEM);
            }
            int top = 3 + i % 2;
            for (int cx = -1; cx <= 1; cx++) {
                for (int cz = -1; cz <= 1; cz++) {
                    Build.set(level, base.offset(cx, top, cz),
                            i % 2 == 0 ? Blocks.RED_MUSHROOM_BLOCK : Blocks.BROWN_MUSHROOM_BLOCK);
                }
            }
            // The glow cap sits on the middle block of the 3x3 cap.
            Build.glowCap(level, random, base.above(top + 1));
        }

        // === A barred lava channel on the east half ==============================
        for (int z = -3; z <= 9; z++) {
            // The lava replaces the floor at y - 1. Blackstone lies under it and on both sides at
            // x = 7 and 9, and iron bars cover it at floor level.
            Build.set(level, c.offset(8, -1, z), Blocks.LAVA);
            Build.set(level, c.offset(8, -2, z), Blocks.BLACKSTONE);
            Build.set(level, c.offset(9, -1, z), Blocks.BLACKSTONE);
            Build.set(level, c.offset(7, -1, z), Blocks.BLACKSTONE);
            Build.set(level, c.offset(8, 0, z), Blocks.IRON_BARS);
        }

        // === Statues and shelves facing the central way ==========================
        Build.set(level, c.offset(-5, 0, 2), ModDecor.QUEEN_STATUE.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        // The statues sit at x = ±5, facing the central way.
        Build.set(level, c.offset(5, 0, 2), ModDecor.LORD_STATUE.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST));
        Build.set(level, c.offset(-5, 0, 6), DecorBlocks.MYCILIAN_SHELF.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        Build.set(level, c.offset(5, 0, 6), DecorBlocks.IGNEEN_SHELF.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST));

        // === The dais ============================================================
        dais(level, random, c, myce, igne);

        // === The doorway =========================================================
        door(level, c, myce, igne);

        // === Four corrupted guardians, two of each faction =======================
        MiniBossSpawner.placeMiniBoss(level, c.offset(-6, 0, 4), BossEntities.CORRUPTED_MYCILIAN.get());
        // Guardians are placed last, after every block of the chamber, dais and doorway exists.
        MiniBossSpawner.placeMiniBoss(level, c.offset(-4, 0, 9), BossEntities.CORRUPTED_MYCILIAN.get());
        MiniBossSpawner.placeMiniBoss(level, c.offset(6, 0, 4), BossEntities.CORRUPTED_IGNEEN.get());
        MiniBossSpawner.placeMiniBoss(level, c.offset(4, 0, 9), BossEntities.CORRUPTED_IGNEEN.get());
    }

    /** The dais at the north end: the altar, the back wall with its tapestries, side walls, standards and the two chests. */
    private void dais(WorldGenLevel level, RandomSource random, BlockPos c,
                      PeopleStyle myce, PeopleStyle igne) {
        // The dais floor: one step up, stairs fronting the path.
        for (int dx = -4; dx <= 4; dx++) {
            // The dais covers x -4..4 and z -11..-3 at y = 0, one above the chamber floor. It
            // overwrites the floor pass, and the air above clears headroom up to y = 5.
            for (int dz = -11; dz <= -3; dz++) {
                boolean front = dz == -3;
                // Sides follow the faction halves; the dx = 0 column is chiseled.
                Block floor = dx < 0 ? myce.bricks() : dx > 0 ? igne.bricks() : Blocks.CHISELED_DEEPSLATE;
                // Only the three middle blocks of the front row are stairs, forming the step up
                // from the central way.
                Build.set(level, c.offset(dx, 0, dz),
                        front && Math.abs(dx) <= 1
                                ? Build.stairs(Blocks.DEEPSLATE_TILE_STAIRS, Direction.NORTH, false)
                                : floor.defaultBlockState());
                for (int dy = 1; dy <= 5; dy++) Build.air(level, c.offset(dx, dy, dz));
            }
        }

        // The Ancient Altar on the dais.
        BlockPos altar = c.offset(ALTAR);
        // Placed after the headroom is cleared, so the air pass cannot erase it.
        Build.set(level, altar, BossBlocks.ANCIENT_ALTAR.get());

        // The back wall behind the altar, split by faction with a chiseled middle.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = 0; dy <= 5; dy++) {
                Block wall = dx < 0 ? myce.bricks() : dx > 0 ? igne.bricks() : Blocks.CHISELED_DEEPSLATE;
                // The wall stands at z = -12, just north of the dais's last row.
                Build.set(level, c.offset(dx, dy, -12), wall);
            }
        }

        // The Grande Fracture and Ancien Corrompu tapestries against the back wall.
        Build.twoTall(level, c.offset(-2, 1, -11), DecorBlocks.TAPESTRIES.get(LoreTheme.GRANDE_FRACTURE).get(), Direction.SOUTH);
        Build.twoTall(level, c.offset(2, 1, -11), DecorBlocks.TAPESTRIES.get(LoreTheme.ANCIEN_CORROMPU).get(), Direction.SOUTH);

        // Short faction walls beside the dais, tapestries in front of them, and the standards.
        for (int dx = -6; dx <= -5; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                Build.set(level, c.offset(dx, dy, -8), myce.bricks());
            }
        }
        for (int dx = 5; dx <= 6; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                Build.set(level, c.offset(dx, dy, -8), igne.bricks());
            }
        }
        // These stand at z = -7, in front of the side walls at z = -8.
        Build.twoTall(level, c.offset(-5, 0, -7), DecorBlocks.TAPESTRIES.get(LoreTheme.ORIGINE_MYCILIENNE).get(), Direction.SOUTH);
        Build.twoTall(level, c.offset(-6, 0, -7), DecorBlocks.TAPESTRIES.get(LoreTheme.REINE).get(), Direction.SOUTH);
        Build.twoTall(level, c.offset(5, 0, -7), DecorBlocks.TAPESTRIES.get(LoreTheme.ORIGINE_IGNEENNE).get(), Direction.SOUTH);
        Build.twoTall(level, c.offset(6, 0, -7), DecorBlocks.TAPESTRIES.get(LoreTheme.SEIGNEUR).get(), Direction.SOUTH);
        Build.twoTall(level, c.offset(-3, 1, -6), myce.standard(), Direction.SOUTH);
        Build.twoTall(level, c.offset(3, 1, -6), igne.standard(), Direction.SOUTH);

        // The twin chests at the front of the dais.
        Build.chest(level, c.offset(-3, 1, -4), Direction.EAST, LOOT, random);
        Build.chest(level, c.offset(3, 1, -4), Direction.WEST, LOOT, random);

        // Lights of the dais.
        Build.set(level, c.offset(-4, 1, -10), myce.torch());
        Build.set(level, c.offset(4, 1, -10), igne.torch());
    }

    /** The doorway carved south through the dome wall, framed in faction bricks. */
    private void door(WorldGenLevel level, BlockPos c, PeopleStyle myce, PeopleStyle igne) {
        // The doorway reaches from z = 12 to 16, past the dome radius. Every block is checked with
        // writable before it is changed.
        for (int dz = 12; dz <= 16; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = 0; dy <= 4; dy++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    if (!Build.writable(level, p)) continue;
                    // The sides at |dx| = 2 and the lintel at dy = 4 are frame. The inner 3x4 is
                    // cleared to air.
                    boolean frame = Math.abs(dx) == 2 || dy == 4;
                    Build.set(level, p, frame
                            ? (dx < 0 ? myce.bricks() : dx > 0 ? igne.bricks() : Blocks.CHISELED_DEEPSLATE)
                            .defaultBlockState()
                            : Blocks.AIR.defaultBlockState());
                }
                BlockPos floor = c.offset(dx, -1, dz);
                if (Build.writable(level, floor)) Build.set(level, floor, Blocks.DEEPSLATE_TILES);
            }
        }
        // A faction lamp on each side under the lintel.
        Build.set(level, c.offset(-1, 3, 12), myce.hangingLamp());
        Build.set(level, c.offset(1, 3, 12), igne.hangingLamp());
    }
}

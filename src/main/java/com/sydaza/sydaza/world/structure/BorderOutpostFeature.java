package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A faction outpost in an underground dome: a fortified watchtower with a
 * roof platform and the faction standard, a small camp in front of it, and a
 * garrison of the faction's own guards registered with {@code Outposts}.
 *
 * Placed only when the origin lies in {@code y ∈ [-46, -3]}. One feature
 * instance exists per faction.
 */
public class BorderOutpostFeature extends Feature<NoneFeatureConfiguration> {

    private static final int RADIUS = 9;
    private static final int HEIGHT = 14;
    /** The height of the watchtower's roof platform, in local coordinates. */
    private static final int TOP = 9;

    /**
     * MYCILIAN gets the mycilien table, and every other faction gets the igneen one.
     */
    private final Faction faction;
    private final ResourceKey<LootTable> loot;

    public BorderOutpostFeature(Codec<NoneFeatureConfiguration> codec, Faction faction) {
        super(codec);
        this.faction = faction;
        this.loot = Build.loot(faction == Faction.MYCILIAN
                ? "chests/avant_poste_mycilien" : "chests/avant_poste_igneen");
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genBorderOutposts)) return false;
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos interior = ctx.origin();
        // Accepted range is y ∈ [-46, -3]. Both outpost factions claim under the same
        // "avant_poste" name.
        if (interior.getY() >= -2 || interior.getY() < -46) return false;
        if (!StructureGuard.tryClaim(level, interior, RADIUS + 1, HEIGHT, "avant_poste")) return false;

        PeopleStyle style = PeopleStyle.of(faction);
        BlockState shell = Blocks.STONE.defaultBlockState();

        // The sheltering dome: stone shell, the colony's floor.
        Build.carveDome(level, random, interior, RADIUS, HEIGHT, () -> style.colony.floor(random), shell);
        ceiling(level, random, interior, style);

        // The fortified watchtower with its roof platform.
        tower(level, random, interior, style);

        // The camp in front of it.
        camp(level, random, interior, style);

        // The garrison, registered together with the outpost and its roof position.
        BlockPos guard = interior.above(TOP + 1);
        ServerLevel server = level.getLevel();
        // The garrison spawns first because its UUIDs are part of the outpost registration.
        List<UUID> garrison = Outposts.spawnGarrison(level, random, interior, guard, faction);
        Outposts.get(server).register(server.dimension(), interior, guard, faction, garrison);
        WorldStructures.get(server).add(server, "avant_poste", interior);

        return true;
    }

    /** Ceiling lights away from the tower: luminous roots for the spore faction, hanging lanterns otherwise. */
    private void ceiling(WorldGenLevel level, RandomSource random, BlockPos c, PeopleStyle style) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int roof = Build.domeHeight(dx, dz, RADIUS, HEIGHT);
                // Low rim columns are skipped, as is the 7x7 area over the tower, matching the
                // roof platform. Nothing then hangs into the platform's headroom.
                if (roof < 4 || (Math.abs(dx) <= 3 && Math.abs(dz) <= 3)) continue;
                BlockPos p = c.offset(dx, roof + 1, dz);
                if (!level.getBlockState(p).canOcclude()) continue;
                // Only spore factions get roots, and only non-spore factions get lanterns.
                if (style.spore() && random.nextInt(5) == 0) {
                    Build.set(level, p.below(), ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
                } else if (!style.spore() && random.nextInt(30) == 0) {
                    Build.set(level, p.below(), Blocks.CHAIN);
                    Build.set(level, p.below(2),
                            Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
                }
            }
        }
    }

    /** The 5x5 tower: a hollow shell with slit windows, a ladder to a roof hatch, a parapet platform and the standard on top. */
    private void tower(WorldGenLevel level, RandomSource random, BlockPos c, PeopleStyle style) {
        // --- Brick shell, hollow inside, chiseled corners -------------------
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                // The brick base at y - 1 replaces the dome floor under the whole 5x5 footprint.
                Build.set(level, c.offset(dx, -1, dz), style.bricks());
                for (int dy = 0; dy < 9; dy++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    if (!wall) { Build.air(level, p); continue; }
                    if (corner) { Build.set(level, p, style.chiseledBricks()); continue; }
                    // Slit windows: iron bars at dy 3 and 6 in the middle of every
                    // wall except the north one.
                    if ((dy == 3 || dy == 6) && (dx == 0 || dz == 0) && dz != -2) {
                        Build.set(level, p, Blocks.IRON_BARS);
                    } else if (dy == 4 && dz == 0) {   // lamps in the east and west walls
                        Build.set(level, p, style.lightBlock());
                    } else {
                        Build.set(level, p, style.weatheredBricks(random));
                    }
                }
            }
        }
        // The door is cut after the shell loop, which would otherwise refill it.
        Build.air(level, c.offset(0, 0, 2));   // the door
        Build.air(level, c.offset(0, 1, 2));
        // These torches at z = 3 hang on the outer face of the south wall, beside the door.
        Build.set(level, c.offset(-1, 2, 3), style.wallTorch(Direction.SOUTH));
        Build.set(level, c.offset(1, 2, 3), style.wallTorch(Direction.SOUTH));

        // --- Ladder from the ground up through the roof hatch --------------
        for (int dy = 0; dy <= 9; dy++) {
            // The last rung, at dy = 9, is the roof hatch, which the platform loop writes again.
            Build.set(level, c.offset(0, dy, -1), Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, Direction.SOUTH));
        }

        // --- Ground room: a chest and a barrel ------------------------------
        Build.chest(level, c.offset(1, 0, 1), Direction.WEST, loot, random);
        Build.set(level, c.offset(-1, 0, 1), Blocks.BARREL);

        // --- Roof platform with a brick-wall parapet, hatch at the ladder ---
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                boolean hatch = dx == 0 && dz == -1;
                Build.set(level, c.offset(dx, 9, dz), hatch
                        ? Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH)
                        : ((Math.abs(dx) <= 2 && Math.abs(dz) <= 2) ? style.planks() : style.bricks())
                        .defaultBlockState());
                // Clear space above the platform.
                for (int dy = 10; dy <= 12; dy++) Build.air(level, c.offset(dx, dy, dz));
                boolean ring = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                // Even-parity ring cells carry parapet walls, giving alternating merlons. The
                // corners, always even, are then replaced by the torch posts.
                if (ring && ((dx + dz) & 1) == 0) {
                    Build.set(level, c.offset(dx, 10, dz), style.brickWall());
                }
                if (Math.abs(dx) == 3 && Math.abs(dz) == 3) {   // torch posts on the four corners
                    Build.set(level, c.offset(dx, 10, dz), style.bricks());
                    Build.set(level, c.offset(dx, 11, dz), style.torch());
                }
            }
        }
        // Upside-down stairs under the platform's overhang on each side.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (int run = -2; run <= 2; run++) {
                // The eaves run five blocks along each side at y = 8, just under the overhanging
                // ring. The corners are left without stairs.
                BlockPos eave = c.offset(side.getStepX() * 3, 8, side.getStepZ() * 3)
                        .relative(side.getClockWise(), run);
                Build.set(level, eave, Build.stairs(style.brickStairs(), side.getOpposite(), true));
            }
        }
        // The faction standard on the roof platform.
        Build.twoTall(level, c.offset(0, 10, 1), style.standard(), Direction.SOUTH);
    }

    /** The camp around the tower: a path, a hearth, a fenced supply corner, a table with a chair and a smithing corner. */
    private void camp(WorldGenLevel level, RandomSource random, BlockPos c, PeopleStyle style) {
        // A path leading south from the tower door.
        for (int dz = 3; dz <= 7; dz++) Build.set(level, c.offset(0, -1, dz), style.colony.path());

        // --- Hearth: a glowing mushroom for the spore faction, a campfire otherwise ---
        if (style.spore()) {
            for (int dy = 0; dy < 3; dy++) Build.set(level, c.offset(5, dy, 3), Blocks.MUSHROOM_STEM);
            Build.glowCap(level, random, c.offset(5, 3, 3));
        } else {
            // The magma replaces the floor directly under the campfire.
            Build.set(level, c.offset(5, -1, 3), Blocks.MAGMA_BLOCK);
            Build.set(level, c.offset(5, 0, 3), Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(CampfireBlock.LIT, true));
        }

        // --- Supply corner: a torch post and barrels ------------------------
        Build.set(level, c.offset(-5, 0, 3), style.fence());
        Build.set(level, c.offset(-5, 1, 3), style.fence());
        Build.set(level, c.offset(-5, 2, 3), style.torch());
        Build.set(level, c.offset(-5, 0, 2), Blocks.BARREL);
        Build.set(level, c.offset(-6, 0, 2), Blocks.BARREL);
        Build.set(level, c.offset(-6, 1, 2), Build.slab(style.plankSlab(), false));

        // --- Table and chair -------------------------------------------------
        Build.set(level, c.offset(5, 0, -3), style.table());
        // The chair faces east, toward the table beside it.
        Build.set(level, c.offset(4, 0, -3),
                style.chair().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        // The smithing table and its grindstone.
        Build.set(level, c.offset(-4, 0, -4), Blocks.SMITHING_TABLE);
        Build.set(level, c.offset(-5, 0, -4), Blocks.GRINDSTONE);
    }

}

package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;
import com.sydaza.sydaza.worldgen.StructureGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A wide well dug from the surface down to a colony: a lined shaft around a centre post, a spiral
 * stair, a railing with corner posts and a small roof carrying a light.
 */
public final class GiantWell {

    /** Stair cells around the centre post, clockwise starting from north. */
    private static final int[][] RING = {
            {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};

    /** Candidate offsets from the origin, tried in random order. */
    private static final int[][] SPOTS = {
            {6, -10}, {-6, -10}, {6, 11}, {-6, 11}, {6, -5},
            {-5, 8}, {10, -7}, {-10, 8}, {11, 4}, {-11, -4}};

    /** Allowed depth between the surface and the origin. */
    private static final int MIN_DEPTH = 20;
    private static final int MAX_DEPTH = 220;

    private GiantWell() {}

    public static boolean tryBuild(WorldGenLevel level, RandomSource random, BlockPos origin,
                                   Faction faction, int radius, int height) {
        // With the generation switch off, no well is built and false is returned.
        if (!WorldgenSwitch.allowed(level, SydazaConfig.INSTANCE.genGiantWells)) return false;

        List<int[]> spots = new ArrayList<>(List.of(SPOTS));
        // Shuffled with a java.util.Random seeded from the given RandomSource, so the order
        // follows the world random.
        Collections.shuffle(spots, new Random(random.nextLong()));
        for (int[] spot : spots) {
            BlockPos centre = origin.offset(spot[0], 0, spot[1]);
            // Skip spots where the dome is too low.
            if (Build.domeHeight(spot[0], spot[1], radius, height) < 2) continue;
            if (!footprintFree(level, centre)) continue;
            // Door side faces the origin where possible.
            Direction access = doorSide(level, origin, centre);
            if (access == null) continue;
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, centre.getX(), centre.getZ());
            // For example, a surface at 70 over an origin at Y 30 gives a depth of 40, inside 20
            // to 220.
            int depth = surface - origin.getY();
            // From here on a failed check returns false for the whole call instead of trying the
            // next spot.
            if (depth < MIN_DEPTH || depth > MAX_DEPTH) return false;
            BlockPos water = new BlockPos(centre.getX(), surface, centre.getZ());
            // No well on top of fluid.
            if (!level.getBlockState(water.below()).getFluidState().isEmpty()
                    || !level.getBlockState(water).getFluidState().isEmpty()) return false;
            // The surface must be clear, and the shaft must not cross other colony sites.
            if (!StructureGuard.isClearOnSurface(level, water, 3, depth, 6, "puits_geant")
                    || crossesOurs(level, origin, centre)) return false;
            build(level, random, origin, centre, surface, access, PeopleStyle.of(faction));
            // Register the well at its top and at its bottom.
            ServerLevel server = level.getLevel();
            // Registered twice: at the surface top, and at the bottom at the origin's height.
            WorldStructures.get(server).add(server, "puits_geant", water);
            WorldStructures.get(server).add(server, "puits_geant", centre);
            GiantOreSphereSavedData.get(server).addSphere(server.dimension(), "puits_geant", water);
            return true;
        }
        return false;
    }

    /** Corners writable, and the shaft area free of farmland, fluids and non-natural blocks. */
    private static boolean footprintFree(WorldGenLevel level, BlockPos centre) {
        // Only the four corners 3 blocks out are checked, using steps of 6.
        for (int sx = -3; sx <= 3; sx += 6)
            for (int sz = -3; sz <= 3; sz += 6)
                if (!Build.writable(level, centre.offset(sx, 0, sz))) return false;
        // The 5 by 5 core is checked from one below the origin to six above. The floor layer must
        // not be farmland, tilled soil or fluid; higher layers must be passable or natural
        // terrain.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = -1; dy <= 6; dy++) {
                    BlockPos p = centre.offset(dx, dy, dz);
                    if (!Build.writable(level, p)) return false;
                    BlockState state = level.getBlockState(p);
                    if (dy == -1) {
                        if (state.is(Blocks.FARMLAND)
                                || state.is(ModBlocks.TILLED_RESONANT_SOIL.get())
                                || state.is(ModBlocks.TILLED_ASH_SOIL.get())) return false;
                        // No fluid under the floor.
                        if (!state.getFluidState().isEmpty()) return false;
                        continue;
                    }
                    if (!passable(state) && !StructureGuard.isNaturalTerrain(state)) return false;
                }
        return true;
    }

    private static boolean passable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || s.is(Blocks.COBWEB) || s.is(Blocks.MOSS_CARPET)
                || s.is(Blocks.RED_MUSHROOM) || s.is(Blocks.BROWN_MUSHROOM) || s.is(ModBlocks.GLOW_CAP.get())
                || s.is(ModBlocks.LUMINOUS_ROOTS.get());
    }

    /** Side with open standing room outside the shaft, preferring the side facing the origin. */
    private static Direction doorSide(WorldGenLevel level, BlockPos origin, BlockPos centre) {
        List<Direction> dirs = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        int wx = origin.getX() - centre.getX();
        int wz = origin.getZ() - centre.getZ();
        // Sides are sorted by how far they point toward the origin, highest first. For example,
        // spot {6,-10} gives wx -6 and wz 10, so the order is south 10, west 6, east -6, north
        // -10.
        dirs.sort((a, b) -> Integer.compare(b.getStepX() * wx + b.getStepZ() * wz,
                a.getStepX() * wx + a.getStepZ() * wz));
        for (Direction dir : dirs) {
            // The cell three out, just beyond the doorway, needs two blocks of air over a solid
            // block.
            BlockPos leg = centre.relative(dir, 3);
            if (!Build.writable(level, leg)) continue;
            if (!level.getBlockState(leg).isAir() || !level.getBlockState(leg.above()).isAir()) continue;
            if (!level.getBlockState(leg.below()).canOcclude()) continue;
            return dir;
        }
        // Null makes tryBuild skip this spot.
        return null;
    }

    /** True if colony sites other than the origin's own lie near the shaft. */
    private static boolean crossesOurs(WorldGenLevel level, BlockPos origin, BlockPos centre) {
        Map<String, Integer> own = ColonySavedData.get(level.getLevel()).countSites(centre, 12);
        int others = own.values().stream().mapToInt(Integer::intValue).sum();
        // The origin's own site is discounted when it lies within 12 blocks on both axes. Any site
        // left rejects the spot.
        if (Math.abs(origin.getX() - centre.getX()) <= 12
                && Math.abs(origin.getZ() - centre.getZ()) <= 12) others--;
        return others > 0;
    }

    private static void build(WorldGenLevel level, RandomSource random, BlockPos origin, BlockPos centre,
                              int surface, Direction plank, PeopleStyle s) {
        int bottomY = origin.getY();
        // One less than the full depth, so steps k = 0..depth rise from bottomY to surface - 1.
        // For example, bottom 30 and surface 70 give depth 39: forty steps at Y 30 to 69.
        int depth = surface - 1 - bottomY;
        Block bricks = s.bricks();
        Block post = s.colony.post();
        Block stair = s.plankStairs();
        BlockState lining = Blocks.STONE.defaultBlockState();

        // Shaft layer by layer: stone lining, brick floor and walls, centre post, hollow in between.
        for (int y = bottomY - 1; y <= surface - 1; y++) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos p = new BlockPos(centre.getX() + dx, y, centre.getZ() + dz);
                    int ring = Math.max(Math.abs(dx), Math.abs(dz));
                    // The outer ring is lining on every layer, the floor layer included.
                    if (ring == 3) { Build.seal(level, p, lining); continue; }
                    if (y == bottomY - 1) { Build.set(level, p, bricks); continue; }
                    if (ring == 2) {
                        // Light niches sit in the middle of each wall side, at 3, 11, 19 and so on
                        // blocks above the bottom.
                        boolean niche = (y - bottomY) % 8 == 3 && (dx == 0 || dz == 0);
                        Build.set(level, p, niche ? s.lightBlock() : s.weatheredBricks(random));
                        continue;
                    }
                    // Ring 1 is left as air for the stair.
                    if (ring == 0) Build.set(level, p, post);
                    else Build.air(level, p);
                }
            }
        }

        // Doorway at the bottom on the door side.
        BlockPos land = centre.relative(plank, 2);
        // This is the ring-2 wall cell on the door side, opened two blocks high at the bottom as
        // the doorway.
        Build.air(level, land.atY(bottomY));
        Build.air(level, land.atY(bottomY + 1));

        // Spiral stair around the post, one step per block of depth, starting on the door side.
        int start = ringIndex(plank.getStepX(), plank.getStepZ());
        for (int k = 0; k <= depth; k++) {
            // The index wraps modulo 8, so the stair goes once round the post for every 8 blocks
            // of rise.
            int[] step = RING[(start + k) % RING.length];
            int[] next = RING[(start + k + 1) % RING.length];
            // Each step faces the next cell.
            Direction face = Direction.fromDelta(next[0] - step[0], 0, next[1] - step[1]);
            if (face == null) face = plank.getOpposite();
            Build.set(level, centre.offset(step[0], k, step[1]), Build.stairs(stair, face, false));
        }

        int arrival = surface - 1;
        // The top step and the two cells before it stay open.
        Set<Integer> land4 = Set.of((start + depth) % RING.length,
                (start + depth + RING.length - 1) % RING.length,
                (start + depth + RING.length - 2) % RING.length);

        // Floor the rest of the top ring and take its first side cell as the exit.
        int exit = -1;
        // The top step sits at arrival height, so flooring its cell would replace it. The two
        // cells before it stay open as headroom over the lower steps.
        for (int i = 0; i < RING.length; i++) {
            if (land4.contains(i)) continue;
            Build.set(level, new BlockPos(centre.getX() + RING[i][0], arrival,
                    centre.getZ() + RING[i][1]), s.planks());
            // The exit is the first floored cell in ring order that lies on a side, not a corner.
            if (exit < 0 && (RING[i][0] == 0 || RING[i][1] == 0)) exit = i;
        }
        Direction out = exit < 0 ? plank : Direction.fromDelta(RING[exit][0], 0, RING[exit][1]);
        if (out == null) out = plank;

        // Path around the shaft, and headroom cleared of air or natural terrain above the top.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                BlockPos deck = new BlockPos(centre.getX() + dx, arrival, centre.getZ() + dz);
                if (ring == 3) Build.set(level, deck, s.colony.path());
                for (int dy = 1; dy <= 5; dy++) {
                    BlockPos p = deck.above(dy);
                    // Ring-2 corners and the centre post are left alone. Every other cell of the 7
                    // by 7 gets five blocks of headroom.
                    boolean clear = ring == 3
                            || ring == 2 && (Math.abs(dx) != 2 || Math.abs(dz) != 2)
                            || ring <= 1 && dy >= 1;
                    if (!clear || ring == 0) continue;
                    BlockState state = level.getBlockState(p);
                    // Only air or natural terrain is cleared, so blocks placed by other structures
                    // stay.
                    if (state.isAir() || StructureGuard.isNaturalTerrain(state)) Build.air(level, p);
                }
            }
        }

        // Slab railing with corner posts and a gap on the exit side.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                if (ring != 2) continue;
                BlockPos rail = new BlockPos(centre.getX() + dx, surface, centre.getZ() + dz);
                // The railing gap is the ring-2 cell on the exit side, two blocks high.
                boolean atAccess = dx == out.getStepX() * 2 && dz == out.getStepZ() * 2;
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                if (corner) {
                    for (int dy = 0; dy <= 2; dy++) Build.set(level, rail.above(dy), post);
                } else if (atAccess) {
                    Build.air(level, rail);
                    Build.air(level, rail.above());
                } else {
                    Build.set(level, rail, Build.slab(s.brickSlab(), false));
                }
            }
        }

        // Centre post, roof, and a light on top of the roof.
        for (int dy = 0; dy <= 2; dy++)
            Build.set(level, new BlockPos(centre.getX(), surface + dy, centre.getZ()), post);
        // The post runs from the surface to surface + 2, the roof sits at surface + 3, and the
        // light at surface + 4.
        roof(level, new BlockPos(centre.getX(), surface + 3, centre.getZ()), s);
        BlockPos top = new BlockPos(centre.getX(), surface + 4, centre.getZ());
        if (s.spore()) Build.glowCap(level, random, top);
        else Build.set(level, top, Blocks.LANTERN);

        // Torches on either side of the exit.
        Direction flank = out.getClockWise();
        // This is the ring-3 cell beyond the exit, at surface level. Torches go two blocks to
        // either side of it, only on air over a solid block.
        BlockPos beside = centre.relative(out, 3).atY(surface);
        for (int side = -1; side <= 1; side += 2) {
            BlockPos mark = beside.relative(flank, 2 * side);
            if (level.getBlockState(mark).isAir() && level.getBlockState(mark.below()).canOcclude())
                Build.set(level, mark, s.torch());
        }
    }

    /** Flat brick roof with slab corners and stairs along the edges. */
    private static void roof(WorldGenLevel level, BlockPos top, PeopleStyle s) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = top.offset(dx, 0, dz);
                boolean ring = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                if (!ring) Build.set(level, p, s.bricks());
                else if (Math.abs(dx) == 2 && Math.abs(dz) == 2)
                    Build.set(level, p, Build.slab(s.brickSlab(), false));
                else {
                    Direction outward = Math.abs(dx) == 2
                            ? (dx > 0 ? Direction.EAST : Direction.WEST)
                            : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
                    // Edge stairs face inward, the opposite of their edge side.
                    Build.set(level, p, Build.stairs(s.brickStairs(), outward.getOpposite(), false));
                }
            }
        }
    }

    private static int ringIndex(int dx, int dz) {
        for (int i = 0; i < RING.length; i++) if (RING[i][0] == dx && RING[i][1] == dz) return i;
        // Falls back to the north cell when the offset is not on the ring.
        return 0;
    }
}

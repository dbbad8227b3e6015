/*
 * Generates an underground maze at a feature origin between y -58 and -34, once a config switch
 * and an area claim both pass. place builds an abstract 7 by 7 maze of cell links and carves each
 * cell and each link as a corridor. It then adds two edge exits and a central chamber, and every
 * one of these steps records its cleared blocks in one shared set of origin-relative positions.
 * seal and line work only on faces of that set, so all carving must finish before them. Dead-end
 * cells then get chests or remains, and the guardian spawn and structure record come last.
 */
package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.bosses.MiniBossSpawner;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Deep, hand built maze cut into the deepslate between y -34 and -58. A seven by seven grid of
 * cells is joined by carved corridors into a perfect maze, with two openings onward and a large
 * chamber at the heart where the worm guardian waits above stray tuff and bone.
 */
public class WormLabyrinthFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Grid is CELLS by CELLS cells; with STEP below, cell centres run from -12 to 12 blocks on x
     * and z around the origin.
     */
    private static final int CELLS = 7;
    /**
     * Spacing between cell centres in blocks. Corridors are three wide (centre ±1), so two
     * unlinked neighbours at x -12 and -8 keep a one block wall at x -10 between them.
     */
    private static final int STEP = 4;
    /**
     * Index 3 for a grid of 7, so cell (3,3) sits on the origin.
     */
    private static final int CENTRE = CELLS / 2;
    private static final int GUARD_RADIUS = 18;
    /**
     * Loot table given to each dead-end chest.
     */
    private static final ResourceKey<LootTable> LOOT = Build.loot("chests/labyrinthe_du_ver");

    public WormLabyrinthFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        // Returns false, placing nothing, when the worm labyrinth switch disallows generation
        // here.
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genWormLabyrinths)) return false;
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        // The origin becomes relative y 0, the corridor floor level; outside -58..-34 inclusive
        // the feature is skipped.
        if (origin.getY() > -34 || origin.getY() < -58) return false;
        // Nothing is placed unless this origin can be claimed under the labyrinthe_du_ver name,
        // and the claim comes before any block change.
        if (!StructureGuard.tryClaim(level, origin, 16, 6, "labyrinthe_du_ver")) return false;

        // Packed origin-relative positions of every cleared block; hollow adds to it, and seal and
        // line treat it as the inside of the structure.
        final Set<Long> carved = new HashSet<>();
        boolean[][][] links = maze(random);

        // Each cell is carved as a 3x3x3 block at its centre, then its east (i+1) and south (j+1)
        // links. Each link is stored only on the lower-index cell, so every passage is carved
        // once.
        for (int i = 0; i < CELLS; i++) {
            for (int j = 0; j < CELLS; j++) {
                tunnel(level, random, origin, carved, i, j, i, j);
                if (links[i][j][0]) tunnel(level, random, origin, carved, i, j, i + 1, j);
                if (links[i][j][1]) tunnel(level, random, origin, carved, i, j, i, j + 1);
            }
        }

        // Two openings onward, on opposite sides of the grid.
        int edgeZ = random.nextInt(CELLS);
        int farZ = random.nextInt(CELLS);
        // West exit runs from x -16 to -12 on a random row, outward from cell column 0; the east
        // exit below mirrors it from 12 to 16 on its own random row.
        corridor(level, random, origin, carved, cellX(0) - STEP, cellZ(edgeZ), cellX(0), cellZ(edgeZ));
        corridor(level, random, origin, carved, cellX(CELLS - 1), cellZ(farZ),
            cellX(CELLS - 1) + STEP, cellZ(farZ));

        // Carved after the corridors so the chamber's cleared blocks join the same set before
        // sealing.
        chamber(level, random, origin, carved);
        // line then rolls over the same outward faces that seal has just handled.
        seal(level, origin, carved);
        line(level, random, origin, carved);

        // Dead ends are sorted farthest from the centre first. List.sort is stable, so the
        // shuffled order from deadEnds breaks ties. The first three get chests and any others get
        // remains; with fewer than three dead ends, fewer chests appear.
        List<int[]> ends = deadEnds(links);
        ends.sort((a, b) -> Integer.compare(distance(b), distance(a)));
        int chests = 0;
        for (int[] end : ends) {
            // y 0 at the cell centre is the floor-level air block of that cell.
            BlockPos at = origin.offset(cellX(end[0]), 0, cellZ(end[1]));
            if (chests < 3) {
                Build.chest(level, at, Direction.Plane.HORIZONTAL.getRandomDirection(random), LOOT, random);
                chests++;
            } else {
                remains(level, random, at);
            }
        }

        // One block above the origin, in the middle of the chamber that is kept clear of rubble.
        MiniBossSpawner.placeWormGuardian(level, origin.above(), GUARD_RADIUS);
        ServerLevel server = level.getLevel();
        WorldStructures.get(server).add(server, "labyrinthe_du_ver", origin);
        return true;
    }

    private static int cellX(int i) {
        // Cell index to block offset: i 0 gives (0-3)*4 = -12, i 3 gives 0, i 6 gives 12.
        return (i - CENTRE) * STEP;
    }

    private static int cellZ(int j) {
        return (j - CENTRE) * STEP;
    }

    /**
     * Manhattan distance in cells from the centre; a corner such as (0,0) scores 3+3 = 6, the
     * maximum.
     */
    private static int distance(int[] cell) {
        return Math.abs(cell[0] - CENTRE) + Math.abs(cell[1] - CENTRE);
    }

    /** Perfect maze over the grid: a recursive backtracker from the centre cell, returned as links. */
    private boolean[][][] maze(RandomSource random) {
        boolean[][][] links = new boolean[CELLS][CELLS][2]; // [i][j]: 0 = east neighbour, 1 = south
        boolean[][] seen = new boolean[CELLS][CELLS];
        Deque<int[]> stack = new ArrayDeque<>();
        // Depth-first search with an explicit stack: the top cell moves to a random unseen
        // neighbour, or is popped when it has none. The grid is connected, so all 49 cells are
        // reached and exactly 48 links are set, leaving one path between any two cells.
        stack.push(new int[]{CENTRE, CENTRE});
        seen[CENTRE][CENTRE] = true;
        int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!stack.isEmpty()) {
            int[] cell = stack.peek();
            List<int[]> options = new ArrayList<>();
            for (int[] move : moves) {
                int ni = cell[0] + move[0], nj = cell[1] + move[1];
                if (ni < 0 || nj < 0 || ni >= CELLS || nj >= CELLS || seen[ni][nj]) continue;
                options.add(new int[]{ni, nj});
            }
            if (options.isEmpty()) {
                stack.pop();
                continue;
            }
            int[] next = options.get(random.nextInt(options.size()));
            seen[next[0]][next[1]] = true;
            // A link is stored on the lower-index cell: moving from (3,3) to (2,3) sets
            // links[2][3][0], and a move from (3,3) to (3,4) sets links[3][3][1].
            if (next[0] != cell[0]) links[Math.min(next[0], cell[0])][cell[1]][0] = true;
            else links[cell[0]][Math.min(next[1], cell[1])][1] = true;
            stack.push(next);
        }
        return links;
    }

    /** Cells that, in the finished maze, connect to exactly one neighbour, away from the centre. */
    private List<int[]> deadEnds(boolean[][][] links) {
        List<int[]> ends = new ArrayList<>();
        for (int i = 0; i < CELLS; i++) {
            for (int j = 0; j < CELLS; j++) {
                // Skips the nine cells with i and j in 2..4, whose centres lie inside the chamber
                // spanning x and z -4..4.
                if (Math.abs(i - CENTRE) <= 1 && Math.abs(j - CENTRE) <= 1) continue;
                // Degree counts the cell's own east and south links plus the west neighbour's east
                // link and the north neighbour's south link.
                int degree = 0;
                if (links[i][j][0]) degree++;
                if (links[i][j][1]) degree++;
                if (i > 0 && links[i - 1][j][0]) degree++;
                if (j > 0 && links[i][j - 1][1]) degree++;
                if (degree == 1) ends.add(new int[]{i, j});
            }
        }
        // The seed depends only on the number of dead ends and not on the world random, so the
        // same count always gives the same permutation.
        Collections.shuffle(ends, new Random(ends.size() * 31L));
        return ends;
    }

    private void tunnel(WorldGenLevel level, RandomSource random, BlockPos origin, Set<Long> carved,
            int i0, int j0, int i1, int j1) {
        // Works on cell-centre coordinates; when both cells are the same, this carves that cell's
        // 3x3x3 block.
        corridor(level, random, origin, carved, cellX(i0), cellZ(j0), cellX(i1), cellZ(j1));
    }

    /** A corridor three blocks tall and three wide, floored as it goes. */
    private void corridor(WorldGenLevel level, RandomSource random, BlockPos origin, Set<Long> carved,
            int x0, int z0, int x1, int z1) {
        // A zero-length corridor counts as along x; a corridor along z uses x0 as its fixed
        // column.
        boolean alongX = z0 == z1;
        int a0 = alongX ? Math.min(x0, x1) : Math.min(z0, z1);
        int a1 = alongX ? Math.max(x0, x1) : Math.max(z0, z1);
        // Runs one block past each end, so each end widens into the full 3x3 square around that
        // point.
        for (int t = a0 - 1; t <= a1 + 1; t++) {
            for (int w = -1; w <= 1; w++) {
                int x = alongX ? t : x0 + w;
                int z = alongX ? z0 + w : t;
                for (int y = 0; y <= 2; y++) {
                    // Leave the ceiling edges partly intact for a rougher roof.
                    if (y == 2 && w != 0 && random.nextInt(3) == 0) continue;
                    hollow(level, origin, carved, x, y, z);
                }
                BlockPos floor = origin.offset(x, -1, z);
                // The floor at y -1 becomes deepslate only where it is writable and not an
                // occluding block (air, for example), so gaps under the corridor are filled.
                if (Build.writable(level, floor) && !level.getBlockState(floor).canOcclude()) {
                    Build.set(level, floor, Blocks.DEEPSLATE);
                }
            }
        }
    }

    private void hollow(WorldGenLevel level, BlockPos origin, Set<Long> carved, int x, int y, int z) {
        BlockPos pos = origin.offset(x, y, z);
        // Blocks that Build.writable rejects are left alone and stay out of carved, so seal and
        // line treat them as outside.
        if (!Build.writable(level, pos)) return;
        Build.air(level, pos);
        carved.add(BlockPos.asLong(x, y, z));
    }

    /** The heart of the labyrinth: a broad chamber with a lower roof along its rim. */
    private void chamber(WorldGenLevel level, RandomSource random, BlockPos origin, Set<Long> carved) {
        int reach = 4;
        for (int x = -reach; x <= reach; x++) {
            for (int z = -reach; z <= reach; z++) {
                // The inner 7x7 is cleared from y 0 to 5, and the outer ring (|x| or |z| equal to
                // 4) only up to y 3.
                int height = 5 - ((Math.abs(x) == reach || Math.abs(z) == reach) ? 2 : 0);
                for (int y = 0; y <= height; y++) hollow(level, origin, carved, x, y, z);
                // The whole 9x9 floor becomes cobbled deepslate, or tuff on a 1 in 5 roll.
                Build.set(level, origin.offset(x, -1, z),
                    random.nextInt(5) == 0 ? Blocks.TUFF : Blocks.COBBLED_DEEPSLATE);
                // On a 1 in 14 roll, places rubble at y 0 while keeping the middle 3x3 (|x| and
                // |z| at most 1) free. These positions stay in carved, so they are not sealed
                // around.
                if (random.nextInt(14) == 0 && (Math.abs(x) >= 2 || Math.abs(z) >= 2)) {
                    Build.set(level, origin.offset(x, 0, z),
                        random.nextBoolean() ? Blocks.BONE_BLOCK : Blocks.COBBLED_DEEPSLATE);
                }
            }
        }
    }

    /** Seals every face where carved space meets uncarved space. */
    private void seal(WorldGenLevel level, BlockPos origin, Set<Long> carved) {
        BlockState with = Blocks.DEEPSLATE.defaultBlockState();
        for (long packed : carved) {
            BlockPos rel = BlockPos.of(packed);
            for (Direction d : Direction.values()) {
                BlockPos side = rel.relative(d);
                // Neighbours inside carved are open space, so only faces leading out of the set
                // are sealed, floor and ceiling included.
                if (carved.contains(side.asLong())) continue;
                BlockPos pos = origin.offset(side);
                if (Build.writable(level, pos)) Build.seal(level, pos, with);
            }
        }
    }

    /** Worn passages: tuff, basalt and bone lining, the odd web and a buried vein. */
    private void line(WorldGenLevel level, RandomSource random, BlockPos origin, Set<Long> carved) {
        for (long packed : carved) {
            BlockPos rel = BlockPos.of(packed);
            for (Direction d : Direction.values()) {
                BlockPos side = rel.relative(d);
                if (carved.contains(side.asLong())) continue;
                // Each outward face has a 1 in 4 chance of being lined.
                if (random.nextInt(4) != 0) continue;
                BlockPos pos = origin.offset(side);
                if (!Build.writable(level, pos)) continue;
                // Of 40 rolls: 0-13 tuff, 14-23 smooth basalt, 24-27 bone, 28-29 gold ore, 30
                // diamond ore, 31-32 nothing placed, 33-39 polished deepslate.
                int roll = random.nextInt(40);
                BlockState lining = roll < 14 ? Blocks.TUFF.defaultBlockState()
                    : roll < 24 ? Blocks.SMOOTH_BASALT.defaultBlockState()
                    : roll < 28 ? Blocks.BONE_BLOCK.defaultBlockState()
                    : roll < 30 ? Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState()
                    : roll < 31 ? Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState()
                    : roll < 33 ? Blocks.GLOW_LICHEN.defaultBlockState()
                    : Blocks.POLISHED_DEEPSLATE.defaultBlockState();
                if (!lining.is(Blocks.GLOW_LICHEN)) {
                    Build.setIfNatural(level, pos, lining);
                }
            }
            // Carved blocks at y 2, the corridor's top row, get a cobweb on a 1 in 30 roll if they
            // are still air.
            if (rel.getY() == 2 && random.nextInt(30) == 0
                && level.getBlockState(origin.offset(rel)).isAir()) {
                Build.set(level, origin.offset(rel), Blocks.COBWEB);
            }
        }
    }

    private void remains(WorldGenLevel level, RandomSource random, BlockPos at) {
        // Skull at the cell's floor level, turned to one of the 16 rotation steps.
        Build.set(level, at, Blocks.SKELETON_SKULL.defaultBlockState()
            .setValue(SkullBlock.ROTATION, random.nextInt(16)));
        // A bone block goes on one random horizontal side only if that block is air; the cobweb
        // goes two blocks up, in the corridor's top row.
        BlockPos side = at.relative(Direction.Plane.HORIZONTAL.getRandomDirection(random));
        if (level.getBlockState(side).isAir()) Build.set(level, side, Blocks.BONE_BLOCK);
        BlockPos web = at.above(2);
        if (level.getBlockState(web).isAir()) Build.set(level, web, Blocks.COBWEB);
    }
}

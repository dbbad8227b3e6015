package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionStyle;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.farming.AshSoilBlock;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;

/** Grows a colony into a capital: torches over the yard's ring lanterns and, as stages unlock them, the
 *  {@link Annex annexes} — one chamber per colonist role, each reached by a tunnel from the centre. */
public final class CapitalBuilder {

    /** One annex per role, with the stage that unlocks it and where and how large it is built. */
    public enum Annex {
        /**
         * Each constant's ordinal is its bit in colony.dev.annexes, so reordering or inserting
         * constants changes which saved bits mean which annex. Bits 16 and 17 hold the spare
         * bearings, which caps the list at sixteen. Every bearing here and in SPARE is an odd
         * multiple of 22.5. The eight therefore lie 45 degrees apart, halfway between the ring
         * posts that capital() places at multiples of 45.
         */
        PEN(ColonistRole.BREEDER,  2, 157.5, 27, 5, 4, 5),
        POND(ColonistRole.FISHER,  2, 202.5, 27, 5, 4, 5),
        WORKSHOP(ColonistRole.BUILDER, 3, 67.5, 27, 4, 4, 5),
        LOOKOUT(ColonistRole.SCOUT, 3, 292.5, 27, 4, 4, 6),
        STAGE(ColonistRole.BARD,   4, 112.5, 27, 5, 4, 5),
        /**
         * The hall's chamber is 8 by 7, while hall() builds walls only 6 by 5. That leaves two
         * blocks on every side for the entrance posts one block outside the door wall.
         */
        HALL(ColonistRole.ARCHIVIST, 5, 247.5, 32, 8, 7, 9);

        /** The colonist whose round comes here. */
        public final ColonistRole role;
        /** The stage from which it is laid out. */
        public final int stage;

        /** Bearing in degrees, measured from +x. */
        final double angle;
        /** Distance of the chamber centre from the colony centre. */
        final int distance;
        /** Chamber half-sizes. */
        final int halfX, halfZ;
        /** Interior height. */
        final int height;

        Annex(ColonistRole role, int stage, double angle, int distance, int halfX, int halfZ, int height) {
            this.role = role;
            this.stage = stage;
            this.angle = angle;
            this.distance = distance;
            this.halfX = halfX;
            this.halfZ = halfZ;
            this.height = height;
        }
    }

    /**
     * Fallback bearings, each used at most once, for an annex whose own bearing is not clear. Which ones
     * are taken is kept in bits 16 and 17 of {@code Colony.dev.annexes}.
     */
    private static final double[] SPARE = {22.5, 337.5};

    private CapitalBuilder() {}

    /** Lights the yard: a torch on each of the eight ring lanterns that still has air above it. */
    public static void capital(ServerLevel level, ColonySavedData.Colony colony, FactionStyle style) {
        Block torch = block(colony.faction == Faction.MYCILIAN ? "torche_de_spores" : "torche_de_braise",
                Blocks.TORCH);
        BlockPos c = colony.center;
        // Eight posts 45 degrees apart at radius 15; for i = 1 the offset 10.61 rounds to (11, 0,
        // 11). Calling again changes nothing, since a torch already there is not air.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0;
            BlockPos post = c.offset((int) Math.round(Math.cos(a) * 15), 0, (int) Math.round(Math.sin(a) * 15));
            if (level.getBlockState(post.above(3)).is(Blocks.LANTERN)
                    && level.getBlockState(post.above(4)).isAir()) {
                ColonyBuilder.set(level, post.above(4), torch.defaultBlockState());
            }
        }
    }

    /** Builds every annex this stage has unlocked and not yet built; false if any could not be built yet. */
    public static boolean buildAnnexes(ServerLevel level, ColonySavedData.Colony colony,
                                        FactionStyle style, int stage) {
        // A founded colony reports success without building anything or setting any bit.
        if (colony.dev.founded) return true;
        boolean all = true;
        for (Annex annex : Annex.values()) {
            if (annex.stage <= stage && (colony.dev.annexes & (1 << annex.ordinal())) == 0) {
                // &= does not short-circuit, so every pending annex is still attempted after one
                // has returned false.
                all &= build(level, colony, style, annex);
            }
        }
        return all;
    }

    public static boolean isBuilt(ColonySavedData.Colony colony, Annex annex) {
        return (colony.dev.annexes & (1 << annex.ordinal())) != 0;
    }

    private static boolean build(ServerLevel level, ColonySavedData.Colony colony,
                                  FactionStyle style, Annex annex) {
        // For the pen this is 27 + max(5, 4) + 3 = 35, and for the hall 32 + 8 + 3 = 43. When
        // canBuild refuses, no bit is set yet, so the annex is tried again on a later call.
        int need = annex.distance + Math.max(annex.halfX, annex.halfZ) + 3;
        if (!ColonyBuilder.canBuild(level, colony.center, need)) return false;

        Double bearing = null;
        if (isClear(level, colony, annex, annex.angle)) {
            bearing = annex.angle;
        } else {
            for (double spare : SPARE) {
                if (usedSpare(colony, spare)) continue;
                if (isClear(level, colony, annex, spare)) { bearing = spare; break; }
            }
        }
        // Marked as built even when there is no room for it, so it is not tried again.
        colony.dev.annexes |= (1 << annex.ordinal());
        if (bearing == null) {
            Sydaza.LOGGER.info("[CapitalBuilder] no room for the {} of the colony at {}", annex, colony.center);
            return true;
        }

        BlockPos c = centre(colony, annex, bearing);
        Sydaza.LOGGER.info("[CapitalBuilder] building the {} of the colony at {} ({})",
                annex, colony.center, c);
        RandomSource random = level.random;
        // Remembered before anything is put up: blocks already built in and around the pocket are left alone.
        guarded = builtAround(level, c, annex);
        Direction door = ColonyBuilder.doorSide(colony.center, c);
        BlockPos[] marks;
        try {
            // For the pen, 27 - min(5, 4) + 1 = 24, so the passage runs from 18 to 24 blocks out.
            // The tunnel writes through ColonyBuilder.set rather than put(), so guarded blocks do
            // not stop it.
            tunnel(level, colony, style, bearing, annex.distance - Math.min(annex.halfX, annex.halfZ) + 1);
            chamber(level, style, c, annex.halfX, annex.halfZ, annex.height, random);
            marks = switch (annex) {
                case PEN -> pen(level, colony, style, c, door);
                case POND -> pond(level, colony, style, c, door);
                case WORKSHOP -> workshop(level, style, c, door);
                case LOOKOUT -> lookout(level, style, c, door);
                case STAGE -> stage(level, colony, style, c, door);
                case HALL -> hall(level, colony, style, c, door);
            };
        } finally {
            // Reset in finally so that, if any step above throws, later calls to put() and
            // lightAt() do not skip positions left over from this pocket.
            guarded = Set.of();
        }

        // marks[0] is where the role works and marks[1] its bed; every annex method returns them
        // in that order.
        colony.dev.work.put(annex.role, marks[0]);
        colony.beds.put(annex.role, marks[1]);
        // Re-anchor the settled colonists of this role to the new bed.
        for (MycilianEntity e : level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(40, 20, 40), x ->
                x.isAlive() && !x.isWild() && x.getFaction() == colony.faction && x.getRole() == annex.role)) {
            e.setMarks(marks[1], colony.silo, null);
        }

        // bearing is a boxed Double. Comparing it with the double angle unboxes it, so this
        // compares values and is true only when a spare bearing was used.
        if (bearing != annex.angle) {
            colony.dev.annexes |= 1 << (16 + spareIndex(bearing));
        }
        return true;
    }

    private static boolean usedSpare(ColonySavedData.Colony colony, double bearing) {
        return (colony.dev.annexes & (1 << (16 + spareIndex(bearing)))) != 0;
    }

    /**
     * Every value other than SPARE[0] maps to 1, so this is only meaningful for the two spare
     * bearings. The exact double comparison holds because callers pass the array's own values.
     */
    private static int spareIndex(double bearing) {
        return bearing == SPARE[0] ? 0 : 1;
    }

    /** The interior centre along {@code bearing}. */
    private static BlockPos centre(ColonySavedData.Colony colony, Annex annex, double bearing) {
        // For the pen at 157.5 degrees and 27 out, cos gives -24.94 and sin 10.33, which round to
        // an offset of (-25, 0, 10).
        double a = Math.toRadians(bearing);
        return colony.center.offset((int) Math.round(Math.cos(a) * annex.distance), 0,
                (int) Math.round(Math.sin(a) * annex.distance));
    }

    /**
     * Whether the pocket this room needs holds no block entity and, from floor level up, fewer than one
     * in twelve built cells.
     */
    private static boolean isClear(ServerLevel level, ColonySavedData.Colony colony, Annex annex, double bearing) {
        BlockPos c = centre(colony, annex, bearing);
        int built = 0, total = 0;
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-annex.halfX, -3, -annex.halfZ),
                c.offset(annex.halfX, annex.height, annex.halfZ))) {
            BlockState s = level.getBlockState(p);
            if (s.hasBlockEntity()) return false;
            if (p.getY() < c.getY()) continue;
            total++;
            if (isBuilt(s)) built++;
        }
        // For the pen the counted box is 11 by 9 by 6 = 594 cells, so at most 49 built cells pass
        // (49 × 12 = 588 < 594). A block entity anywhere, even in the three layers below the
        // floor, refuses the bearing outright; those lower layers are not counted.
        return built * 12 < total;
    }

    private static boolean isBuilt(BlockState s) {
        // Air, natural blocks, liquids and anything replaceable all count as open ground.
        return !s.isAir() && !ColonyBuilder.natural(s) && !(s.getBlock() instanceof LiquidBlock)
                && !s.canBeReplaced();
    }

    /** Everything already built in the pocket and a margin around it. */
    private static Set<BlockPos> builtAround(ServerLevel level, BlockPos c, Annex annex) {
        Set<BlockPos> keep = new HashSet<>();
        // The box reaches two blocks past the pocket sideways, four below and two above. That
        // covers every cell chamber() touches: one out, two below and one above.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-annex.halfX - 2, -4, -annex.halfZ - 2),
                c.offset(annex.halfX + 2, annex.height + 2, annex.halfZ + 2))) {
            // betweenClosed reuses one mutable position, so each kept entry must be copied with
            // immutable().
            if (isBuilt(level.getBlockState(p))) keep.add(p.immutable());
        }
        return keep;
    }

    /** A block the way {@code ColonyBuilder.set} places one, skipping the positions in {@link #guarded}. */
    private static void put(ServerLevel level, BlockPos p, BlockState state) {
        // Writes only where builtAround() found no built block, leaving everything built before
        // this annex as it was.
        if (!guarded.contains(p)) ColonyBuilder.set(level, p, state);
    }

    private static void lightAt(ServerLevel level, FactionStyle style, BlockPos p, RandomSource random) {
        if (!guarded.contains(p)) ColonyBuilder.light(level, style, p, random);
    }

    // SHAPES ------------------------------------------------------------------------

    /** A three-wide passage along {@code bearing} from 18 blocks out to {@code towards}: natural blocks and
     *  liquid cut to air, the floor paved with the faction's path, liquid around it walled off with stone. */
    private static void tunnel(ServerLevel level, ColonySavedData.Colony colony, FactionStyle style,
                               double bearing, int towards) {
        double a = Math.toRadians(bearing);
        BlockPos c = colony.center;
        // Half-block steps move the rounded centre by at most one column per step, so the passage
        // never skips a column. It starts at 18, three blocks beyond the radius-15 ring that
        // capital() lights.
        for (double step = 18.0; step <= towards; step += 0.5) {
            int x = c.getX() + (int) Math.round(Math.cos(a) * step);
            int z = c.getZ() + (int) Math.round(Math.sin(a) * step);
            for (int sx = -2; sx <= 2; sx++) {
                for (int sz = -2; sz <= 2; sz++) {
                    boolean core = Math.abs(sx) <= 1 && Math.abs(sz) <= 1;
                    for (int dy = -1; dy <= 3; dy++) {
                        BlockPos p = new BlockPos(x + sx, c.getY() + dy, z + sz);
                        BlockState s = level.getBlockState(p);
                        boolean liquid = s.getBlock() instanceof LiquidBlock;
                        // The core is the middle three by three: cleared three high and paved
                        // below. Liquid in the outer ring, or just above the core, turns to stone
                        // so nothing flows into the passage.
                        if (core && dy >= 0 && dy <= 2) {
                            if (ColonyBuilder.natural(s) || liquid)
                                ColonyBuilder.set(level, p, Blocks.AIR.defaultBlockState());
                        } else if (core && dy == -1) {
                            if (ColonyBuilder.natural(s) || s.isAir() || liquid)
                                ColonyBuilder.set(level, p, style.path().defaultBlockState());
                        } else if (liquid) {
                            ColonyBuilder.set(level, p, Blocks.STONE.defaultBlockState());
                        }
                    }
                }
            }
        }
    }

    /**
     * Carves a chamber floored at the centre's level: natural blocks and liquid cleared, the faction's
     * floor laid over deepslate, liquid and open air above the cleared space sealed with stone, and the
     * open corners lit.
     */
    private static void chamber(ServerLevel level, FactionStyle style, BlockPos c,
                                 int halfX, int halfZ, int height, RandomSource random) {
        for (int x = -halfX - 1; x <= halfX + 1; x++) {
            for (int z = -halfZ - 1; z <= halfZ + 1; z++) {
                boolean inside = Math.abs(x) <= halfX && Math.abs(z) <= halfZ;
                boolean rim = Math.abs(x) == halfX || Math.abs(z) == halfZ;
                // Along the rim the clearing stops one block lower.
                int top = rim ? height - 1 : height;
                for (int dy = -2; dy <= height + 1; dy++) {
                    BlockPos p = c.offset(x, dy, z);
                    BlockState s = level.getBlockState(p);
                    boolean liquid = s.getBlock() instanceof LiquidBlock;
                    // Only natural blocks and liquid are cleared; anything else already there, and
                    // any guarded cell, stays.
                    if (inside && dy >= 0 && dy <= top) {
                        if (ColonyBuilder.natural(s) || liquid) put(level, p, Blocks.AIR.defaultBlockState());
                    } else if (inside && dy == -1) {
                        if (ColonyBuilder.natural(s) || s.isAir() || liquid) put(level, p, style.floor(random));
                    } else if (inside && dy == -2) {
                        // Deepslate goes under the floor only where the cell does not occlude, so
                        // the floor has solid support.
                        if (!s.canOcclude()) put(level, p, Blocks.DEEPSLATE.defaultBlockState());
                    } else if (liquid || (inside && dy > top && s.isAir())) {
                        put(level, p, Blocks.STONE.defaultBlockState());
                    }
                }
            }
        }
        // Light each corner that is open.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                BlockPos post = c.offset(sx * halfX, 0, sz * halfZ);
                if (level.getBlockState(post).isAir()) lightAt(level, style, post, random);
            }
        }
    }

    // ANNEXES -----------------------------------------------------------------------
    // Each returns {work position, bed position}.

    /** The Breeder's pen: a fenced corral on mycelium or ash soil, a gate toward the door, fodder, water
     *  and a composter, and a small herd. */
    private static BlockPos[] pen(ServerLevel level, ColonySavedData.Colony colony,
                              FactionStyle style, BlockPos c, Direction door) {
        boolean myc = colony.faction == Faction.MYCILIAN;
        Block fence = block(myc ? "barriere_de_champignon" : "barriere_calcinee",
                myc ? Blocks.SPRUCE_FENCE : Blocks.CRIMSON_FENCE);
        Block gate = block(myc ? "portillon_de_champignon" : "portillon_calcine",
                myc ? Blocks.SPRUCE_FENCE_GATE : Blocks.CRIMSON_FENCE_GATE);
        BlockState ground = myc ? Blocks.MYCELIUM.defaultBlockState()
                : ((AshSoilBlock) ModBlocks.ASH_SOIL.get()).defaultBlockState();
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos p = c.offset(x, 0, z);
                put(level, p.below(), ground);
                // The fence ring is x = ±3, z = ±2, and the ground under the whole 7 by 5 area,
                // fence included, is replaced.
                if (Math.abs(x) == 3 || Math.abs(z) == 2) put(level, p, fence.defaultBlockState());
            }
        }
        // The gate takes the middle of the fence side facing the door. With an east door it sits
        // at (3, 0, 0), the work mark at (4, 0, 0), the bed mark at (4, 0, 2) and the barrel at
        // (4, 0, 3).
        BlockPos opening = door.getAxis() == Direction.Axis.X
                ? c.offset(door.getStepX() * 3, 0, 0) : c.offset(0, 0, door.getStepZ() * 2);
        BlockState gateState = gate.defaultBlockState();
        if (gateState.hasProperty(FenceGateBlock.FACING)) {
            gateState = gateState.setValue(FenceGateBlock.FACING, door);
        }
        put(level, opening, gateState);
        // Runs after the gate is placed, so the fences recompute their connections against it.
        connect(level, c, 3, 2);
        put(level, c.offset(-2, 0, -1), Blocks.HAY_BLOCK.defaultBlockState());
        put(level, c.offset(2, 0, -1), Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(BlockStateProperties.LEVEL_CAULDRON, 3));
        put(level, c.offset(-2, 0, 1), Blocks.COMPOSTER.defaultBlockState());
        EntityType<? extends Mob> quadruped = myc ? EntityType.MOOSHROOM : EntityType.COW;
        animal(level, quadruped, c.offset(-1, 0, 0));
        animal(level, quadruped, c.offset(1, 0, 1));
        animal(level, EntityType.SHEEP, c.offset(0, 0, 1));
        animal(level, EntityType.CHICKEN, c.offset(1, 0, -1));
        animal(level, EntityType.CHICKEN, c.offset(-1, 0, 1));

        BlockPos bed = outside(c, door, 3, 2);
        put(level, bed.relative(door.getClockWise(), 1), Blocks.BARREL.defaultBlockState());
        return new BlockPos[] {opening.relative(door), bed};
    }

    /** The Fisher's pond: a five-by-three pool, two deep, of water or lava sunk below the floor and rimmed
     *  with brick, a slab jetty toward the door, and a barrel and a light outside. */
    private static BlockPos[] pond(ServerLevel level, ColonySavedData.Colony colony,
                               FactionStyle style, BlockPos c, Direction door) {
        boolean myc = colony.faction == Faction.MYCILIAN;
        BlockState liquid = myc ? Blocks.WATER.defaultBlockState() : Blocks.LAVA.defaultBlockState();
        Block rimBlock = style.brick();
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                // The liquid is five by three (x within 2, z within 1) and fills the layers one
                // and two below the floor. Brick lies under it at three below, and the rim ring
                // surrounds it at one below.
                boolean water = Math.abs(x) <= 2 && Math.abs(z) <= 1;
                BlockPos p = c.offset(x, -1, z);
                if (water) {
                    put(level, p, liquid);
                    put(level, p.below(), liquid);
                    put(level, p.below(2), rimBlock.defaultBlockState());
                    // Wall in the lower layer where nothing solid or fluid is already beside it.
                    for (Direction side : Direction.Plane.HORIZONTAL) {
                        BlockPos wall = p.below().relative(side);
                        // Checked against the world as each cell is reached, so a wall placed
                        // where a later pool cell goes is overwritten by that cell's liquid.
                        if (!level.getBlockState(wall).canOcclude()
                                && level.getBlockState(wall).getFluidState().isEmpty()) {
                            put(level, wall, rimBlock.defaultBlockState());
                        }
                    }
                } else {
                    put(level, p, rimBlock.defaultBlockState());
                }
            }
        }
        // The slab sits on the brick rim at the middle of the door side, the same cell the pen
        // gives its gate.
        BlockPos jetty = door.getAxis() == Direction.Axis.X
                ? c.offset(door.getStepX() * 3, 0, 0) : c.offset(0, 0, door.getStepZ() * 2);
        BlockState plank = (myc ? Blocks.MUD_BRICK_SLAB : Blocks.POLISHED_BLACKSTONE_BRICK_SLAB)
                .defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
        put(level, jetty, plank);

        BlockPos bed = outside(c, door, 3, 2);
        put(level, bed.relative(door.getClockWise(), 1), Blocks.BARREL.defaultBlockState());
        lightAt(level, style, bed.relative(door.getCounterClockWise(), 1), level.random);
        return new BlockPos[] {jetty.relative(door), bed};
    }

    /** The Builder's workshop: workstations and barrels along the back wall, a stack of building blocks
     *  on one side and a scaffolding column on the other. */
    private static BlockPos[] workshop(ServerLevel level, FactionStyle style,
                                    BlockPos c, Direction door) {
        Direction back = door.getOpposite();
        Direction side = door.getClockWise();
        BlockPos wall = c.relative(back, 3);
        // relative with a negative count steps the other way. These five fill the back wall from
        // two counter-clockwise to two clockwise of the centre line.
        put(level, wall.relative(side, -2), Blocks.CRAFTING_TABLE.defaultBlockState());
        put(level, wall.relative(side, -1), Blocks.STONECUTTER.defaultBlockState());
        put(level, wall, Blocks.SMITHING_TABLE.defaultBlockState());
        put(level, wall.relative(side, 1), Blocks.BARREL.defaultBlockState());
        put(level, wall.relative(side, 2), Blocks.BARREL.defaultBlockState());
        // Two bricks stacked, with a post behind them.
        BlockPos heap = c.relative(side, 3);
        put(level, heap, style.brick().defaultBlockState());
        put(level, heap.above(), style.brick().defaultBlockState());
        put(level, heap.relative(back), style.post().defaultBlockState());
        // A three-high scaffolding column.
        BlockPos rack = c.relative(side, -3);
        for (int dy = 0; dy <= 2; dy++) put(level, rack.above(dy), Blocks.SCAFFOLDING.defaultBlockState());
        // On the scaffolding's side, opposite the brick heap.
        BlockPos bed = c.relative(back, 2).relative(side, -2);
        return new BlockPos[] {c, bed};
    }

    /** The Scout's lookout: a cartography table flanked by a barrel and a lectern, and a post with a
     *  lantern on top and another hanging beside it. */
    private static BlockPos[] lookout(ServerLevel level, FactionStyle style,
                                   BlockPos c, Direction door) {
        Direction back = door.getOpposite();
        Direction side = door.getClockWise();
        put(level, c.relative(back, 3), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        put(level, c.relative(back, 3).relative(side, 1), Blocks.BARREL.defaultBlockState());
        put(level, c.relative(back, 3).relative(side, -1),
                Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, door));
        BlockPos tower = c.relative(side, 2);
        for (int dy = 0; dy <= 3; dy++) put(level, tower.above(dy), style.post().defaultBlockState());
        put(level, tower.above(4), Blocks.LANTERN.defaultBlockState());
        put(level, tower.relative(side, -1).above(3), Blocks.LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, true));
        BlockPos bed = c.relative(back, 2).relative(side, -2);
        return new BlockPos[] {c, bed};
    }

    /** The Bard's stage: a raised brick platform at the back with a step up, a note block and a jukebox,
     *  and facing it a row of stair benches split by an aisle. */
    private static BlockPos[] stage(ServerLevel level, ColonySavedData.Colony colony,
                                 FactionStyle style, BlockPos c, Direction door) {
        Direction back = door.getOpposite();
        Direction side = door.getClockWise();
        BlockPos front = c.relative(back, 2);
        for (int x = -2; x <= 2; x++) {
            for (int z = 0; z <= 1; z++) {
                put(level, front.relative(side, x).relative(back, z), style.brick().defaultBlockState());
            }
        }
        Block chair = colony.faction == Faction.MYCILIAN ? Blocks.MUD_BRICK_STAIRS : Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS;
        // The step's high side is toward the back, so it climbs onto the platform.
        put(level, front.relative(door),
                chair.defaultBlockState().setValue(StairBlock.FACING, back)
                        .setValue(StairBlock.HALF, Half.BOTTOM));
        put(level, front.relative(side, -2).above(), Blocks.NOTE_BLOCK.defaultBlockState());
        put(level, front.relative(side, 2).above(), Blocks.JUKEBOX.defaultBlockState());
        // With FACING set to the door, each bench's high side is toward the door and its seat
        // opens toward the stage.
        BlockPos benches = c.relative(door, 2);
        for (int x = -2; x <= 2; x++) {
            if (x == 0) continue; // the aisle
            put(level, benches.relative(side, x), chair.defaultBlockState()
                    .setValue(StairBlock.FACING, door).setValue(StairBlock.HALF, Half.BOTTOM));
        }
        BlockPos bed = c.relative(side, 3).relative(back, 2);
        // Work is on the platform's front centre. The bed mark is just past the platform's
        // clockwise end.
        return new BlockPos[] {front.above(), bed};
    }

    /** The Archivist's hall: walled and windowed under a three-tier roof, bookshelves along the back and
     *  side walls, two lecterns (one with a writable book), a table row with chairs, a carpet runner, two
     *  hanging lanterns, and lit posts at the entrance. */
    private static BlockPos[] hall(ServerLevel level, ColonySavedData.Colony colony,
                                FactionStyle style, BlockPos c, Direction door) {
        boolean myc = colony.faction == Faction.MYCILIAN;
        int halfX = 6, halfZ = 5;
        Block wall = style.wall(FactionStyle.Part.ELDER);
        Block corner = style.corner(FactionStyle.Part.ELDER);
        Block window = style.window(FactionStyle.Part.ELDER);
        FactionStyle.Roof roof = style.civicRoof();

        // The hall is always 13 along x and 11 along z, whichever way the door lies; depth and
        // width below follow from that.
        for (int x = -halfX; x <= halfX; x++) {
            for (int z = -halfZ; z <= halfZ; z++) {
                boolean xEdge = Math.abs(x) == halfX, zEdge = Math.abs(z) == halfZ;
                boolean edge = xEdge || zEdge;
                boolean corners = xEdge && zEdge;
                put(level, c.offset(x, -1, z), style.brick().defaultBlockState());
                for (int dy = 0; dy <= 4; dy++) {
                    // A three-wide, three-high doorway centred on the door side.
                    boolean doorway = isDoorway(door, x, z, halfX, halfZ) && dy <= 2;
                    BlockState state;
                    // Doorway air wins at dy 2, so the door's middle column keeps only its dy 3
                    // window. Java's % keeps the sign, so -3 % 3 is 0. Columns at -3, 0 and 3, and
                    // at ±6 on the z walls where the corners take over, get windows at dy 2 and 3
                    // and corner blocks below and above.
                    if (!edge || doorway) {
                        state = Blocks.AIR.defaultBlockState();
                    } else if (!corners && (dy == 2 || dy == 3)
                            && (xEdge ? z % 3 == 0 : x % 3 == 0)) {
                        // Windows every third column, two blocks tall, starting two up.
                        state = window.defaultBlockState();
                    } else {
                        state = (corners || (xEdge ? z % 3 == 0 : x % 3 == 0) ? corner : wall).defaultBlockState();
                    }
                    put(level, c.offset(x, dy, z), state);
                }
            }
        }
        // Three roof tiers, each narrower and higher than the last.
        roofTier(level, c, 5, halfX + 1, halfZ + 1, roof);
        roofTier(level, c, 6, halfX, halfZ - 1, roof);
        roofTier(level, c, 7, halfX - 2, halfZ - 3, roof);
        // Runs after every wall cell is in place, so each pane's connections are worked out
        // against its final neighbours.
        if (window instanceof IronBarsBlock || window == Blocks.GLASS_PANE) {
            connectPanes(level, c, halfX, halfZ);
        }

        Direction back = door.getOpposite();
        Direction side = door.getClockWise();
        // With an east or west door, depth is 6 and width 5; with a north or south door, depth is
        // 5 and width 6.
        int depth = (door.getAxis() == Direction.Axis.X) ? halfX : halfZ;
        int width = (door.getAxis() == Direction.Axis.X) ? halfZ : halfX;

        // Back wall: bookshelves two high.
        for (int s = -(width - 1); s <= width - 1; s++) {
            for (int dy = 0; dy <= 1; dy++) {
                put(level, c.relative(back, depth - 1).relative(side, s).above(dy), Blocks.BOOKSHELF.defaultBlockState());
            }
        }

        // Side walls: one row of bookshelves.
        for (int d = 1; d <= depth - 2; d++) {
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                // Positions that are multiples of 3 line up with the window columns, so shelves
                // skip them.
                if (d % 3 == 0) continue; // the window columns
                put(level, c.relative(back, d).relative(side, sgn * (width - 1)), Blocks.BOOKSHELF.defaultBlockState());
            }
        }

        // Two lecterns facing the door; the first gets a writable book.
        BlockPos pair = c.relative(back, depth - 3);
        BlockState lectern = Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, door);
        put(level, pair.relative(side, -2), lectern);
        put(level, pair.relative(side, 2), lectern);
        // Only the first lectern gets the book; no entity is passed.
        LecternBlock.tryPlaceBook(null, level, pair.relative(side, -2),
                level.getBlockState(pair.relative(side, -2)), new ItemStack(Items.WRITABLE_BOOK));
        // These are null when the id is not registered. A missing table becomes a top slab, and
        // missing chairs are left out.
        Block chair = block(myc ? "chaise_mycilienne" : "chaise_igneenne", null);
        Block table = block(myc ? "table_mycilienne" : "table_igneenne", null);
        // A row of three tables down the middle with a chair on each side; slabs stand in for missing tables.
        for (int d = -1; d <= 1; d++) {
            BlockPos row = c.relative(back, d);
            put(level, row, table != null ? facing(table.defaultBlockState(), side)
                    : (myc ? Blocks.MUD_BRICK_SLAB : Blocks.POLISHED_BLACKSTONE_BRICK_SLAB)
                    .defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            if (chair != null) {
                put(level, row.relative(side, 1), facing(chair.defaultBlockState(), side.getOpposite()));
                put(level, row.relative(side, -1), facing(chair.defaultBlockState(), side));
            }
        }
        BlockState carpet = (myc ? Blocks.CYAN_CARPET : Blocks.ORANGE_CARPET).defaultBlockState();
        // The runner stops at depth - 1, one short of the doorway, and only lays carpet on air.
        for (int d = 2; d <= depth - 1; d++) {
            BlockPos cell = c.relative(door, d);
            if (level.getBlockState(cell).isAir()) put(level, cell, carpet);
        }

        // Two lanterns hung from chains.
        for (int side3 : new int[] {-2, 2}) {
            // The chain at 4 hangs from the roof tier at 5, and the lantern below it at 3; one
            // pair is two toward the back, the other two toward the door.
            put(level, c.relative(back, side3).above(4), Blocks.CHAIN.defaultBlockState());
            put(level, c.relative(back, side3).above(3),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        // Two lit posts framing the entrance.
        Block torch = block(myc ? "lumiere_en_pot" : "torche_de_braise", Blocks.LANTERN);
        // Just outside the door wall. With an east door the posts are at x 7, still inside the
        // chamber's cleared half-size of 8.
        BlockPos gate = c.relative(door, depth + 1);
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            BlockPos post = gate.relative(side, sgn * 2);
            if (level.getBlockState(post).isAir()) {
                put(level, post, style.post().defaultBlockState());
                if (level.getBlockState(post.above()).isAir()) put(level, post.above(), torch.defaultBlockState());
            }
        }

        // Works in front of the lectern with the book; sleeps in a back corner.
        BlockPos work = pair.relative(side, -2).relative(door);
        // Just inside both the back-wall and side-wall shelf rows.
        BlockPos bed = c.relative(back, depth - 2).relative(side, width - 2);
        return new BlockPos[] {work, bed};
    }

    private static boolean isDoorway(Direction door, int x, int z, int halfX, int halfZ) {
        return switch (door) {
            case EAST -> x == halfX && Math.abs(z) <= 1;
            case WEST -> x == -halfX && Math.abs(z) <= 1;
            case SOUTH -> z == halfZ && Math.abs(x) <= 1;
            // Covers NORTH and any other value.
            default -> z == -halfZ && Math.abs(x) <= 1;
        };
    }

    /** One ring of the hall's roof at height {@code y}: full blocks inside, stairs facing inward along the
     *  edges, slabs at the corners. */
    private static void roofTier(ServerLevel level, BlockPos c, int y, int halfX, int halfZ,
                                 FactionStyle.Roof roof) {
        for (int x = -halfX; x <= halfX; x++) {
            for (int z = -halfZ; z <= halfZ; z++) {
                boolean xEdge = Math.abs(x) == halfX, zEdge = Math.abs(z) == halfZ;
                BlockPos p = c.offset(x, y, z);
                if (!xEdge && !zEdge) {
                    put(level, p, roof.full().defaultBlockState());
                } else if (xEdge && zEdge) {
                    put(level, p, ColonyBuilder.slab(roof.slab()));
                } else {
                    Direction eave = xEdge ? (x > 0 ? Direction.EAST : Direction.WEST)
                            : (z > 0 ? Direction.SOUTH : Direction.NORTH);
                    put(level, p, ColonyBuilder.stair(roof.stair(), eave.getOpposite()));
                }
            }
        }
    }

    private static void connectPanes(ServerLevel level, BlockPos c, int halfX, int halfZ) {
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-halfX, 0, -halfZ), c.offset(halfX, 4, halfZ))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof IronBarsBlock) {
                BlockState bound = s.getBlock().getStateForPlacement(new DirectionalPlaceContext(level,
                        p.immutable(), Direction.DOWN, ItemStack.EMPTY, Direction.UP));
                if (bound != null) put(level, p.immutable(), bound);
            }
        }
    }

    // HELPERS -----------------------------------------------------------------------

    /** One block past the enclosure on the door side, two blocks clockwise of the centre line. */
    private static BlockPos outside(BlockPos c, Direction door, int halfX, int halfZ) {
        int depth = door.getAxis() == Direction.Axis.X ? halfX : halfZ;
        return c.relative(door, depth + 1).relative(door.getClockWise(), 2);
    }

    /**
     * Spawns a persistent animal of the colony's herd at {@code at}, tagged with {@link #BREED_TAG}.
     */
    private static void animal(ServerLevel level, EntityType<? extends Mob> type, BlockPos at) {
        // The herd is one animal short, with no error, when the type cannot be created.
        Mob mob = type.create(level);
        if (mob == null) return;
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        // Persistence keeps the herd from despawning, and the tag is what isHerd() checks.
        mob.setPersistenceRequired();
        mob.addTag(BREED_TAG);
        level.addFreshEntity(mob);
    }

    /** Re-places every fence and wall in the area so they connect to their neighbours. */
    private static void connect(ServerLevel level, BlockPos c, int halfX, int halfZ) {
        // Each fence or wall at floor level over the 7 by 5 pen is replaced by the state its
        // placement logic gives against its current neighbours.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-halfX, 0, -halfZ), c.offset(halfX, 0, halfZ))) {
            BlockState s = level.getBlockState(p);
            if (!(s.getBlock() instanceof FenceBlock) && !(s.getBlock() instanceof WallBlock)) continue;
            BlockState bound = s.getBlock().getStateForPlacement(new DirectionalPlaceContext(level,
                    p.immutable(), Direction.DOWN, ItemStack.EMPTY, Direction.UP));
            if (bound != null) put(level, p.immutable(), bound);
        }
    }

    private static BlockState facing(BlockState state, Direction dir) {
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.setValue(BlockStateProperties.HORIZONTAL_FACING, dir) : state;
    }

    static Block block(String id, Block fallback) {
        // Looks the id up under the sydaza namespace. When it is not registered the fallback
        // is returned, which may be null.
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("sydaza", id);
        return BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key) : fallback;
    }

    /** The tag {@link #animal} gives the pen's herd. */
    public static final String BREED_TAG = "sydaza_colony_herd";

    public static boolean isHerd(Entity entity) {
        return entity.getTags().contains(BREED_TAG);
    }

    /** Set by {@link #build} while an annex is going up: the blocks already built around its pocket. */
    private static Set<BlockPos> guarded = Set.of();
}

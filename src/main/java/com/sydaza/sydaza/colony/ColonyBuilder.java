package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.colony.dev.ArcherTowers;
import com.sydaza.sydaza.colony.dev.CapitalBuilder;
import com.sydaza.sydaza.colony.social.SocialHooks;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.farming.GlowCapBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;

/**
 * Builds and populates the colony at founding (and extends it as the settlement
 * grows). No structures are pasted as files — everything is placed by code, in
 * the owning faction's {@link FactionStyle}. A build is skipped unless the
 * chunks around the centre are loaded.
 */
public final class ColonyBuilder {
    private ColonyBuilder() {}

    // ---- the colony disc ---------------------------------------------------
    // A domed cylinder carved into the natural caves.
    private static final int RADIUS = 21;
    private static final int HEIGHT = 11;   // dome height above the floor at the centre
    /**
     * REACH is 24, three blocks past RADIUS, so the chunk check and sanitize also cover the hut,
     * garden and shaft footprints near the rim.
     */
    private static final int REACH = 24;    // sanitise / chunk-check square extent

    // ---- residential slots around the square --------------------------------
    private static final int[][] SLOTS = {{12, 12}, {17, 0}, {12, -12},
            {0, -17}, {-12, -12}, {-12, 12}};

    /** How many of each role a colony keeps at a given level. */
    public static int target(ColonistRole role, int level) {
        // Without a default, every ColonistRole must appear in this switch, or the code will not
        // compile. At level 5, for example, a colony keeps 6 guards, 3 farmers and 2 mages.
        return switch (role) {
            case ELDER -> 1;
            // This grows without bound as the level rises.
            case GUARD -> level + 1;
            case FARMER -> level >= 5 ? 3 : level >= 2 ? 2 : 1;
            case MERCHANT, COOK -> level >= 2 ? 1 : 0;
            case SMITH, MINER -> level >= 3 ? 1 : 0;
            case MAGE -> level >= 5 ? 2 : level >= 4 ? 1 : 0;
            case APOTHECARY -> level >= 4 ? 1 : 0;
            case BREEDER, FISHER -> level >= 2 ? 1 : 0;
            case BUILDER, SCOUT -> level >= 3 ? 1 : 0;
            case BARD -> level >= 4 ? 1 : 0;
            case ARCHIVIST -> level >= 5 ? 1 : 0;
        };
    }

    /** All loaded around the square, so the build skips rather than forces. */
    public static boolean canBuild(ServerLevel level, BlockPos center, int reach) {
        return level.hasChunksAt(center.offset(-reach, 0, -reach),
                center.offset(reach, 0, reach));
    }

    public static boolean canBuild(ServerLevel level, BlockPos center) {
        return canBuild(level, center, REACH);
    }

    /**
     * Build the structures for {@code stage} if the chunks around the centre
     * are loaded; returns false if they are not. Every build also tops the
     * residents up toward {@link #target(ColonistRole, int)}.
     */
    public static boolean buildStage(ServerLevel level, ColonySavedData data,
                                     ColonySavedData.Colony colony, int stage) {
        // This returns true so a founded dev capital is treated as built, not retried.
        if (colony.dev.founded) return true; // the dev capital owns its build
        // Returning false leaves the stage unbuilt so the caller can try again once the chunks
        // load.
        if (!canBuild(level, colony.center)) return false;
        BlockPos o = colony.center;
        RandomSource r = level.random;
        FactionStyle style = FactionStyle.of(colony.faction);

        // Stages 1 and 3 place no structures here; they only get annexes and residents. Each
        // branch matches one stage exactly, so calling stage 2 twice carves the market and plots
        // twice.
        if (stage == 2) {
            expand(level, colony, style, r);
            market(level, colony, style, o.offset(0, 0, 17));
            plot(level, style, o.offset(-16, 0, -5), r);
            plot(level, style, o.offset(-16, 0, 5), r);
        } else if (stage == 4) {
            lanternRing(level, style, o);
        } else if (stage == 5) {
            CapitalBuilder.capital(level, colony, style);
        }

        CapitalBuilder.buildAnnexes(level, colony, style, stage);

        // Residents come after all structures so that huts and their beds exist before anyone
        // spawns.
        for (ColonistRole role : ColonistRole.values()) {
            ensureResidents(level, colony, style, role, stage, r);
        }
        // remove lights left hanging in the open after the carving
        sanitize(level, colony.center);
        data.setDirty();
        return true;
    }

    /**
     * Re-run the stage-2 carve for a colony built to stage 2 or later (and not
     * founded as a dev capital), then clear stranded lights.
     */
    public static void repair(ServerLevel level, ColonySavedData.Colony colony) {
        // Only colonies that already reached stage 2 are re-carved. An unbuilt colony is left for
        // buildStage.
        if (colony.built >= 2 && !colony.dev.founded && canBuild(level, colony.center)) {
            expand(level, colony, FactionStyle.of(colony.faction), level.random);
            sanitize(level, colony.center);
        }
    }

    /** The hut type for a role that gets its own home, or null. */
    private static FactionStyle.Part houseFor(ColonistRole role) {
        return switch (role) {
            case MERCHANT -> FactionStyle.Part.MERCHANT;
            case COOK -> FactionStyle.Part.COOK;
            case SMITH -> FactionStyle.Part.SMITH;
            case MINER -> FactionStyle.Part.MINER;
            case APOTHECARY -> FactionStyle.Part.APOTHECARY;
            default -> null;
        };
    }

    /** Living residents of a role near the colony centre: tame, of the
     *  colony's faction, and not raid reinforcements, tower archers or
     *  non-residents. Pending arrivals count too
     *  (see {@link ColonySavedData.Pending}). */
    public static int count(ServerLevel level, ColonySavedData.Colony colony,
                            ColonistRole role) {
        int n = 0;
        // A one-block box inflated by 40, 20, 40 covers 81 x 41 x 81 blocks around the centre.
        // Residents who wander farther stop counting, and replacements are spawned.
        var box = new AABB(colony.center).inflate(40, 20, 40);
        for (MycilianEntity e : level.getEntitiesOfClass(MycilianEntity.class, box)) {
            if (e.isAlive() && !e.isWild() && e.getFaction() == colony.faction
                    && e.getRole() == role
                    && !ColonyRaid.isReinforcement(e)
                    && !ArcherTowers.isTowerArcher(e)
                    && !SocialHooks.notResident(e))
                n++;
        }
        for (ColonySavedData.Pending p : colony.pending) {
            if (p.role == role) n++;
        }
        return n;
    }

    /** Top a role up to its target: carve its home if due, then spawn the
     *  shortfall. Roles without a home spawn at an open spot. */
    public static void ensureResidents(ServerLevel level, ColonySavedData.Colony colony,
                                       FactionStyle style, ColonistRole role, int stage,
                                       RandomSource r) {
        int need = target(role, stage);
        // A surplus is never removed; only a shortfall is spawned. Pending arrivals count toward
        // the total, so a role is not filled twice while they are on their way.
        int missing = need - count(level, colony, role);
        if (missing <= 0) return;

        FactionStyle.Part house = houseFor(role);
        // Huts are only carved while free slots remain. Each slot is used once, in array order, so
        // a hut's position depends on which housed role first fell short. With six slots and five
        // housed roles, one slot is always spare. After that, residents stand at openSpot with no
        // bed.
        if (house != null && !colony.beds.containsKey(role) && colony.slotsUsed < SLOTS.length) {
            // The slot index advances before the hut is built, so a slot is spent even if its role
            // later loses its hut.
            int[] slot = SLOTS[colony.slotsUsed++];
            BlockPos c = colony.center.offset(slot[0], 0, slot[1]);
            BlockPos bed = hut(level, colony, style, c, house);
            colony.beds.put(role, bed);
            // the miner gets a shaft beside the hut, the apothecary a garden
            if (role == ColonistRole.MINER) {
                // The shaft and the garden go to the clockwise side of the door, 6 and 7 blocks
                // from the hut centre. Their own footprints then start beyond the hut's cleared
                // 7x7 box.
                mineShaft(level, tangent(colony, c, 6), r);
            } else if (role == ColonistRole.APOTHECARY) {
                garden(level, style, tangent(colony, c, 7), r);
            }
        }

        for (int i = 0; i < missing; i++) {
            BlockPos bed = colony.beds.get(role);
            // A resident with a bed spawns on it. Otherwise each resident rolls its own open spot.
            spawnResident(level, colony, role, bed != null ? bed : openSpot(level, colony, r), bed);
        }
    }

    /** A free standing spot a few blocks from the centre: air at feet and
     *  head, solid ground below. Falls back to the centre. */
    public static BlockPos openSpot(ServerLevel level, ColonySavedData.Colony colony,
                                    RandomSource r) {
        // The code makes twelve random tries on a ring 3 to 6 blocks out. A spot needs two air
        // blocks and an occluding block below, or the centre is used.
        for (int i = 0; i < 12; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double rr = 3 + r.nextDouble() * 3;
            BlockPos p = colony.center.offset((int) Math.round(Math.cos(a) * rr), 0,
                    (int) Math.round(Math.sin(a) * rr));
            if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()
                    && level.getBlockState(p.below()).canOcclude()) return p;
        }
        return colony.center;
    }

    // ---- residential plots -------------------------------------------------

    /** A spot {@code dist} blocks to the side of a hut, clockwise from its door. */
    private static BlockPos tangent(ColonySavedData.Colony colony, BlockPos hut, int dist) {
        return hut.relative(doorSide(colony.center, hut).getClockWise(), dist);
    }

    public static void spawnResident(ServerLevel level, ColonySavedData.Colony colony,
                                     ColonistRole role, BlockPos at, BlockPos bed) {
        // If creation fails, nothing spawns. The shortfall remains and is retried on the next
        // build.
        var entity = ModEntities.colonist(colony.faction, role).create(level);
        if (entity == null) return;
        entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0f);
        entity.setHome(colony.center);
        // only the smith is given the forge mark
        entity.setMarks(bed, colony.silo, role == ColonistRole.SMITH ? colony.forge : null);
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
        // This keeps colonists from despawning like ordinary mobs once players leave.
        entity.setPersistenceRequired();
        level.addFreshEntity(entity);
    }

    // ---- natural-block detection ------------------------------------------

    /** Cavern content a colony clears: stone/dirt families, ores, cave foliage. */
    public static boolean natural(BlockState state) {
        return state.is(BlockTags.OVERWORLD_CARVER_REPLACEABLES)
                || state.is(Tags.Blocks.ORES)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.CLAY) || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.SMOOTH_BASALT) || state.is(Blocks.BLACKSTONE)
                || isCeilingDecor(state);
    }

    /** Lights that only make sense hanging from solid rock. */
    private static boolean isCeilingDecor(BlockState state) {
        return state.is(Blocks.SHROOMLIGHT) || state.is(Blocks.GLOWSTONE)
                || state.is(Blocks.CHAIN) || state.is(ModBlocks.LUMINOUS_ROOTS.get())
                || (state.is(Blocks.LANTERN) && state.getValue(LanternBlock.HANGING));
    }

    /** Remove ceiling decorations with nothing to hang from, and shroomlight
     *  or glowstone touching no solid block. */
    private static void sanitize(ServerLevel level, BlockPos center) {
        // The scan runs top-down on purpose. Once the top link of an unanchored chain is cleared,
        // the link below it sees air above and is cleared in the same pass. A bottom-up scan would
        // need one pass per link.
        for (int dy = HEIGHT + 3; dy >= -3; dy--) {
            for (int dx = -REACH; dx <= REACH; dx++) {
                for (int dz = -REACH; dz <= REACH; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(p);
                    // Shroomlight and glowstone also match isCeilingDecor, but this branch catches
                    // them first. They stay if any of the six neighbours occludes, not just the
                    // one above.
                    if (state.is(Blocks.SHROOMLIGHT) || state.is(Blocks.GLOWSTONE)) {
                        boolean attached = false;
                        for (Direction d : Direction.values()) {
                            if (level.getBlockState(p.relative(d)).canOcclude()) {
                                attached = true;
                                break;
                            }
                        }
                        if (!attached) set(level, p, Blocks.AIR.defaultBlockState());
                    } else if (isCeilingDecor(state)
                            && !level.getBlockState(p.above()).canOcclude()
                            && !isCeilingDecor(level.getBlockState(p.above()))) {
                        set(level, p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    // ---- the disc ----------------------------------------------------------

    /**
     * Widen the carved disc from the old radius to {@link #RADIUS}: natural
     * blocks under the dome are cleared; outside the old disc the floor and a
     * deepslate base are laid and fluids around the disc are sealed with stone.
     */
    private static void expand(ServerLevel level, ColonySavedData.Colony colony,
                               FactionStyle style, RandomSource r) {
        BlockPos o = colony.center;
        // Any variant other than "hamlet" is assumed to have been carved with radius 14.
        int old = colony.variant.equals("hamlet") ? 11 : 14; // radius of the original disc
        BlockPos shaft = minerShaft(colony);
        // The loop runs one block past RADIUS. That outer ring is never inDisc, so every layer of
        // it falls to the fluid-sealing branch and walls the disc off from neighbouring water or
        // lava.
        for (int dx = -(RADIUS + 1); dx <= RADIUS + 1; dx++) {
            for (int dz = -(RADIUS + 1); dz <= RADIUS + 1; dz++) {
                double r2 = (double) dx * dx + (double) dz * dz;
                // The old disc is taken one block wider than its radius. For a hamlet that is r2
                // <= 144, so the ring just outside the old edge is treated as already floored.
                boolean inOld = r2 <= (double) (old + 1) * (old + 1);
                boolean inDisc = r2 <= (double) RADIUS * RADIUS;
                int maxDy = inDisc
                        ? (int) Math.floor(HEIGHT * Math.sqrt(1 - r2 / ((double) RADIUS * RADIUS)))
                        : -1;
                if (inOld) {
                    // inside the old disc only the rock under the dome is cleared
                    for (int dy = 0; dy <= maxDy; dy++) {
                        BlockPos p = o.offset(dx, dy, dz);
                        BlockState inner = level.getBlockState(p);
                        if (natural(inner) && !isCeilingDecor(inner)) set(level, p, Blocks.AIR.defaultBlockState());
                    }
                    continue;
                }
                boolean inShaft = shaft != null && Math.abs(o.getX() + dx - shaft.getX()) <= 1
                        && Math.abs(o.getZ() + dz - shaft.getZ()) <= 1;
                // Inside the disc, layers above maxDy and the dy -3 layer also reach the last
                // branch. This seals fluids above the dome and below the base, not only at the
                // rim.
                for (int dy = -3; dy <= HEIGHT + 1; dy++) {
                    BlockPos p = o.offset(dx, dy, dz);
                    BlockState st = level.getBlockState(p);
                    if (dy >= 0 && dy <= maxDy) {
                        if (natural(st) && !isCeilingDecor(st)) set(level, p, Blocks.AIR.defaultBlockState());
                    } else if (dy == -1 && inDisc) {
                        if (!inShaft && (natural(st) || st.isAir()))
                            set(level, p, style.floor(r));
                    } else if (dy == -2 && inDisc) {
                        // a solid base under the floor
                        if (!inShaft && !st.canOcclude()) set(level, p, Blocks.DEEPSLATE.defaultBlockState());
                    } else {
                        // fluids around the disc are sealed off with stone
                        if (!st.getFluidState().isEmpty())
                            set(level, p, Blocks.STONE.defaultBlockState());
                    }
                }
                // Only columns outside the old disc reach this point, because of the continue
                // above. Columns with maxDy below 2, near the rim, get no lights.
                if (inDisc && maxDy >= 2) decorate(level, style, o, dx, dz, maxDy, r);
            }
        }
    }

    /** The centre of the miner's shaft, found from the miner's bed, or null. */
    private static BlockPos minerShaft(ColonySavedData.Colony colony) {
        BlockPos bed = colony.beds.get(ColonistRole.MINER);
        if (bed == null) return null;
        for (int[] slot : SLOTS) {
            BlockPos c = colony.center.offset(slot[0], 0, slot[1]);
            Direction facing = doorSide(colony.center, c);
            if (c.relative(facing, 1).relative(facing.getClockWise(), 1).equals(bed))
                return tangent(colony, c, 6);
        }
        return null;
    }

    /** Sparse lights for a column of the new disc: roots and glow caps for
     *  glow-cap styles, otherwise shroomlight or a hanging lantern. */
    private static void decorate(ServerLevel level, FactionStyle style, BlockPos o,
                                 int dx, int dz, int maxDy, RandomSource r) {
        if (style.usesGlowCaps()) {
            // luminous roots hanging from the dome
            if (r.nextFloat() < 0.5F && level.getBlockState(o.offset(dx, maxDy + 1, dz)).canOcclude()) {
                BlockPos root = o.offset(dx, maxDy, dz);
                int len = 1 + r.nextInt(3);
                for (int i = 0; i < len; i++) {
                    if (level.getBlockState(root.below(i)).isAir())
                        set(level, root.below(i), ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
                }
            }
            // an occasional light on the floor
            if (r.nextInt(35) == 0 && level.getBlockState(o.offset(dx, 0, dz)).isAir())
                light(level, style, o.offset(dx, 0, dz), r);
        } else {
            BlockPos top = o.offset(dx, maxDy + 1, dz); // the ceiling above the column
            // A shroomlight replaces the ceiling block itself, about one column in 24. The chain
            // and lantern are only tried when that roll fails, and they need two air blocks under
            // a solid ceiling.
            if (r.nextInt(24) == 0 && natural(level.getBlockState(top)))
                set(level, top, Blocks.SHROOMLIGHT.defaultBlockState());
            else if (r.nextInt(45) == 0 && level.getBlockState(top).canOcclude()
                    && level.getBlockState(top.below()).isAir()
                    && level.getBlockState(top.below(2)).isAir()) {
                set(level, top.below(), Blocks.CHAIN.defaultBlockState());
                set(level, top.below(2), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            }
        }
    }

    /**
     * Clear a flat box for a structure: natural cave blocks to air up to
     * {@code clearance} above the floor (y is the floor level), floor laid at
     * y-1. Only natural blocks and air are replaced.
     */
    public static void clearBox(ServerLevel level, FactionStyle style, BlockPos c, int half, int clearance) {
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                for (int dy = 0; dy <= clearance; dy++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    if (natural(level.getBlockState(p))) set(level, p, Blocks.AIR.defaultBlockState());
                }
                BlockPos foot = c.offset(dx, -1, dz);
                // Existing non-natural ground is kept. Only natural blocks and air become floor.
                if (natural(level.getBlockState(foot)) || level.getBlockState(foot).isAir())
                    set(level, foot, style.floor(level.random));
            }
        }
    }

    /** An L-shaped path from a door back to the colony centre, axis by axis. */
    public static void pathTo(ServerLevel level, FactionStyle style, BlockPos from, BlockPos center) {
        int x = from.getX(), z = from.getZ();
        while (x != center.getX()) {
            // The path walks X first, then Z, at one block below the centre's height; the door's
            // own Y is ignored. The start cell itself is never paved, and nothing is paved if the
            // start already is the centre.
            x += Integer.signum(center.getX() - x);
            pathCell(level, style, new BlockPos(x, center.getY() - 1, z));
        }
        while (z != center.getZ()) {
            z += Integer.signum(center.getZ() - z);
            pathCell(level, style, new BlockPos(x, center.getY() - 1, z));
        }
    }

    /** One cell of the path: the style's path replaces floor or natural
     *  blocks only. */
    private static void pathCell(ServerLevel level, FactionStyle style, BlockPos foot) {
        BlockState state = level.getBlockState(foot);
        // Anything that is neither floor nor natural is left in place, so the path stops short of
        // brick floors and other placed blocks without changing course.
        if (style.isFloor(state) || natural(state)) set(level, foot, style.path().defaultBlockState());
    }

    // ========================================================================
    //  The ring (stage 2): settlement + market + two residential plots
    // ========================================================================

    /** The axis direction from {@code c} toward the centre, along the larger offset. */
    public static Direction doorSide(BlockPos center, BlockPos c) {
        // Ties go to the Z axis. The slot at (12, 12) has equal offsets, so its door faces NORTH,
        // toward the centre.
        return Math.abs(center.getX() - c.getX()) > Math.abs(center.getZ() - c.getZ())
                ? (center.getX() > c.getX() ? Direction.EAST : Direction.WEST)
                : (center.getZ() > c.getZ() ? Direction.SOUTH : Direction.NORTH);
    }

    /**
     * A hut in the part's style: 5x5 walls with windows, a three-tier roof,
     * lanterns and storage by the door, and the trade's workstations along
     * the back wall. The door faces the centre. Returns the resident's bed spot.
     */
    private static BlockPos hut(ServerLevel level, ColonySavedData.Colony colony,
                                FactionStyle style, BlockPos c, FactionStyle.Part part) {
        Direction facing = doorSide(colony.center, c);
        Direction side = facing.getClockWise();
        // a tall clear column, or dome rock pokes through the roof
        clearBox(level, style, c, 3, 7);

        Block wall = style.wall(part);
        Block corner = style.corner(part);
        Block windowBlock = style.window(part);
        FactionStyle.Roof roof = style.roof(part);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean shell = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                boolean tip = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                // The door cell is the middle of the wall facing the centre. It is air at dy 0 and
                // 1, and the wall block at dy 2 forms the lintel.
                boolean door = dx == facing.getStepX() * 2 && dz == facing.getStepZ() * 2;
                // Windows sit at the middle of the other three walls. The door wall's middle cell
                // is excluded because it is the door.
                boolean window = shell && !tip && !door && (dx == 0 || dz == 0);
                // brick floor
                set(level, c.offset(dx, -1, dz), style.brick().defaultBlockState());
                for (int dy = 0; dy <= 2; dy++) {
                    BlockState state;
                    if (!shell || (door && dy < 2)) {
                        state = Blocks.AIR.defaultBlockState();
                    } else if (window && dy == 1) {
                        state = windowBlock.defaultBlockState();
                    } else {
                        state = (tip ? corner : wall).defaultBlockState();
                    }
                    set(level, c.offset(dx, dy, dz), state);
                }
            }
        }
        // The tiers step in from 7x7 at y 3 to 5x5 at y 4 and 3x3 at y 5. The first tier overhangs
        // the 5x5 walls by one block on every side.
        roofTier(level, c, 3, 3, roof);
        roofTier(level, c, 4, 2, roof);
        roofTier(level, c, 5, 1, roof);

        light(level, style, c.offset(0, 6, 0), level.random);

        // lanterns flank the door outside, with a barrel and a fuel/hay block beside it
        for (int s = -1; s <= 1; s += 2) {
            set(level, c.relative(facing, 3).relative(side, s).above(2),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        set(level, c.relative(facing, 3).relative(side, 2), Blocks.BARREL.defaultBlockState());
        set(level, c.relative(facing, 3).relative(side, -2),
                (style.usesGlowCaps() ? Blocks.HAY_BLOCK : Blocks.COAL_BLOCK).defaultBlockState());
        light(level, style, c.relative(facing, 1).relative(side, -1), level.random);

        // each household's work fits the back wall, facing the door
        Direction back = facing.getOpposite();
        BlockPos l = c.relative(back, 1).relative(side, -1);
        BlockPos m = c.relative(back, 1);
        BlockPos r = c.relative(back, 1).relative(side, 1);
        switch (part) {
            case MERCHANT -> {
                set(level, l, Blocks.BARREL.defaultBlockState());
                set(level, m, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, facing));
                set(level, r, Blocks.BARREL.defaultBlockState());
            }
            case SMITH -> {
                set(level, r, Blocks.BLAST_FURNACE.defaultBlockState()
                        .setValue(AbstractFurnaceBlock.LIT, true)
                        .setValue(AbstractFurnaceBlock.FACING, facing));
                set(level, m, Blocks.ANVIL.defaultBlockState());
                set(level, l, Blocks.GRINDSTONE.defaultBlockState());
                // Only a smith hut sets the forge mark. It is the anvil's position, which
                // colonists receive through setMarks.
                colony.forge = m; // the smith's forge mark
            }
            case COOK -> {
                set(level, l, Blocks.SMOKER.defaultBlockState());
                set(level, m, Blocks.CRAFTING_TABLE.defaultBlockState());
                set(level, r, Blocks.BARREL.defaultBlockState());
            }
            case MINER -> {
                set(level, l, Blocks.STONECUTTER.defaultBlockState());
                set(level, m, Blocks.RAW_IRON_BLOCK.defaultBlockState());
                set(level, r, Blocks.BARREL.defaultBlockState());
            }
            case APOTHECARY -> {
                set(level, l, Blocks.BREWING_STAND.defaultBlockState());
                set(level, m, Blocks.CAULDRON.defaultBlockState());
                set(level, r, Blocks.BOOKSHELF.defaultBlockState());
            }
            default -> {
                set(level, l, Blocks.BARREL.defaultBlockState());
                set(level, r, Blocks.GRINDSTONE.defaultBlockState());
            }
        }

        // the doorstep: a short path back to the common

        pathTo(level, style, c.relative(facing, 3), colony.center);
        // The bed is one block toward the door and one block clockwise, inside the 3x3 interior.
        // It stays clear of the workstation row along the back wall.
        return c.relative(facing, 1).relative(side, 1); // the bed corner
    }

    /** One tier of a pitched roof: full blocks inside, stairs on the edges,
     *  slabs at the corners. */
    public static void roofTier(ServerLevel level, BlockPos c, int y, int half, FactionStyle.Roof roof) {
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                boolean ring = Math.abs(dx) == half || Math.abs(dz) == half;
                BlockPos p = c.offset(dx, y, dz);
                if (!ring) {
                    set(level, p, roof.full().defaultBlockState());
                    continue;
                }
                if (Math.abs(dx) == half && Math.abs(dz) == half) {
                    set(level, p, slab(roof.slab()));
                    continue;
                }
                Direction outward = Math.abs(dx) == half
                        ? (dx > 0 ? Direction.EAST : Direction.WEST)
                        : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
                set(level, p, stair(roof.stair(), outward.getOpposite()));
            }
        }
    }

    /**
     * The market: an open 9x5 stall under the civic roof — corner posts, a
     * canopy, barrels, a lectern and a fuel/hay block, with hanging lanterns.
     */
    private static void market(ServerLevel level, ColonySavedData.Colony colony,
                               FactionStyle style, BlockPos c) {
        clearBox(level, style, c, 5, 6);
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                set(level, c.offset(dx, -1, dz), style.brick().defaultBlockState());
            }
        }
        FactionStyle.Roof roof = style.civicRoof();
        // Stepping by 4 in X and Z gives six posts: the four corners plus one at the middle of
        // each long side.
        for (int dx = -4; dx <= 4; dx += 4) {
            for (int dz = -2; dz <= 2; dz += 4) {
                for (int dy = 0; dy <= 2; dy++) {
                    set(level, c.offset(dx, dy, dz), style.post().defaultBlockState());
                }
            }
        }
        // canopy: stairs on the edges, slabs at the corners
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean cornerX = Math.abs(dx) == 4;
                boolean cornerZ = Math.abs(dz) == 2;
                BlockPos p = c.offset(dx, 3, dz);
                if (cornerX && cornerZ) set(level, p, slab(roof.slab()));
                else if (cornerZ) set(level, p, stair(roof.stair(), dz > 0 ? Direction.NORTH : Direction.SOUTH));
                else if (cornerX) set(level, p, stair(roof.stair(), dx > 0 ? Direction.WEST : Direction.EAST));
                else set(level, p, roof.full().defaultBlockState());
            }
        }
        light(level, style, c.offset(0, 4, 0), level.random);

        // a lectern and a fuel/hay block between two barrels
        BlockState pulpit = Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, Direction.SOUTH);
        set(level, c.offset(-3, 0, -1), Blocks.BARREL.defaultBlockState());
        set(level, c.offset(-1, 0, -1), pulpit);
        set(level, c.offset(1, 0, -1),
                (style.usesGlowCaps() ? Blocks.HAY_BLOCK : Blocks.COAL_BLOCK).defaultBlockState());
        set(level, c.offset(3, 0, -1), Blocks.BARREL.defaultBlockState());
        // The lanterns sit at dy 2 directly under full canopy blocks at dz 0, so sanitize finds
        // support above them and keeps them.
        for (int dx = -2; dx <= 2; dx += 2) {
            set(level, c.offset(dx, 2, 0),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        // The market sits 17 blocks south of the centre, so its path starts on the north side
        // facing the square.
        pathTo(level, style, c.offset(0, 0, -3), colony.center);
    }

    /** A crop patch with a light at each end. */
    private static void plot(ServerLevel level, FactionStyle style, BlockPos c, RandomSource r) {
        clearBox(level, style, c, 3, 3);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, c.offset(dx, -1, dz), style.soil());
                set(level, c.offset(dx, 0, dz), style.crop(r));
            }
        }
        set(level, c.offset(-3, -1, 0), style.plotLight());
        set(level, c.offset(3, -1, 0), style.plotLight());
    }

    // ---- worksite pieces (carved with the hut) -----------------------------

    /**
     * The miner's shaft: a 3x3 drop with a ladder, floored with random
     * deepslate ores, ringed at the top by a deepslate-brick rim with
     * lantern-topped corner posts.
     */
    private static void mineShaft(ServerLevel level, BlockPos c, RandomSource r) {
        final int depth = 6;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy >= -depth; dy--) {
                    BlockPos p = c.offset(dx, dy, dz);
                    // Only natural blocks and air are dug, so placed blocks inside the shaft's
                    // footprint are kept.
                    if (natural(level.getBlockState(p)) || level.getBlockState(p).isAir()) {
                        set(level, p, Blocks.AIR.defaultBlockState());
                    }
                }
                // Each floor cell rolls separately: iron, copper and gold ore at one in five each,
                // plain deepslate otherwise.
                Block floor = switch (r.nextInt(5)) {
                    case 0 -> Blocks.DEEPSLATE_IRON_ORE;
                    case 1 -> Blocks.DEEPSLATE_COPPER_ORE;
                    case 2 -> Blocks.DEEPSLATE_GOLD_ORE;
                    default -> Blocks.DEEPSLATE;
                };
                set(level, c.offset(dx, -depth - 1, dz), floor.defaultBlockState());
            }
        }
        // The ladder stands in the shaft's east column, facing west.
        for (int dy = -1; dy >= -depth; dy--) {
            set(level, c.offset(1, dy, 0),
                    Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    boolean post = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                    set(level, c.offset(dx, -1, dz), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                    set(level, c.offset(dx, 0, dz),
                            post ? Blocks.COBBLESTONE_WALL.defaultBlockState() : Blocks.AIR.defaultBlockState());
                    if (post) set(level, c.offset(dx, 1, dz), Blocks.LANTERN.defaultBlockState());
                }
            }
        }
        set(level, c.offset(0, -depth, 0), Blocks.SHROOMLIGHT.defaultBlockState()); // lights the shaft bottom
    }

    /**
     * The apothecary's garden: a round patch around a water pool on moss with
     * mushrooms and lights (glow-cap styles), or around magma on nylium with
     * fungi and roots (otherwise).
     */
    private static void garden(ServerLevel level, FactionStyle style, BlockPos c, RandomSource r) {
        clearBox(level, style, c, 4, 4);
        boolean spore = style.usesGlowCaps();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // The test keeps 37 cells of the 7x7 square, as a rough disc. (3, 1) is in at 10,
                // and (3, 2) is out at 13.
                if (dx * dx + dz * dz > 11) continue;
                boolean center = dx == 0 && dz == 0;
                // The roll happens for every cell, even in glow-cap styles where it is unused.
                // Fungus or roots placed above match the nylium beneath them.
                boolean warped = r.nextBoolean();
                set(level, c.offset(dx, -1, dz),
                        center ? (spore ? Blocks.WATER.defaultBlockState()
                                : Blocks.MAGMA_BLOCK.defaultBlockState())
                                : (spore ? Blocks.MOSS_BLOCK.defaultBlockState()
                                : (warped ? Blocks.WARPED_NYLIUM : Blocks.CRIMSON_NYLIUM).defaultBlockState()));
                if (center) continue;
                // With glow caps, rolls 0 to 3 each place something, so about half the cells are
                // planted. Otherwise rolls 0 to 1 give fungus, 2 to 3 give roots, and the rest
                // stay bare.
                int roll = r.nextInt(8);
                BlockPos p = c.offset(dx, 0, dz);
                if (spore) {
                    if (roll == 0) light(level, style, p, r);
                    else if (roll == 1) set(level, p, Blocks.RED_MUSHROOM.defaultBlockState());
                    else if (roll == 2) set(level, p, Blocks.BROWN_MUSHROOM.defaultBlockState());
                    else if (roll == 3) set(level, p, Blocks.MOSS_CARPET.defaultBlockState());
                } else if (roll <= 1) {
                    set(level, p, (warped ? Blocks.WARPED_FUNGUS : Blocks.CRIMSON_FUNGUS).defaultBlockState());
                } else if (roll <= 3) {
                    set(level, p, (warped ? Blocks.WARPED_ROOTS : Blocks.CRIMSON_ROOTS).defaultBlockState());
                }
            }
        }
    }

    // ========================================================================
    //  Stage 4: a ring of lantern posts around the square
    // ========================================================================

    private static void lanternRing(ServerLevel level, FactionStyle style, BlockPos o) {
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            // Eight posts at 45 degree steps sit 15 blocks out. The diagonal ones round to offsets
            // like (11, 11).
            BlockPos post = o.offset((int) Math.round(Math.cos(a) * (RADIUS - 6)), 0,
                    (int) Math.round(Math.sin(a) * (RADIUS - 6)));
            // A spot that is occupied or has no occluding ground is skipped, not forced.
            if (!level.getBlockState(post).isAir() || !level.getBlockState(post.below()).canOcclude()) continue;
            for (int dy = 0; dy <= 2; dy++) set(level, post.above(dy), style.post().defaultBlockState());
            set(level, post.above(3), Blocks.LANTERN.defaultBlockState());
        }
    }

    // ---- shared placement bits ---------------------------------------------

    /** The single light source for a spot in a style's voice. Glow caps get
     *  a random phase so they don't pulse in step. */
    public static void light(ServerLevel level, FactionStyle style, BlockPos pos, RandomSource r) {
        if (!style.usesGlowCaps()) {
            set(level, pos, style.staticLight());
            return;
        }
        Block cap = ModBlocks.GLOW_CAP.get();
        set(level, pos, cap.defaultBlockState().setValue(GlowCapBlock.PHASE, r.nextInt(4)));
        // Glow caps get one of four starting phases and a first tick 20 to 59 ticks later, so
        // neighbouring caps start out of step.
        level.scheduleTick(pos, cap, 20 + r.nextInt(40));
    }

    // ---- construction bits -------------------------------------------------

    public static BlockState stair(Block stair, Direction facing) {
        return stair.defaultBlockState().setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, Half.BOTTOM);
    }

    public static BlockState slab(Block slab) {
        return slab.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
    }

    /** UPDATE_CLIENTS only, without neighbour updates. */
    public static void set(ServerLevel level, BlockPos pos, BlockState state) {
        // Neighbours get no update from these placements. Blocks set early, such as hanging
        // lanterns and ladders, are not re-checked as their surroundings change during the build.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}

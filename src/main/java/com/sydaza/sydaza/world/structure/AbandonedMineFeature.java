package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.creatures.CreatureBlocks;
import com.sydaza.sydaza.decor.DecorBlocks;
import com.sydaza.sydaza.decor.DecorEntities;
import com.sydaza.sydaza.decor.OreCartEntity;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.ores.OreItems;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Mine abandonnee: a set of straight galleries cut at Y 0-2 with floors at
 * Y -1, timber supports every fourth block, rails, cobwebs and ore seams in
 * the side rock (mostly the colony's own ore). A central 7x7 chamber holds
 * the loading station; cave-ins, spider nests, loot chests and ore carts are
 * scattered along the galleries.
 */
public class AbandonedMineFeature extends Feature<NoneFeatureConfiguration> {

    public AbandonedMineFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    /**
     * Half-length of the main drives. The claim uses REACH + 1 so the sealing layer past the drive
     * ends is inside it.
     */
    private static final int REACH = 14;
    private static final ResourceKey<LootTable> LOOT =
            Build.loot("chests/mine_abandonnee");

    /** A straight drive: (x0,z0)-(x1,z1) in the floor plane, y fixed by ctx. */
    private record Gallery(int x0, int z0, int x1, int z1) {
        /**
         * A drive whose two ends coincide also counts as running along X.
         */
        boolean alongX() { return z0 == z1; }
    }

    /** Per-build state: origin, RNG, people style, and every carved cell
     *  (local x, y, z) so sealing knows which neighbours are open. */
    private static final class Ctx {
        final WorldGenLevel level;
        final RandomSource rng;
        final BlockPos o;
        final PeopleStyle style;
        /**
         * Keys are local coordinates packed with BlockPos.asLong. seal() packs neighbours the same
         * way, so both sides must stay relative to the origin.
         */
        final Set<Long> carved = new HashSet<>();
        Ctx(WorldGenLevel l, RandomSource r, BlockPos o, PeopleStyle s) {
            this.level = l; this.rng = r; this.o = o; this.style = s;
        }
        /**
         * Tests absolute Y, not local, so the same layout switches to deepslate dressing when the
         * origin sits lower.
         */
        boolean deep(BlockPos abs) { return abs.getY() < 0; }
    }

    private static long key(int x, int y, int z) { return BlockPos.asLong(x, y, z); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WorldgenSwitch.allowed(
                context, SydazaConfig.INSTANCE.genAbandonedMines)) {
            return false;
        }
        WorldGenLevel level = context.level();
        RandomSource rng = context.random();
        BlockPos o = context.origin();
        // Origins outside Y -40..20 are rejected before anything is claimed.
        if (o.getY() > 20 || o.getY() < -40) return false;
        if (!StructureGuard.tryClaim(
                level, o, REACH + 1, 5, "mine_abandonnee")) return false;

        // The coin flip fixes the style for the whole build: wood, ore mix and cart loads.
        Faction faction = rng.nextBoolean()
                ? Faction.MYCILIAN : Faction.IGNEEN;
        Ctx ctx = new Ctx(level, rng, o, PeopleStyle.of(faction));

        // The graph: two main drives crossing at the origin, a north and a
        // south branch, and two short ribs joining the branches to the main.
        List<Gallery> galleries = new ArrayList<>();
        galleries.add(new Gallery(-REACH, 0, REACH, 0));      // main: east-west
        galleries.add(new Gallery(0, -REACH, 0, REACH));      // main: north-south
        galleries.add(new Gallery(-10, -8, 6, -8));           // branch: north
        galleries.add(new Gallery(-4, 8, 12, 8));             // branch: south
        galleries.add(new Gallery(-10, -8, -10, 0));          // rib: west
        galleries.add(new Gallery(12, 0, 12, 8));             // rib: east

        // Order matters. All void must be carved, chamber included, before seal() reads the carved
        // set. Dressing and furniture come after so sealing never overwrites them.
        for (Gallery g : galleries) carve(ctx, g);
        chamber(ctx);                 // the loading yard
        seal(ctx);                    // stone-dress every face bordering the carved void
        for (Gallery g : galleries) dress(ctx, g);
        loadingStation(ctx);
        // The cave-in runs after dress() so it can bury rails. The carts come later still, so none
        // is parked on a buried rail.
        caveIn(ctx, rng.nextBoolean() ? new BlockPos(-11, 0, 0)
                                      : new BlockPos(0, 0, 11));

        // Cave spider nests: one on the north branch, sometimes one on the
        // south branch.
        nest(ctx, o.offset(-9, 0, -8), Direction.EAST);
        if (rng.nextBoolean()) nest(ctx, o.offset(11, 0, 8), Direction.WEST);

        // Loot: one chest on each branch.
        Build.chest(level, o.offset(5, 0, -9), Direction.SOUTH, LOOT, rng);
        Build.chest(level, o.offset(-3, 0, 9), Direction.NORTH, LOOT, rng);

        // Rolling stock parked on the drives (only where a rail actually runs).
        cart(ctx, o.offset(-7, 0, 0));
        cart(ctx, o.offset(0, 0, 6));
        if (rng.nextBoolean()) cart(ctx, o.offset(3, 0, 8));

        ServerLevel server = level.getLevel();
        WorldStructures.get(server).add(server, "mine_abandonnee", o);
        return true;
    }

    /** Carve one drive: clears Y 0-2 one block either side of the line and
     *  patches the floor at Y -1 with planks where it doesn't occlude. */
    private void carve(Ctx ctx, Gallery g) {
        int minX = Math.min(g.x0, g.x1), maxX = Math.max(g.x0, g.x1);
        int minZ = Math.min(g.z0, g.z1), maxZ = Math.max(g.z0, g.z1);
        // The drive widens only across its direction. The east-west main covers x -14..14 and z
        // -1..1, a lane three blocks wide.
        int wx = g.alongX() ? 0 : 1;
        int wz = g.alongX() ? 1 : 0;
        for (int x = minX - wx; x <= maxX + wx; x++) {
            for (int z = minZ - wz; z <= maxZ + wz; z++) {
                for (int y = 0; y <= 2; y++) hollow(ctx, x, y, z);
                BlockPos floor = ctx.o.offset(x, -1, z);
                // Planks go only where the floor doesn't already occlude, so solid rock floors are
                // kept.
                if (!ctx.level.getBlockState(floor).canOcclude()) {
                    Build.set(ctx.level, floor, ctx.style.planks());
                }
            }
        }
    }

    private void hollow(Ctx ctx, int x, int y, int z) {
        BlockPos abs = ctx.o.offset(x, y, z);
        Build.air(ctx.level, abs);
        ctx.carved.add(key(x, y, z));
    }

    /** The loading yard - 7x7 footprint, open to Y 3, cobbled deepslate floor
     *  with a plank border. Built BEFORE seal() so its exposures get
     *  stone-dressed too. */
    private void chamber(Ctx ctx) {
        // The yard is carved to Y 3, one higher than the galleries.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            for (int y = 0; y <= 3; y++) hollow(ctx, x, y, z);
            // Planks go on the outer ring (|x| or |z| = 3) and cobbled deepslate inside.
            BlockState floor = (Math.abs(x) == 3 || Math.abs(z) == 3)
                    ? ctx.style.planks().defaultBlockState()
                    : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            Build.set(ctx.level, ctx.o.offset(x, -1, z), floor);
        }
    }

    /** Every face of every carved cell that borders uncarved space is sealed
     *  with cobblestone, or cobbled deepslate below Y 0. */
    private void seal(Ctx ctx) {
        // All six directions are checked, so floors and ceilings are sealed as well as walls.
        for (long k : ctx.carved) {
            BlockPos rel = BlockPos.of(k);
            for (Direction dir : Direction.values()) {
                BlockPos n = rel.relative(dir);
                if (ctx.carved.contains(n.asLong())) continue;
                BlockPos abs = ctx.o.offset(n);
                // Depth is judged at the sealed neighbour itself, so a floor at Y -1 under an
                // origin at Y 0 gets deepslate.
                Build.seal(ctx.level, abs, (ctx.deep(abs)
                        ? Blocks.COBBLED_DEEPSLATE : Blocks.COBBLESTONE)
                        .defaultBlockState());
            }
        }
    }

    /** Rails, supports, lamps, cobwebs and ore seams for one gallery. */
    private void dress(Ctx ctx, Gallery g) {
        boolean alongX = g.alongX();
        int from = alongX ? Math.min(g.x0, g.x1) : Math.min(g.z0, g.z1);
        int to = alongX ? Math.max(g.x0, g.x1) : Math.max(g.z0, g.z1);
        int fixed = alongX ? g.z0 : g.x0;
        // side is perpendicular to the drive. Offsets ±1 are the lane edges and ±2 the rock just
        // outside.
        Direction side = alongX ? Direction.SOUTH : Direction.EAST;
        BlockState rail = DecorBlocks.MINE_RAIL.get().defaultBlockState()
                .setValue(RailBlock.SHAPE,
                        alongX ? RailShape.EAST_WEST : RailShape.NORTH_SOUTH);
        for (int t = from; t <= to; t++) {
            int x = alongX ? t : fixed;
            int z = alongX ? fixed : t;
            // Keep the chamber clean; its rails come from loadingStation().
            if (Math.abs(x) <= 3 && Math.abs(z) <= 3) continue;
            BlockPos base = ctx.o.offset(x, 0, z);
            // Rails go only on open floor cells, and 8 in 9 of those get one.
            if (ctx.level.getBlockState(base).isAir()) {
                if (ctx.rng.nextInt(9) != 0) Build.set(ctx.level, base, rail);
            }
            // Supports fall where the along-drive coordinate is a multiple of 4. Crossing
            // galleries share that grid because it is counted from the origin.
            boolean timber = Math.floorMod(t, 4) == 0;
            for (int s : new int[]{-1, 1}) {
                BlockPos wall = base.relative(side, s);
                if (timber) {
                    // One support post in 6 loses its middle fence.
                    boolean broken = ctx.rng.nextInt(6) == 0;
                    Build.set(ctx.level, wall, ctx.style.fence());
                    Build.set(ctx.level, wall.above(),
                            broken ? Blocks.AIR : ctx.style.fence());
                    Build.set(ctx.level, wall.above(2), ctx.style.planks());
                } else if (ctx.rng.nextInt(7) == 0) {
                    // Old stringy webs, kept off the rails.
                    BlockPos web = wall.above(2);
                    if (ctx.level.getBlockState(web).isAir()) {
                        Build.set(ctx.level, web, Blocks.COBWEB);
                    }
                }
                // Ore seams in the rock just beyond the walls.
                for (int dy = 0; dy <= 2; dy++) {
                    // This is the rock just outside the carved lane. Each of the three heights
                    // rolls 1 in 11 for an ore.
                    BlockPos rock = base.relative(side, s * 2).above(dy);
                    if (ctx.rng.nextInt(11) == 0) {
                        BlockState ore = ore(ctx, rock);
                        Build.setIfNatural(ctx.level, rock, ore);
                    }
                }
            }
            // The centre plank completes the lintel with the two plank caps at the lane edges.
            if (timber) {
                Build.set(ctx.level, base.above(2), ctx.style.planks());
            } else if (ctx.rng.nextInt(16) == 0
                    && ctx.level.getBlockState(base.above(2)).isAir()
                    && ctx.level.getBlockState(base.above(3)).canOcclude()) {
                Build.set(ctx.level, base.above(2),
                        CreatureBlocks.LUMIERE_EN_POT.get().defaultBlockState()
                                .setValue(LanternBlock.HANGING, true));
            } else if (ctx.rng.nextInt(14) == 0) {
                // A dead torch beside the track.
                BlockPos f = base.relative(side, 1);
                if (ctx.level.getBlockState(f).isAir()) {
                    Build.set(ctx.level, f, ctx.style.deadTorch());
                }
            }
        }
    }

    /** Ore pick for a wall seam: mostly the colony's own ore, some of the
     *  other people's, then vanilla ores; deepslate variants below Y 0. */
    private BlockState ore(Ctx ctx, BlockPos abs) {
        boolean deep = ctx.deep(abs);
        // The roll is out of 20: 8 own colony ore, 2 the other's, 4 iron, 3 copper, 2 coal, 1
        // gold.
        int roll = ctx.rng.nextInt(20);
        Block spore = ctx.style.spore()
                ? (deep ? OreBlocks.MINERAI_DE_SPORITE_PROFOND.get()
                        : OreBlocks.MINERAI_DE_SPORITE.get())
                : (deep ? OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE_PROFOND.get()
                        : OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE.get());
        Block other = ctx.style.spore()
                ? (deep ? OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE_PROFOND.get()
                        : OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE.get())
                : (deep ? OreBlocks.MINERAI_DE_SPORITE_PROFOND.get()
                        : OreBlocks.MINERAI_DE_SPORITE.get());
        if (roll < 8) return spore.defaultBlockState();
        if (roll < 10) return other.defaultBlockState();
        if (roll < 14) return deep ? Blocks.DEEPSLATE_IRON_ORE.defaultBlockState()
                : Blocks.IRON_ORE.defaultBlockState();
        if (roll < 17) return deep ? Blocks.DEEPSLATE_COPPER_ORE.defaultBlockState()
                : Blocks.COPPER_ORE.defaultBlockState();
        if (roll < 19) return deep ? Blocks.DEEPSLATE_COAL_ORE.defaultBlockState()
                : Blocks.COAL_ORE.defaultBlockState();
        return deep ? Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState()
                : Blocks.GOLD_ORE.defaultBlockState();
    }

    /** The loading yard dressing: crossing rail lines, a timber frame with a
     *  hanging lamp, a crafting corner, a loot barrel and a barrel of TNT. */
    private void loadingStation(Ctx ctx) {
        BlockPos c = ctx.o;
        // Track lines along the chamber's X and Z.
        for (int x = -3; x <= 3; x++) {
            BlockState r = DecorBlocks.MINE_RAIL.get().defaultBlockState()
                    .setValue(RailBlock.SHAPE, RailShape.EAST_WEST);
            Build.set(ctx.level, c.offset(x, 0, 0), r);
            // The centre cell keeps its east-west rail, and the north-south line fills the other
            // six.
            if (x != 0) Build.set(ctx.level, c.offset(0, 0, x),
                    DecorBlocks.MINE_RAIL.get().defaultBlockState()
                            .setValue(RailBlock.SHAPE, RailShape.NORTH_SOUTH));
        }
        // Corner posts and beams along the north and south edges.
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1}) {
            // The corner posts stand on the plank border at (±3, ±3).
            BlockPos post = c.offset(3 * sx, 0, 3 * sz);
            for (int y = 0; y <= 2; y++) Build.set(ctx.level, post.above(y), ctx.style.fence());
            Build.set(ctx.level, post.above(3), ctx.style.planks());
        }
        for (int x = -3; x <= 3; x++) {
            // The beams sit at Y 4, one above the yard's open height, so they replace the sealed
            // ceiling there.
            Build.set(ctx.level, c.offset(x, 4, -3), ctx.style.planks());
            Build.set(ctx.level, c.offset(x, 4, 3), ctx.style.planks());
        }
        // The lamp hangs at Y 3 beneath the plank set just above it.
        Build.set(ctx.level, c.offset(0, 3, 0), ctx.style.hangingLamp());
        Build.set(ctx.level, c.offset(0, 4, 0), ctx.style.planks());
        // Corner dressing.
        Build.set(ctx.level, c.offset(-2, 0, -2), Blocks.CRAFTING_TABLE);
        Build.set(ctx.level, c.offset(-2, 0, 2), ctx.style.table());
        Build.barrel(ctx.level, c.offset(2, 0, -2), Direction.UP, LOOT, ctx.rng);
        Build.set(ctx.level, c.offset(2, 0, 2), Blocks.BARREL);
        Build.set(ctx.level, c.offset(2, 1, 2), Blocks.TNT);
        Build.set(ctx.level, c.offset(-2, 0, -1), Blocks.COBWEB);
    }

    /** Cave-in: a rubble mound of gravel and cobblestone, highest at the
     *  centre, filling air and burying rails. */
    private void caveIn(Ctx ctx, BlockPos rel) {
        BlockPos site = ctx.o.offset(rel);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos p = site.offset(dx, dy, dz);
                // Only air and rails are filled, so supports and other placed blocks survive.
                if (!ctx.level.getBlockState(p).isAir()
                        && !ctx.level.getBlockState(p)
                        .is(DecorBlocks.MINE_RAIL.get())) continue;
                // The height is 3 at the centre, 2 on the first ring and 1 on the outer ring. One
                // cell in 4 is also left open.
                int height = 3 - Math.max(Math.abs(dx), Math.abs(dz));
                if (dy >= height || ctx.rng.nextInt(4) == 0) continue;
                // One rubble block in 3 is cobble, matched to depth, and the rest are gravel.
                BlockState rubble = ctx.rng.nextInt(3) == 0
                        ? (ctx.deep(p) ? Blocks.COBBLED_DEEPSLATE : Blocks.COBBLESTONE)
                                .defaultBlockState()
                        : Blocks.GRAVEL.defaultBlockState();
                Build.set(ctx.level, p, rubble);
            }
        }
    }

    /** Nest: a cave spider spawner with cobwebs scattered in the air around it. */
    private void nest(Ctx ctx, BlockPos abs, Direction face) {
        Build.spawner(ctx.level, abs, EntityType.CAVE_SPIDER, ctx.rng);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos p = abs.offset(dx, dy, dz);
                if (p.equals(abs)) continue;
                // About a third of the open cells in the 5x3x5 box around the spawner get a web.
                if (ctx.level.getBlockState(p).isAir() && ctx.rng.nextInt(3) == 0) {
                    Build.set(ctx.level, p, Blocks.COBWEB);
                }
            }
        }
    }

    /** Park an ore cart on a rail, filled with random stacks of ore. */
    private void cart(Ctx ctx, BlockPos abs) {
        if (!ctx.level.getBlockState(abs).is(DecorBlocks.MINE_RAIL.get())) return;
        OreCartEntity ore = DecorEntities.ORE_CART.get()
                .create(ctx.level.getLevel());
        if (ore == null) return;
        // The cart is raised 1/16 block to sit on the rail, with a random yaw.
        ore.moveTo(abs.getX() + 0.5, abs.getY() + 0.0625, abs.getZ() + 0.5,
                ctx.rng.nextFloat() * 360f, 0f);
        // This makes 6 to 15 writes into random slots. Repeats overwrite, so fewer distinct stacks
        // can result.
        int stacks = 6 + ctx.rng.nextInt(10);
        for (int i = 0; i < stacks; i++) {
            ore.setItem(ctx.rng.nextInt(ore.getContainerSize()), load(ctx));
        }
        ctx.level.addFreshEntity(ore);
    }

    private ItemStack load(Ctx ctx) {
        RandomSource r = ctx.rng;
        // The roll is out of 20: 6 own crystal, 5 iron, 4 coal, 3 copper, 1 gold and 1 single-item
        // FER_STELLAIRE_BRUT.
        int roll = r.nextInt(20);
        if (roll < 6) return new ItemStack(ctx.style.spore()
                ? OreItems.CRISTAL_DE_SPORE.get() : OreItems.PYRITE_BRUTE.get(),
                2 + r.nextInt(6));
        if (roll < 11) return new ItemStack(Items.RAW_IRON, 2 + r.nextInt(7));
        if (roll < 15) return new ItemStack(Items.COAL, 4 + r.nextInt(10));
        if (roll < 18) return new ItemStack(Items.RAW_COPPER, 3 + r.nextInt(8));
        if (roll < 19) return new ItemStack(Items.RAW_GOLD, 1 + r.nextInt(4));
        return new ItemStack(OreItems.FER_STELLAIRE_BRUT.get());
    }
}

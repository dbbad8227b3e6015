package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.creatures.CreatureEntities;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SnowyDirtBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.Tags;

/**
 * The Nomad Relay: a small roadside inn with two market stalls, a campfire, a
 * covered well, an animal pen and a parked cart, plus a spiral stair under the
 * inn that leads down into a cave or ends in a short tunnel.
 * <p>
 * Everything is built in site-local coordinates around the chosen centre and
 * turned by a random rotation. Materials follow the local biome.
 */
public class NomadRelayFeature extends Feature<NoneFeatureConfiguration> {

    /** Site footprint: x in [-HALF_X, HALF_X], z in [MIN_Z, MAX_Z]. */
    private static final int HALF_X = 12;
    private static final int MIN_Z = -13;
    private static final int MAX_Z = 11;

    /** Tallest vs shortest ground-plane sample allowed (blocks). */
    private static final int SLOPE = 3;

    /** Minimum spacing between relays, passed to the structure registry. */
    public static final int SPACING = 512;
    /** Don't build within this many chunks of any village start. */
    private static final int VILLAGE_CHUNKS = 4;
    /** Don't build within this many chunks of any pillager outpost start. */
    private static final int OUTPOST_CHUNKS = 3;

    /** The stair's shaft position (site-local coordinates). */
    private static final int SX = -4;
    private static final int SZ = -9;

    /** The eight cells around the shaft, walked in order as the stair turns. */
    private static final int[][] RING = {
            {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}
    };
    /** Steps to descend before the stair may end early in a cave. */
    private static final int MIN_STEPS = 14;
    /** The longest the spiral is allowed to be. */
    private static final int MAX_STEPS = 28;
    /** Length of the exit tunnel when the stair meets no cave. */
    private static final int TUNNEL = 8;

    /** Loot tables for the inn's chest and pantry barrel. */
    static final ResourceKey<LootTable> CHEST_LOOT = Build.loot("chests/relais_de_nomades");
    static final ResourceKey<LootTable> BARREL_LOOT = Build.loot("chests/relais_de_nomades_tonneau");

    /**
     * Stripe pairs. Each site picks one pair for the awnings, the east stall's wool and the cart
     * load.
     */
    private static final Block[][] AWNINGS = {
            {Blocks.RED_WOOL, Blocks.WHITE_WOOL},
            {Blocks.GREEN_WOOL, Blocks.LIME_WOOL},
            {Blocks.PURPLE_WOOL, Blocks.MAGENTA_WOOL},
            {Blocks.BROWN_WOOL, Blocks.ORANGE_WOOL},
            {Blocks.BLUE_WOOL, Blocks.LIGHT_BLUE_WOOL},
            {Blocks.CYAN_WOOL, Blocks.YELLOW_WOOL}
    };
    private static final Block[] BEDS = {
            Blocks.RED_BED, Blocks.BLUE_BED, Blocks.GREEN_BED, Blocks.BROWN_BED,
            Blocks.YELLOW_BED, Blocks.CYAN_BED
    };

    /** Building materials matched to the local biome (like village houses). */
    record Palette(Block wall, Block floor, Block log, Block stairs, Block slab, Block fence, Block gate, Block door, Block trapdoor,
                   Block roofStairs, Block roofSlab, Block foundation, Block foundationWall, Block ground, Block fill, Block path,
                   Block sign, boolean snowy) {
    }

    private static final Palette OAK = new Palette(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, Blocks.OAK_LOG, Blocks.OAK_STAIRS, Blocks.OAK_SLAB, Blocks.OAK_FENCE, Blocks.OAK_FENCE_GATE, Blocks.OAK_DOOR, Blocks.OAK_TRAPDOOR, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB, Blocks.COBBLESTONE, Blocks.COBBLESTONE_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.OAK_SIGN, false);
    private static final Palette BIRCH = new Palette(Blocks.BIRCH_PLANKS, Blocks.BIRCH_PLANKS, Blocks.BIRCH_LOG, Blocks.BIRCH_STAIRS, Blocks.BIRCH_SLAB, Blocks.BIRCH_FENCE, Blocks.BIRCH_FENCE_GATE, Blocks.BIRCH_DOOR, Blocks.BIRCH_TRAPDOOR, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.COBBLESTONE, Blocks.COBBLESTONE_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.BIRCH_SIGN, false);
    private static final Palette DARK_OAK = new Palette(Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_FENCE_GATE, Blocks.DARK_OAK_DOOR, Blocks.DARK_OAK_TRAPDOOR, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB, Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_COBBLESTONE_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.DARK_OAK_SIGN, false);
    private static final Palette SPRUCE = new Palette(Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_LOG, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB, Blocks.SPRUCE_FENCE, Blocks.SPRUCE_FENCE_GATE, Blocks.SPRUCE_DOOR, Blocks.SPRUCE_TRAPDOOR, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_COBBLESTONE_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.SPRUCE_SIGN, false);
    /**
     * Only this palette sets snowy, which enables the snow stage.
     */
    private static final Palette SNOW = new Palette(Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.STRIPPED_SPRUCE_LOG, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB, Blocks.SPRUCE_FENCE, Blocks.SPRUCE_FENCE_GATE, Blocks.SPRUCE_DOOR, Blocks.SPRUCE_TRAPDOOR, Blocks.DEEPSLATE_TILE_STAIRS, Blocks.DEEPSLATE_TILE_SLAB, Blocks.STONE_BRICKS, Blocks.STONE_BRICK_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.SPRUCE_SIGN, true);
    private static final Palette ACACIA = new Palette(Blocks.TERRACOTTA, Blocks.ACACIA_PLANKS, Blocks.ACACIA_LOG, Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB, Blocks.ACACIA_FENCE, Blocks.ACACIA_FENCE_GATE, Blocks.ACACIA_DOOR, Blocks.ACACIA_TRAPDOOR, Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB, Blocks.COBBLESTONE, Blocks.COBBLESTONE_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.ACACIA_SIGN, false);
    private static final Palette DESERT = new Palette(Blocks.SMOOTH_SANDSTONE, Blocks.SMOOTH_SANDSTONE, Blocks.CHISELED_SANDSTONE, Blocks.SANDSTONE_STAIRS, Blocks.SANDSTONE_SLAB, Blocks.BIRCH_FENCE, Blocks.BIRCH_FENCE_GATE, Blocks.BIRCH_DOOR, Blocks.BIRCH_TRAPDOOR, Blocks.SMOOTH_SANDSTONE_STAIRS, Blocks.SMOOTH_SANDSTONE_SLAB, Blocks.SANDSTONE, Blocks.SANDSTONE_WALL, Blocks.SAND, Blocks.SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.BIRCH_SIGN, false);
    private static final Palette BADLANDS = new Palette(Blocks.SMOOTH_RED_SANDSTONE, Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_FENCE_GATE, Blocks.DARK_OAK_DOOR, Blocks.DARK_OAK_TRAPDOOR, Blocks.SMOOTH_RED_SANDSTONE_STAIRS, Blocks.SMOOTH_RED_SANDSTONE_SLAB, Blocks.RED_SANDSTONE, Blocks.RED_SANDSTONE_WALL, Blocks.RED_SAND, Blocks.RED_SANDSTONE, Blocks.COARSE_DIRT, Blocks.DARK_OAK_SIGN, false);
    private static final Palette JUNGLE = new Palette(Blocks.JUNGLE_PLANKS, Blocks.JUNGLE_PLANKS, Blocks.JUNGLE_LOG, Blocks.JUNGLE_STAIRS, Blocks.JUNGLE_SLAB, Blocks.JUNGLE_FENCE, Blocks.JUNGLE_FENCE_GATE, Blocks.JUNGLE_DOOR, Blocks.JUNGLE_TRAPDOOR, Blocks.BAMBOO_MOSAIC_STAIRS, Blocks.BAMBOO_MOSAIC_SLAB, Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_COBBLESTONE_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.JUNGLE_SIGN, false);
    private static final Palette CHERRY = new Palette(Blocks.CHERRY_PLANKS, Blocks.CHERRY_PLANKS, Blocks.CHERRY_LOG, Blocks.CHERRY_STAIRS, Blocks.CHERRY_SLAB, Blocks.CHERRY_FENCE, Blocks.CHERRY_FENCE_GATE, Blocks.CHERRY_DOOR, Blocks.CHERRY_TRAPDOOR, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.STONE_BRICKS, Blocks.STONE_BRICK_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.CHERRY_SIGN, false);
    private static final Palette SWAMP = new Palette(Blocks.MANGROVE_PLANKS, Blocks.MANGROVE_PLANKS, Blocks.MANGROVE_LOG, Blocks.MANGROVE_STAIRS, Blocks.MANGROVE_SLAB, Blocks.MANGROVE_FENCE, Blocks.MANGROVE_FENCE_GATE, Blocks.MANGROVE_DOOR, Blocks.MANGROVE_TRAPDOOR, Blocks.MUD_BRICK_STAIRS, Blocks.MUD_BRICK_SLAB, Blocks.MUD_BRICKS, Blocks.MUD_BRICK_WALL, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT_PATH, Blocks.MANGROVE_SIGN, false);

    public NomadRelayFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /** Map the local overworld biome to its material palette (null = no relay). */
    static Palette palette(Holder<Biome> biome) {
        // Excluded and non-overworld biomes return null before any palette is chosen. After that
        // the first match wins: a snowy taiga gets SNOW rather than SPRUCE, and dark forest is
        // tested by key before the birch tag.
        if (biome.is(Tags.Biomes.IS_OCEAN) || biome.is(Tags.Biomes.IS_RIVER)
                || biome.is(Tags.Biomes.IS_BEACH) || biome.is(Tags.Biomes.IS_STONY_SHORES)
                || biome.is(Tags.Biomes.IS_MOUNTAIN_PEAK) || biome.is(Tags.Biomes.IS_MOUNTAIN_SLOPE)
                || biome.is(Tags.Biomes.IS_MUSHROOM) || biome.is(Tags.Biomes.IS_UNDERGROUND)
                || biome.is(Tags.Biomes.IS_CAVE) || biome.is(Tags.Biomes.IS_AQUATIC)
                || !biome.is(Tags.Biomes.IS_OVERWORLD)) {
            return null;
        }
        if (biome.is(Tags.Biomes.IS_DESERT)) {
            return DESERT;
        }
        if (biome.is(Tags.Biomes.IS_BADLANDS)) {
            return BADLANDS;
        }
        if (biome.is(Tags.Biomes.IS_SNOWY)) {
            return SNOW;
        }
        if (biome.is(Tags.Biomes.IS_JUNGLE)) {
            return JUNGLE;
        }
        if (biome.is(Tags.Biomes.IS_SAVANNA)) {
            return ACACIA;
        }
        if (biome.is(Tags.Biomes.IS_SWAMP)) {
            return SWAMP;
        }
        if (biome.is(Biomes.CHERRY_GROVE)) {
            return CHERRY;
        }
        if (biome.is(Biomes.DARK_FOREST)) {
            return DARK_OAK;
        }
        if (biome.is(Tags.Biomes.IS_BIRCH_FOREST)) {
            return BIRCH;
        }
        if (biome.is(Tags.Biomes.IS_TAIGA) || biome.is(Tags.Biomes.IS_CONIFEROUS_TREE)) {
            return SPRUCE;
        }
        return OAK;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genNomadRelays)) {
            return false;
        }
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        Rotation rotation = Rotation.getRandom(random);

        // 1) Terrain: sample the 25x25 footprint for a gentle ground plane.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int sum = 0;
        int samples = 0;
        // Samples are taken every 6 blocks: x at -12, -6, 0, 6, 12 and z at -13, -7, -1, 5, 11.
        // That makes 25 points, so samples is never zero at the division below. Each point is
        // rotated like the build, so the tested footprint matches the built one.
        for (int lx = -HALF_X; lx <= HALF_X; lx += 6) {
            for (int lz = MIN_Z; lz <= MAX_Z; lz += 6) {
                BlockPos at = origin.offset(new BlockPos(lx, 0, lz).rotate(rotation));
                int y = groundY(level, at.getX(), at.getZ());
                // A single sample on fluid, or with no ground within 48 blocks, rejects the whole
                // site.
                if (y == Integer.MIN_VALUE) {
                    return false; // water in the way, or no ground found
                }
                min = Math.min(min, y);
                max = Math.max(max, y);
                sum += y;
                samples++;
            }
        }
        // The spread is limited to SLOPE: heights 64 to 67 pass, 64 to 68 do not.
        if (max - min > SLOPE) {
            return false;
        }
        // The centre height is the rounded mean of the samples. A mean of 65.4 gives y = 65.
        BlockPos c = new BlockPos(origin.getX(), Math.round((float) sum / samples), origin.getZ());
        // The stair can reach 30 blocks below the centre, so the centre must sit more than
        // MAX_STEPS + 12 = 40 above the build floor. With a floor of -64 that means y > -24. The
        // upper bound keeps 20 blocks free above the yard, whose inn roof peaks at y + 7.
        if (c.getY() <= level.getMinBuildHeight() + MAX_STEPS + 12 || c.getY() >= level.getMaxBuildHeight() - 20) {
            return false;
        }
        Palette palette = palette(level.getBiome(c));
        if (palette == null) {
            return false;
        }

        // 2) Keep clear of other structures and relays.
        if (!StructureGuard.isClearOnSurface(level, c, HALF_X + 1, TUNNEL + 26, HALF_X, "relais_de_nomades")) {
            return false;
        }
        if (nearVillage(level, c)) {
            return false;
        }
        ServerLevel server = level.getLevel();
        if (!WorldStructures.get(server).within(server, c, 96.0).isEmpty()) {
            return false;
        }
        // The claimed sphere of radius 8 sits 16 below the centre in the shaft, near the middle of
        // the steps between y = -2 and y = -29.
        BlockPos shaftMiddle = c.offset(new BlockPos(SX, -16, SZ).rotate(rotation));
        if (!StructureGuard.tryClaimSphere(level, shaftMiddle, 8, null)) {
            return false;
        }
        // This is the last gate and it records the relay against SPACING. Once it passes, the site
        // is built without further checks.
        if (!WorldStructures.get(server).addIfClear(server.dimension(), "relais_de_nomades", c, SPACING)) {
            return false;
        }

        // Stage order matters. The yard is cleared first. The stair cuts the inn's floor and
        // foundation, so it follows the inn. Snow needs the final grass and air. connect() needs
        // every neighbour in place, and the animals need the pen. All stages draw from the same
        // random, so reordering them also changes the layout for a given seed.
        Site site = new Site(level, random, c, rotation, palette);
        site.levelYard();
        site.paths();
        site.inn();
        site.stalls();
        site.campfire();
        site.well();
        site.pen();
        site.cart();
        site.stair();
        site.snow();
        site.connect();
        site.animals();
        GiantOreSphereSavedData.get(server).addSphere(server.dimension(), "relais_de_nomades", c);
        return true;
    }

    /**
     * The y just above the first solid block below the surface, skipping logs,
     * leaves, mushroom blocks, pumpkins, melons and snow. Returns
     * {@link Integer#MIN_VALUE} when a fluid is met or no ground is found within
     * 48 blocks.
     */
    private static int groundY(WorldGenLevel level, int x, int z) {
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top - 1, z);
        // The scan starts one below the WORLD_SURFACE_WG top and never reaches the build floor.
        for (int i = 0; i < 48 && pos.getY() > level.getMinBuildHeight(); i++) {
            BlockState state = level.getBlockState(pos);
            // Fluid anywhere in the scan, even under leaves, rejects the column.
            if (!state.getFluidState().isEmpty()) {
                return Integer.MIN_VALUE;
            }
            // Logs, leaves, mushroom blocks, pumpkins, melons, snow and non-occluding blocks are
            // passed over, so under trees the soil is measured, not the canopy.
            if (!state.isAir() && state.canOcclude() && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES)
                    && !state.is(Blocks.MUSHROOM_STEM) && !state.is(Blocks.BROWN_MUSHROOM_BLOCK)
                    && !state.is(Blocks.RED_MUSHROOM_BLOCK) && !state.is(Blocks.PUMPKIN) && !state.is(Blocks.MELON)
                    && !state.is(BlockTags.SNOW)) {
                return pos.getY() + 1;
            }
            pos.move(Direction.DOWN);
        }
        return Integer.MIN_VALUE;
    }

    /** Whether a village or pillager outpost is nearby. */
    private static boolean nearVillage(WorldGenLevel level, BlockPos c) {
        // Outside a WorldGenRegion none of these checks run, and the site counts as clear.
        if (!(level instanceof WorldGenRegion region)) {
            return false;
        }
        ServerLevel server = region.getLevel();
        ChunkGeneratorStructureState state = server.getChunkSource().getGeneratorState();
        Registry<StructureSet> sets = server.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        // The arithmetic shift floors for negatives too, so x = -1 gives chunk -1.
        int cx = c.getX() >> 4;
        int cz = c.getZ() >> 4;
        Holder<StructureSet> villages = sets.getHolder(BuiltinStructureSets.VILLAGES).orElse(null);
        // A set missing from the registry is skipped rather than counted as nearby.
        if (villages != null && state.hasStructureChunkInRange(villages, cx, cz, VILLAGE_CHUNKS)) {
            return true;
        }
        Holder<StructureSet> outposts = sets.getHolder(BuiltinStructureSets.PILLAGER_OUTPOSTS).orElse(null);
        if (outposts != null && state.hasStructureChunkInRange(outposts, cx, cz, OUTPOST_CHUNKS)) {
            return true;
        }
        // Also check the structure references already recorded in the region's
        // centre chunk and its neighbours.
        Registry<Structure> structures =
                server.registryAccess().registryOrThrow(Registries.STRUCTURE);
        ChunkPos centre = region.getCenter();
        for (int x = centre.x - 1; x <= centre.x + 1; x++) {
            for (int z = centre.z - 1; z <= centre.z + 1; z++) {
                // Only chunks the region holds are read, at STRUCTURE_REFERENCES status.
                if (region.hasChunk(x, z)) {
                    ChunkAccess chunk =
                            region.getChunk(x, z, ChunkStatus.STRUCTURE_REFERENCES);
                    for (Structure structure : chunk.getAllReferences().keySet()) {
                        Holder<Structure> holder = structures.wrapAsHolder(structure);
                        if (holder.is(StructureTags.VILLAGE) || holder.is(BuiltinStructures.PILLAGER_OUTPOST)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** One site being built, in rotated site-local coordinates around its centre. */
    private static final class Site {
        private final WorldGenLevel level;
        private final RandomSource random;
        private final BlockPos c;
        private final Rotation rotation;
        private final Palette p;
        private final Block[] awning;
        private final List<BlockPos> connectable = new ArrayList<>();

        Site(WorldGenLevel level, RandomSource random, BlockPos c, Rotation rotation, Palette palette) {
            this.level = level;
            this.random = random;
            this.c = c;
            this.rotation = rotation;
            this.p = palette;
            // This is the first draw after the rotation, made before any stage runs.
            this.awning = AWNINGS[random.nextInt(AWNINGS.length)];
        }

        /** Site-local position → world position (relative to the site centre). */
        BlockPos at(int x, int y, int z) {
            // BlockPos.rotate turns around the local origin, and the result is then offset from
            // the centre. With CLOCKWISE_90, local (-4, y, -9) becomes (9, y, -4).
            return c.offset(new BlockPos(x, y, z).rotate(rotation));
        }

        /**
         * Needed for Build helpers that place blocks themselves, where put()'s state rotation does
         * not apply.
         */
        Direction dir(Direction local) {
            return rotation.rotate(local);
        }

        BlockState get(int x, int y, int z) {
            return level.getBlockState(at(x, y, z));
        }

        /** Place a rotated copy of the state, registering fences, walls, bars and gates for reconnection. */
        void put(int x, int y, int z, BlockState state) {
            BlockPos pos = at(x, y, z);
            // Block states are rotated too, so facings written in site-local terms, such as a
            // NORTH door or a SOUTH smoker, turn with the layout.
            Build.set(level, pos, state.rotate(rotation));
            Block block = state.getBlock();
            if (block instanceof FenceBlock || block instanceof WallBlock
                    || block instanceof IronBarsBlock || block instanceof FenceGateBlock) {
                connectable.add(pos);
            }
        }

        void put(int x, int y, int z, Block block) {
            put(x, y, z, block.defaultBlockState());
        }

        void air(int x, int y, int z) {
            Build.air(level, at(x, y, z));
        }

        BlockState log(Direction.Axis axis) {
            // Palette logs without an axis property, such as the desert's chiseled sandstone, are
            // placed as they are.
            BlockState state = p.log.defaultBlockState();
            return state.hasProperty(RotatedPillarBlock.AXIS) ? state.setValue(RotatedPillarBlock.AXIS, axis) : state;
        }

        BlockState stairs(Block block, Direction facing, boolean top) {
            return Build.stairs(block, facing, top);
        }

        BlockState hanging() {
            return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        }

        // ---------------------------------------------------------------
        // Stage 1: terrain. Clear and level the 25x25 footprint, filling
        // underneath down to solid ground.
        // ---------------------------------------------------------------
        void levelYard() {
            for (int x = -HALF_X; x <= HALF_X; x++) {
                for (int z = MIN_Z; z <= MAX_Z; z++) {
                    // Clear everything above ground except block entities and this
                    // mod's own blocks.
                    for (int y = 0; y <= 24; y++) {
                        BlockState state = get(x, y, z);
                        // Only plain blocks from y = 0 to 24 are removed. Block entities and
                        // sydaza blocks are kept.
                        if (!state.isAir() && !state.hasBlockEntity() && !isOurs(state)) {
                            air(x, y, z);
                        }
                    }
                    put(x, -1, z, p.ground);
                    // Fill down to solid ground so the yard does not float.
                    for (int y = -2; y >= -8; y--) {
                        BlockState state = get(x, y, z);
                        if (state.canOcclude() && state.getFluidState().isEmpty() && !state.is(BlockTags.LOGS)) {
                            break;
                        }
                        put(x, y, z, p.fill);
                    }
                }
            }
        }

        private static boolean isOurs(BlockState state) {
            return "sydaza".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace());
        }

        // ---------------------------------------------------------------
        // Stage 2: paths: a front apron, a spine from the inn door to the
        // gate, and scattered path around the campfire.
        // ---------------------------------------------------------------
        void path(int x, int z) {
            // Only palette ground becomes path. Foundation, fill and anything else at y = -1 stay.
            if (get(x, -1, z).is(p.ground)) {
                put(x, -1, z, p.path);
            }
        }

        void paths() {
            // Front apron along z = 9..10.
            for (int x = -HALF_X; x <= HALF_X; x++) {
                for (int z = 9; z <= 10; z++) {
                    // Random gaps, except near the middle.
                    if (random.nextInt(9) != 0 || Math.abs(x) < 3) {
                        path(x, z);
                    }
                }
            }
            // Spine from the inn door to the gate.
            for (int z = -3; z <= 8; z++) {
                path(0, z);
                if (random.nextInt(3) == 0) {
                    path(random.nextBoolean() ? 1 : -1, z);
                }
            }
            // Around the campfire.
            for (int x = -3; x <= 3; x++) {
                for (int z = 0; z <= 6; z++) {
                    if (random.nextInt(3) == 0) {
                        path(x, z);
                    }
                }
            }
            // Lantern posts at the gate.
            for (int side = -1; side <= 1; side += 2) {
                put(2 * side, 0, 8, p.fence());
                put(2 * side, 1, 8, p.fence());
                put(2 * side, 2, 8, Blocks.LANTERN);
            }
            // Sign at the gate.
            Build.sign(level, at(1, 0, 8), p.sign, rotation.rotate(0, 16), "relay.sydaza.sign_");
        }

        // ---------------------------------------------------------------
        // Stage 3: the inn. 13x8 with log corners, a gabled stair roof and the
        // door in the middle of the z=-4 wall.
        // ---------------------------------------------------------------
        void inn() {
            // Floor on a foundation; the interior is cleared.
            for (int x = -6; x <= 6; x++) {
                for (int z = -11; z <= -4; z++) {
                    boolean edge = x == -6 || x == 6 || z == -11 || z == -4;
                    // Footprint is x -6 to 6 and z -11 to -4. Edge cells get foundation at floor
                    // level under the walls. The whole footprint gets foundation at y = -2, which
                    // the stair later cuts.
                    put(x, -1, z, edge ? p.foundation : p.floor);
                    put(x, -2, z, p.foundation);
                    if (!edge) {
                        for (int y = 0; y <= 7; y++) {
                            // The interior is cleared up to y = 7, the ridge height.
                            air(x, y, z);
                        }
                    }
                }
            }
            // Walls with log corners.
            for (int x = -6; x <= 6; x++) {
                for (int z = -11; z <= -4; z++) {
                    boolean side = x == -6 || x == 6;
                    boolean end = z == -11 || z == -4;
                    if (!side && !end) {
                        continue;
                    }
                    for (int y = 0; y <= 3; y++) {
                        if (side && end) {
                            put(x, y, z, log(Direction.Axis.Y));
                        } else {
                            put(x, y, z, p.wall());
                        }
                    }
                }
            }
            // Windows.
            for (int x : new int[]{-4, -3, 3, 4}) {
                put(x, 1, -4, Blocks.GLASS_PANE);
            }
            put(0, 1, -11, Blocks.GLASS_PANE);
            put(0, 2, -11, Blocks.GLASS_PANE);
            put(-3, 1, -11, Blocks.GLASS_PANE);
            for (int x : new int[]{-6, 6}) {
                put(x, 1, -8, Blocks.GLASS_PANE);
                put(x, 1, -7, Blocks.GLASS_PANE);
            }
            // Door in the middle of the front wall.
            BlockState door = p.door.defaultBlockState()
                    .setValue(DoorBlock.FACING, Direction.NORTH)
                    .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                    .setValue(DoorBlock.OPEN, false);
            put(0, 0, -4, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            put(0, 1, -4, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
            // Stair roof in five courses, overhanging the walls by one block.
            for (int k = 0; k <= 4; k++) {
                int y = 3 + k;
                for (int x = -7; x <= 7; x++) {
                    for (int z = -12 + k; z <= -3 - k; z++) {
                        // Course k sits at y = 3 + k, and only its two outer rows get stairs, one
                        // row further in per course. k = 0 puts eaves at z = -12 and -3, one past
                        // each wall. k = 4 puts the ridge rows at z = -8 and -7, which meet in the
                        // middle.
                        if (z == -12 + k) {
                            put(x, y, z, stairs(p.roofStairs, Direction.SOUTH, false));
                        } else if (z == -3 - k) {
                            put(x, y, z, stairs(p.roofStairs, Direction.NORTH, false));
                        }
                    }
                }
                // Gable walls.
                for (int x : new int[]{-6, 6}) {
                    for (int z = -11 + k; z <= -4 - k; z++) {
                        // There is no gable at k = 0, where the wall itself reaches y = 3. At k =
                        // 4 the range z = -7 to -8 is empty, so the gable tops out at y = 6.
                        if (k >= 1) {
                            put(x, y, z, p.wall());
                        }
                    }
                }
            }
            // Gable windows in each end wall.
            for (int x : new int[]{-6, 6}) {
                put(x, 5, -8, Blocks.GLASS_PANE);
                put(x, 5, -7, Blocks.GLASS_PANE);
            }
            // A log beam under the ridge with lanterns hanging from it.
            for (int x = -5; x <= 5; x++) {
                put(x, 4, -8, log(Direction.Axis.X));
            }
            for (int x : new int[]{-4, -1, 3}) {
                // These hang from the ridge beam at y = 4.
                put(x, 3, -8, hanging());
            }
            // Lanterns under the eave, either side of the door.
            put(-1, 2, -3, hanging());
            put(1, 2, -3, hanging());

            // Counter along the west side.
            for (int x = -5; x <= -2; x++) {
                put(x, 0, -7, stairs(p.stairs, Direction.NORTH, true));
            }
            put(-5, 1, -7, Blocks.POTTED_RED_MUSHROOM);
            put(-3, 1, -7, Blocks.BREWING_STAND);
            put(-2, 1, -7, Blocks.LANTERN);
            // Pantry and kitchen along the back.
            Build.barrel(level, at(-5, 0, -10), dir(Direction.UP), BARREL_LOOT, random);
            put(-5, 1, -10, Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
            put(-4, 0, -10, Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
            put(-3, 0, -10, Blocks.SMOKER.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
            put(-2, 0, -10, Blocks.HAY_BLOCK);
            put(-5, 0, -9, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
            // Fence-post tables with carpet tops and stair seats.
            put(2, 0, -7, p.fence());
            put(2, 1, -7, Blocks.RED_CARPET);
            put(1, 0, -7, stairs(p.stairs, Direction.WEST, false));
            put(3, 0, -7, stairs(p.stairs, Direction.EAST, false));
            put(4, 0, -6, p.fence());
            put(4, 1, -6, Blocks.WHITE_CARPET);
            put(5, 0, -6, stairs(p.stairs, Direction.EAST, false));
            put(4, 0, -5, stairs(p.stairs, Direction.SOUTH, false));
            // Two beds against the back wall, each in a random colour.
            for (int x = 4; x <= 5; x++) {
                Block bed = BEDS[random.nextInt(BEDS.length)];
                BlockState state = bed.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
                put(x, 0, -10, state.setValue(BedBlock.PART, BedPart.HEAD));
                put(x, 0, -9, state.setValue(BedBlock.PART, BedPart.FOOT));
            }
            // Loot chest and crafting table.
            Build.chest(level, at(2, 0, -10), dir(Direction.SOUTH), CHEST_LOOT, random);
            put(1, 0, -10, Blocks.CRAFTING_TABLE);
            // Carpet runner inside the door.
            put(0, 0, -5, Blocks.RED_CARPET);
            put(0, 0, -6, Blocks.RED_CARPET);
        }

        // ---------------------------------------------------------------
        // Stage 4: two market stalls either side of the spine, each with a
        // slab counter under a striped wool awning.
        // ---------------------------------------------------------------
        void stalls() {
            for (int side = -1; side <= 1; side += 2) {
                // For side = -1 the posts stand at x = -2 and -6, for side = 1 at 2 and 6. The
                // counter slabs fill x = 3 to 5 on each side.
                int near = 2 * side; // inner post
                int far = 6 * side; // outer post
                for (int y = 0; y <= 2; y++) {
                    put(near, y, 0, p.fence());
                    put(far, y, 0, p.fence());
                }
                // Striped wool awning on the posts.
                for (int x = Math.min(near, far); x <= Math.max(near, far); x++) {
                    for (int z = -2; z <= 0; z++) {
                        // floorMod keeps the stripe index at 0 or 1 for negative x too. x = -3
                        // gives 1, so stripes alternate across both stalls without a jump at zero.
                        put(x, 3, z, awning[Math.floorMod(x, 2)]);
                    }
                }
                // Counter of top slabs between the posts.
                for (int x = 3; x <= 5; x++) {
                    put(x * side, 0, 0, Build.slab(p.slab, true));
                }
            }
            // West stall: produce on the counter, barrels and a composter behind.
            put(-5, 1, 0, Blocks.PUMPKIN);
            put(-4, 1, 0, Blocks.MELON);
            put(-3, 1, 0, Blocks.LANTERN);
            put(-5, 0, -2, Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
            put(-4, 0, -2, Blocks.COMPOSTER);
            put(-3, 0, -2, Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));

            // East stall: wool on the counter, workstations behind.
            put(3, 1, 0, Blocks.LANTERN);
            put(4, 1, 0, awning[0]); put(5, 1, 0, awning[1]);
            put(3, 0, -2, Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
            put(4, 0, -2, Blocks.FLETCHING_TABLE);
            put(5, 0, -2, Blocks.LOOM.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        }

        // ---------------------------------------------------------------
        // Stage 5: lit campfire on a foundation block at (0,·,3), with stair
        // and slab seats on three sides.
        // ---------------------------------------------------------------
        void campfire() {
            put(0, -1, 3, p.foundation);
            put(0, 0, 3, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
            for (Direction side : new Direction[]{Direction.WEST, Direction.EAST, Direction.SOUTH}) {
                // Seats stand two blocks from the fire on its west, east and south sides, each
                // with a slab on its clockwise side. The slabs land at (-2, 2) beside the west
                // stair at (-2, 3), at (2, 4) beside the east stair, and at (-1, 5) beside the
                // south stair at (0, 5).
                int bx = side.getStepX() * 2;
                int bz = 3 + side.getStepZ() * 2;
                put(bx, 0, bz, stairs(p.stairs, side, false));
                Direction along = side.getClockWise();
                put(bx + along.getStepX(), 0, bz + along.getStepZ(), Build.slab(p.slab, false));
            }
        }

        // ---------------------------------------------------------------
        // Stage 6: covered well centred at (-8,·,5): lined shaft with water,
        // wall collar, and a slab roof on fence posts.
        // ---------------------------------------------------------------
        void well() {
            int wx = -8;
            int wz = 5;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    boolean middle = dx == 0 && dz == 0;
                    // Lined shaft with three blocks of water in the middle.
                    for (int y = -4; y <= -1; y++) {
                        // The middle column holds water at y = -3 to -1 over a foundation bottom
                        // at y = -4. The eight cells around it are foundation at all four levels.
                        put(wx + dx, y, wz + dz, middle && y > -4 ? Blocks.WATER.defaultBlockState()
                                : p.foundation.defaultBlockState());
                    }
                    // Collar and flat cap.
                    if (!middle) {
                        // The middle is left open at y = 0 so the water is reachable.
                        put(wx + dx, 0, wz + dz, p.foundationWall);
                    }
                    put(wx + dx, 3, wz + dz, Build.slab(p.roofSlab, false));
                }
            }
            // Fence posts on the collar and a chain over the water.
            for (int dx = -1; dx <= 1; dx += 2) {
                put(wx + dx, 1, wz, p.fence());
                put(wx + dx, 2, wz, p.fence());
            }
            // The chain hangs from the slab cap at y = 3 down to the water.
            put(wx, 2, wz, Blocks.CHAIN.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
            put(wx, 1, wz, Blocks.CHAIN.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
        }

        // ---------------------------------------------------------------
        // Stage 7: animal pen - fenced 6x6 yard with a gate on its x0 side,
        // a small slab roof, hay and a water cauldron.
        // ---------------------------------------------------------------
        void pen() {
            int x0 = 6;
            int x1 = 11;
            int z0 = 2;
            int z1 = 7;
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) {
                        continue;
                    }
                    // The gate is one block high. Elsewhere fences stand on foundation walls, so
                    // the pen edge is two blocks high except at the gate.
                    if (x == x0 && z == 4) {
                        put(x, 0, z, p.gate().defaultBlockState().setValue(FenceGateBlock.FACING, Direction.EAST));
                    } else {
                        put(x, 0, z, p.foundationWall());
                        put(x, 1, z, p.fence());
                    }
                }
            }
            // Lanterns on two corner posts.
            put(x0, 2, z0, Blocks.LANTERN);
            put(x1, 2, z1, Blocks.LANTERN);
            put(10, 0, 3, Blocks.HAY_BLOCK);
            put(9, 0, 3, Blocks.HAY_BLOCK);
            put(10, 1, 3, Blocks.HAY_BLOCK);
            put(10, 0, 6, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
            // 3x3 slab roof over the hay corner.
            for (int x = 9; x <= 11; x++) {
                for (int z = 2; z <= 4; z++) {
                    put(x, 2, z, Build.slab(p.roofSlab, false));
                }
            }
        }

        // ---------------------------------------------------------------
        // Stage 8: a parked cart: slab bed, fence shafts, grindstone wheels
        // and a load of barrel, hay and wool.
        // ---------------------------------------------------------------
        void cart() {
            for (int x = -10; x <= -9; x++) {
                // Cart bed.
                for (int z = -9; z <= -7; z++) {
                    put(x, 0, z, Build.slab(p.slab, true));
                }
                // Shafts.
                put(x, 0, -10, p.fence());
            }
            // Grindstones as wheels.
            BlockState wheel = Blocks.GRINDSTONE.defaultBlockState()
                    .setValue(GrindstoneBlock.FACE, AttachFace.FLOOR)
                    .setValue(GrindstoneBlock.FACING, Direction.NORTH);
            put(-11, 0, -8, wheel);
            put(-8, 0, -8, wheel);
            // The load.
            put(-10, 1, -8, Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
            put(-9, 1, -8, Blocks.HAY_BLOCK);
            put(-10, 1, -7, awning[0]);
            put(-9, 1, -9, awning[1]);
        }

        // ---------------------------------------------------------------
        // Stage 9: the stair. A spiral of stairs around a log core below the
        // inn, walking the ring one cell per step. After MIN_STEPS it ends
        // early where a cave opens beside it; otherwise it ends in a short
        // tunnel.
        // ---------------------------------------------------------------
        void stair() {
            // Trapdoors over the top of the stair.
            for (int i = 0; i <= 1; i++) {
                // The closed top-half trapdoors replace the floor over RING[0] and RING[1], the
                // cells of the first two steps at y = -2 and -3.
                put(SX + RING[i][0], -1, SZ + RING[i][1], p.trapdoor()
                        .defaultBlockState()
                        .setValue(TrapDoorBlock.HALF, Half.TOP)
                        .setValue(TrapDoorBlock.OPEN, false)
                        .setValue(TrapDoorBlock.FACING, Direction.EAST));
            }
            int bottom = -1;
            int last = -1;
            int exitDx = 0;
            int exitDz = 0;
            boolean cave = false;
            // Step i sits at y = -2 - i on ring cell i % 8, so the stair drops one block per cell
            // and makes a full turn every eight steps. With MAX_STEPS 28 the deepest step is at y
            // = -29, and the landing floor below it at y = -30.
            for (int i = 0; i < MAX_STEPS; i++) {
                int y = -2 - i;
                int cx = SX + RING[i % 8][0];
                int cz = SZ + RING[i % 8][1];
                // Stop at anything that cannot be dug through.
                if (!diggable(cx, y, cz) || (y + 1 <= -2 && !diggable(cx, y + 1, cz))) {
                    break;
                }
                // Clear headroom above the step.
                for (int dy = 1; dy <= 3 && y + dy <= -2 && diggable(cx, y + dy, cz); dy++) {
                    air(cx, y + dy, cz);
                }
                // Each step faces the ring cell before it, the one it climbs back toward.
                // Consecutive RING entries differ by one block along one axis only, so fromDelta
                // always gets a unit vector. For i = 2, RING[1] - RING[2] is (1, 0), which gives
                // EAST. The first step has no predecessor and faces EAST, like the trapdoors above
                // it.
                Direction up = i == 0
                        ? Direction.EAST
                        : Direction.fromDelta(RING[(i + 7) % 8][0] - RING[i % 8][0], 0,
                        RING[(i + 7) % 8][1] - RING[i % 8][1]);
                put(cx, y, cz, stairs(p.stairs, up == null ? Direction.EAST : up, false));
                // Log core with a shroomlight every six steps.
                put(SX, y, SZ, i % 6 == 3 ? Blocks.SHROOMLIGHT.defaultBlockState() : log(Direction.Axis.Y));
                bottom = y;
                last = i;
                // After MIN_STEPS, end where an opening lies two blocks out
                // along the step's outward axis.
                if (i < MIN_STEPS) {
                    continue;
                }
                int[] out = outward(RING[i % 8]);
                int bx = SX + RING[i % 8][0] + out[0] * 2;
                int bz = SZ + RING[i % 8][1] + out[1] * 2;
                if (open(bx, y + 1, bz) && open(bx, y + 2, bz)) {
                    exitDx = out[0];
                    exitDz = out[1];
                    cave = true;
                    break;
                }
            }
            // last stays -1 when even the first step could not be dug. Then nothing is built below
            // the trapdoors.
            if (last < 0) {
                return;
            }
            // Exit direction: toward the cave, or straight out from the last step.
            int[] cell = RING[last % 8];
            if (!cave) {
                int[] out = outward(cell);
                exitDx = out[0];
                exitDz = out[1];
            }
            // Line the shaft: the outer ring where diggable, the inner ring only
            // where a fluid would flow in.
            for (int y2 = -2; y2 >= bottom - 1; y2--) {
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        int ring = Math.max(Math.abs(dx), Math.abs(dz));
                        if (ring == 2 && diggable(SX + dx, y2, SZ + dz)) {
                            put(SX + dx, y2, SZ + dz, p.foundation);
                        } else if (ring == 1 && !get(SX + dx, y2, SZ + dz).getFluidState().isEmpty()) {
                            put(SX + dx, y2, SZ + dz, p.foundation);
                        }
                    }
                }
            }
            // Floor under the landing ring (a solid floor is kept).
            for (int[] r : RING) {
                if (diggable(SX + r[0], bottom - 1, SZ + r[1]) && !get(SX + r[0], bottom - 1, SZ + r[1]).is(p.stairs)) {
                    BlockState below = get(SX + r[0], bottom - 1, SZ + r[1]);
                    if (below.isAir() || !below.getFluidState().isEmpty()) {
                        put(SX + r[0], bottom - 1, SZ + r[1], p.foundation);
                    }
                }
            }
            // Exit tunnel from the last step, stopping once it breaks into open air.
            int ox = SX + cell[0] + exitDx;
            int oz = SZ + cell[1] + exitDz;
            for (int n = 0; n < (cave ? 2 : TUNNEL); n++) {
                int x = ox + exitDx * n;
                int z = oz + exitDz * n;
                // The tunnel stops more than 14 blocks from the centre on either local axis, at a
                // block that cannot be dug, or after 2 cells toward a cave and 8 otherwise. A
                // tunnel from ring cell (0, -1) heading to -z starts at z = -11 and stops at z =
                // -15 after four cells, so its end lantern is never placed.
                if (Math.abs(x) > HALF_X + 2 || Math.abs(z) > HALF_X + 2 || !diggable(x, bottom + 1, z) || !diggable(x, bottom + 2, z)) {
                    break;
                }
                // Openness is read before clearing. An already open pair past the first cell means
                // the tunnel has met a cave or open air, and it ends there.
                boolean wasOpen = open(x, bottom + 1, z) && open(x, bottom + 2, z);
                air(x, bottom + 1, z);
                air(x, bottom + 2, z);
                // The tunnel floor at step level is filled only where air or fluid would leave a
                // gap.
                if (get(x, bottom, z).isAir() || !get(x, bottom, z).getFluidState().isEmpty()) {
                    put(x, bottom, z, p.foundation());
                }
                if (n > 0 && wasOpen) {
                    break;
                }
                if (!cave && n == TUNNEL - 1) {
                    put(x, bottom + 1, z, Blocks.LANTERN);
                }
            }
        }

        /** The outward axis direction of a ring cell. */
        private static int[] outward(int[] cell) {
            // For corner cells x wins: (1, 1) and (1, -1) point to +x and (-1, ±1) point to -x.
            // Edge cells point straight out.
            return cell[0] != 0 ? new int[]{cell[0], 0} : new int[]{0, cell[1]};
        }

        /** Air, natural terrain, fluids, or the site's own foundation, fill and log blocks. */
        private boolean diggable(int x, int y, int z) {
            BlockState state = get(x, y, z);
            // The site's own foundation, fill and log count as diggable. This lets the stair cut
            // the inn's foundation layer at y = -2 and the yard fill, and lets the tunnel pass the
            // shaft lining.
            return state.isAir() || StructureGuard.isNaturalTerrain(state)
                    || !state.getFluidState().isEmpty()
                    || state.is(p.foundation) || state.is(p.fill) || state.is(p.log);
        }

        private boolean open(int x, int y, int z) {
            BlockState state = get(x, y, z);
            return state.isAir() && state.getFluidState().isEmpty();
        }

        // ---------------------------------------------------------------
        // Stage 10: snow cover for snowy palettes.
        // ---------------------------------------------------------------
        void snow() {
            if (!p.snowy) {
                return;
            }
            for (int x = -HALF_X; x <= HALF_X; x++) {
                for (int z = MIN_Z; z <= MAX_Z; z++) {
                    // Only bare grass with air above gets snow, so paths, foundations and anything
                    // standing at y = 0 stay clear.
                    if (get(x, -1, z).is(Blocks.GRASS_BLOCK) && get(x, 0, z).isAir()) {
                        put(x, -1, z, Blocks.GRASS_BLOCK.defaultBlockState().setValue(SnowyDirtBlock.SNOWY, true));
                        put(x, 0, z, Blocks.SNOW);
                    }
                }
            }
        }

        // ---------------------------------------------------------------
        // Stage 11: connect fences, gates, bars and walls to their final neighbours.
        // ---------------------------------------------------------------
        void connect() {
            // This must run after every stage so fences see their final neighbours. A position
            // registered twice is simply recomputed again.
            for (BlockPos pos : connectable) {
                BlockState state = level.getBlockState(pos);
                BlockState joined = Block.updateFromNeighbourShapes(state, level, pos);
                // Block states are shared instances, so an unchanged result compares identical and
                // is not rewritten. A result of air is not written either.
                if (joined != state && !joined.isAir()) {
                    Build.set(level, pos, joined);
                }
            }
        }

        // ---------------------------------------------------------------
        // Stage 12: two creatures spawned in the pen.
        // ---------------------------------------------------------------
        void animals() {
            // Both spawn inside the fence ring, x 7 to 10 and z 3 to 6.
            animal(CreatureEntities.ESCARGOT_LUMINEUX.get(), at(8, 0, 4));
            animal(CreatureEntities.SCARABEE_DE_BRAISE.get(), at(8, 0, 6));
        }

        private void animal(EntityType<? extends Mob> type, BlockPos pos) {
            Mob mob = type.create(level.getLevel());
            if (mob == null) {
                return;
            }
            // The mob is centred on the block, and its random yaw consumes a draw from the site's
            // random.
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            if (mob instanceof AgeableMob ageable) {
                // Age 0 makes an AgeableMob an adult.
                ageable.setAge(0);
            }
            // Keep them from despawning.
            mob.setPersistenceRequired();
            level.addFreshEntity(mob);
        }
    }
}

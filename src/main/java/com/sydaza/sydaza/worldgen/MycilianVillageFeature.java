/*
 * Builds an underground colony as a worldgen feature. After a config gate, a depth check and a
 * space claim, it rolls a layout variant, carves a vaulted cavern, then builds the plaza, huts,
 * paths, plots and extras from one shared plan, and finally spawns colonists and saves the colony,
 * or records a structure entry for ruins. A Ctx created for each placement carries the level,
 * random source, origin, variant and the faction's FactionStyle, and collects the silo chest,
 * forge anvil and bed positions as huts are built. spawn and registerColony read those fields, so
 * every hut must be built before any colonist spawns or the colony is saved. Materials come from
 * FactionStyle, and its usesGlowCaps flag switches between glow caps, mushrooms and water on one
 * side and static lights, basalt and lava on the other.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionStyle;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ColonistTrades;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.farming.GlowCapBlock;
import com.sydaza.sydaza.world.biome.ModBiomes;
import com.sydaza.sydaza.world.structure.GiantWell;
import com.sydaza.sydaza.world.structure.WorldStructures;
import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Génère un hameau, un village, un grand village ou une ruine dans une
 * caverne creusée sur place.
 *
 * <p>Le style des blocs vient de {@link FactionStyle} : le même plan change
 * de matériaux selon la faction.</p>
 */
public class MycilianVillageFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Loot table for ruined-hut chests of any faction other than IGNEEN; hut picks between this
     * and the next key by faction.
     */
    private static final ResourceKey<LootTable> RUINS_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "chests/mycilian_ruins"));
    private static final ResourceKey<LootTable> IGNEEN_RUINS_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "chests/igneen_ruins"));

    /** Chance (/100) de tenter un puits géant près de la colonie. */
    private static final int WELL_CHANCE = 30;

    /**
     * Fixed per feature instance. It selects the heartland biome, the style, the ruin loot table
     * and the colonist entity types for everything this instance builds.
     */
    private final Faction faction;

    public MycilianVillageFeature(Codec<NoneFeatureConfiguration> codec, Faction faction) {
        super(codec);
        this.faction = faction;
    }

    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Config gate comes first, so a disabled setting leaves the world untouched and placement
        // reports failure.
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genColonies)) {
            return false;
        }
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        int y = origin.getY();
        // Accepts origins with Y from -46 up to -13 inclusive; anything at -12 or above, or below
        // -46, is rejected before any claim or random roll.
        if (y >= -12 || y < -46) {
            return false;
        }

        // Réclamation avant de creuser : rien n'est posé sur une place déjà prise.
        if (!StructureGuard.tryClaim(level, origin, 15, 12, "village")) {
            return false;
        }

        // One roll in [0,100) picks the variant. In the heartland, 0–24 gives hamlet, 25–54
        // village, 55–87 grand and 88–99 ruins (25/30/33/12 percent). Elsewhere, 0–39 gives
        // hamlet, 40–69 village, 70–79 grand and 80–99 ruins (40/30/10/20). Example: a pick of 60
        // is GRAND in the heartland but VILLAGE elsewhere.
        int pick = random.nextInt(100);
        // Dans le biome d'origine de la faction, les grands villages sont
        // plus fréquents et les ruines plus rares.
        boolean heartland = level.getBiome(origin).is(
                faction == Faction.MYCILIAN ? ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS
                        : ModBiomes.FOURNAISE_PROFONDE);
        Variant variant = heartland
                ? (pick < 25 ? Variant.HAMLET : pick < 55 ? Variant.VILLAGE
                : pick < 88 ? Variant.GRAND : Variant.RUINS)
                : (pick < 40 ? Variant.HAMLET: pick < 70 ? Variant.VILLAGE
                : pick < 80 ? Variant.GRAND : Variant.RUINS);

        // A single Ctx is passed to every builder below; its silo, forge and beds fill in as huts
        // are placed.
        Ctx ctx = new Ctx(level, random, origin, variant, faction);

        // Carving runs first because every builder writes into the air and floor it leaves; huts,
        // paths and plots then overwrite the random floor decor it scatters.
        carveCavern(ctx);

        // Seule la caverne myciliienne est marquée comme biome lumineux.
        if (faction == Faction.MYCILIAN) {
            // Uses the same radius and height as the carved cavern.
            GlowingCavernBiome.mark(level, origin, variant.radius, variant.height);
        }

        // RUINS reuses the ordinary village layout. The Ctx variant makes the builders skip crops,
        // swap silo chests for barrels, decay huts and add overgrowth.
        switch (variant) {
            case HAMLET  -> buildHamlet(ctx);
            case VILLAGE -> buildVillage(ctx, false);
            case GRAND   -> buildVillage(ctx, true);
            case RUINS   -> buildVillage(ctx, false);
        }

        // Only live variants become colonies. Ruins are instead stored under a per-faction
        // structure name at the origin, and they have no colonists.
        if (variant != Variant.RUINS) {
            registerColony(ctx);
        } else {
            ServerLevel server = level.getLevel();
            WorldStructures.get(server).add(server,
                    faction == Faction.MYCILIAN ? "ruines_myciliennes" : "ruines_igneennes",
                    origin);
        }

        // A second, independent roll: 30 percent of placements of any variant try a giant well,
        // sized from the variant's cavern radius and height.
        if (random.nextInt(100) < WELL_CHANCE) {
            GiantWell.tryBuild(level, random, origin, faction, variant.radius, variant.height);
        }

        // Success is reported whenever the depth check and claim passed, whatever the well attempt
        // did.
        return true;
    }

    // --- Contextes et styles ------------------------------------------------

    private enum Variant {
        /**
         * Each variant carries the id stored on the colony, plus the cavern radius and peak vault
         * height in blocks; GRAND shares VILLAGE's radius of 14 but has one more block of vault.
         */
        HAMLET("hamlet", 11, 7),
        VILLAGE("village", 14, 9),
        GRAND("grand", 14, 10),
        RUINS("ruins", 14, 9);

        final String id;
        final int radius;
        final int height;

        Variant(String id, int radius, int height) {
            this.id = id;
            this.radius = radius;
            this.height = height;
        }
    }

    /** Les cinq types de maison. */
    private enum Hut {
        /**
         * Constant names must match FactionStyle.Part constants, because hut converts with
         * Part.valueOf(kind.name()), which throws IllegalArgumentException for a name it lacks.
         */
        GUARD, SMITH, MERCHANT, ELDER, STORAGE
    }

    /**
     * Mutable state for one placement, shared by all builders and read at the end by spawn and
     * registerColony.
     */
    private static final class Ctx {
        final WorldGenLevel level;
        final RandomSource random;
        final BlockPos origin;
        final Variant variant;
        final Faction faction;
        final FactionStyle style;

        /**
         * silo and forge stay null until siloChest or the SMITH hut sets them. Both stay null in
         * ruins, and forge is null in every hamlet, which has no smith hut.
         */
        BlockPos silo;
        BlockPos forge;
        /**
         * Bed positions per role, filled by the layout methods before spawning and copied into the
         * colony; a role absent from the map has no bed.
         */
        final Map<ColonistRole, BlockPos> beds = new EnumMap<>(ColonistRole.class);

        Ctx(WorldGenLevel level, RandomSource random, BlockPos origin, Variant variant, Faction faction) {
            this.level = level;
            this.random = random;
            this.origin = origin;
            this.variant = variant;
            this.faction = faction;
            this.style = FactionStyle.of(faction);
        }

        boolean ruined() {
            return variant == Variant.RUINS;
        }
    }

    // --- Caverne ------------------------------------------------------------

    /**
     * Creuse une demi-ellipsoïde à la place de la roche et pose un sol dessous.
     */
    private void carveCavern(Ctx ctx) {
        // Scans a square of 2r+3 columns per side, one block wider than the radius all round, from
        // dy -3 up to h+1.
        int r = ctx.variant.radius;
        int h = ctx.variant.height;
        boolean ruins = ctx.ruined();

        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                double distSq = dx * dx + dz * dz;
                // Columns within radius r get a half-ellipsoid ceiling h·sqrt(1−d²/r²), rounded
                // down. Example with r=14 and h=9: the centre gets 9, dx=7,dz=0 gives
                // 9·sqrt(0.75)≈7.79 and so 7, and dx=14 gives 0. The outer ring gets -1, so no air
                // is carved there.
                boolean inside = distSq <= (double) r * r;

                // Plafond plus haut au centre, en voûte.
                int ceiling = inside
                        ? (int) Math.floor(h * Math.sqrt(1.0 - distSq / ((double) r * r)))
                        : -1;

                for (int dy = -3; dy <= h + 1; dy++) {
                    BlockPos pos = ctx.origin.offset(dx, dy, dz);
                    // Branch order matters. Air from 0 to the ceiling comes first, then the floor
                    // at -1, then a backing layer at -2. Every other cell in the box (above the
                    // vault, outside the radius, or at -3) is changed only when it holds a fluid.
                    if (dy >= 0 && dy <= ceiling) {
                        set(ctx, pos, Blocks.AIR.defaultBlockState());
                    } else if (dy == -1 && inside) {
                        // In ruins, 3 floor cells in 10 use ruinFloor instead of the style floor.
                        BlockState floor = ruins && ctx.random.nextInt(10) < 3
                                ? ruinFloor(ctx)
                                : ctx.style.floor(ctx.random);
                        set(ctx, pos, floor);
                    } else if (dy == -2 && inside) {
                        // Deepslate goes under the floor only where the block there does not
                        // occlude, so solid rock is kept and gaps get backing.
                        if (!ctx.level.getBlockState(pos).canOcclude()) {
                            set(ctx, pos, Blocks.DEEPSLATE.defaultBlockState());
                        }
                    } else if (!ctx.level.getBlockState(pos).getFluidState().isEmpty()) {
                        // Les fluides autour de la caverne sont bouchés pour
                        // qu'ils ne l'inondent pas.
                        set(ctx, pos, Blocks.STONE.defaultBlockState());
                    }
                }

                // Decor runs for each column right after that column is carved, so it relies only
                // on this column's ceiling; outer-ring columns get none.
                if (inside) {
                    ceilingAndFloorDecor(ctx, dx, dz, ceiling);
                }
            }
        }
    }

    /**
     * Decorates one carved column: ceiling is that column's highest air offset, and floor decor
     * goes at offset 0.
     */
    private void ceilingAndFloorDecor(Ctx ctx, int dx, int dz, int ceiling) {
        RandomSource rand = ctx.random;
        boolean ruins = ctx.ruined();

        if (ctx.style.usesGlowCaps()) {
            // Lianes luminescentes pendant du plafond.
            if (ceiling >= 2 && rand.nextFloat() < (ruins ? 0.3f : 0.6f)) {
                // top is the block just above the vault. Roots hang only if it occludes and the
                // column is at least three tall (ceiling ≥ 2), with a 60 percent chance, or 30 in
                // ruins.
                BlockPos top = ctx.origin.offset(dx, ceiling + 1, dz);
                if (ctx.level.getBlockState(top).canOcclude()) {
                    // Length is 1 to 3: one, plus a 1-in-2 bonus and a 1-in-4 bonus. With both
                    // bonuses, roots fill ceiling, ceiling−1 and ceiling−2; because ceiling ≥ 2,
                    // the lowest never goes below offset 0.
                    int length = 1 + (rand.nextInt(2) == 0 ? 1 : 0) + (rand.nextInt(4) == 0 ? 1 : 0);
                    for (int i = 0; i < length; i++) {
                        set(ctx, ctx.origin.offset(dx, ceiling - i, dz),
                                ModBlocks.LUMINOUS_ROOTS.get().defaultBlockState());
                    }
                }
            }
            // Champignons, mousse et chapeaux luisants au sol.
            BlockPos floor = ctx.origin.offset(dx, 0, dz);
            // One roll of 60 per column: 0–1 red mushroom, 2–3 brown, 4–11 moss carpet, 12 glow
            // cap (13 too outside ruins), 14 cobweb in ruins only, and the rest left bare. Glow
            // caps therefore land on 2 columns in 60, or 1 in 60 in ruins.
            int roll = rand.nextInt(60);
            if (roll == 0 || roll == 1) {
                set(ctx, floor, Blocks.RED_MUSHROOM.defaultBlockState());
            } else if (roll == 2 || roll == 3) {
                set(ctx, floor, Blocks.BROWN_MUSHROOM.defaultBlockState());
            } else if (roll < 12) {
                set(ctx, floor, Blocks.MOSS_CARPET.defaultBlockState());
            } else if (roll == 12 || (!ruins && roll == 13)) {
                // Moins de chapeaux luisants dans la ruine.
                glowCap(ctx, floor);
            } else if (ruins && roll == 14) {
                set(ctx, floor, Blocks.COBWEB.defaultBlockState());
            }
            // Glow-cap styles stop here; everything below is for styles without them.
            return;
        }

        // Cité igneenne : champilumières et lanternes au plafond, lumière
        // fixe au sol, toiles et feux de camp éteints dans la ruine.
        BlockPos top = ctx.origin.offset(dx, ceiling + 1, dz);
        // Both ceiling options need a solid block above the vault. The shroomlight replaces that
        // block itself, while the chain and hanging lantern take the top two air cells, which is
        // why they need ceiling ≥ 4.
        boolean supported = ctx.level.getBlockState(top).canOcclude();
        // 1 column in 22 (44 in ruins) gets a shroomlight; only columns that miss it can get a
        // lantern, at 1 in 40 (80 in ruins).
        if (supported && ceiling >= 2 && rand.nextInt(ruins ? 44 : 22) == 0) {
            set(ctx, top, Blocks.SHROOMLIGHT.defaultBlockState());
        } else if (supported && ceiling >= 4 && rand.nextInt(ruins ? 80 : 40) == 0) {
            set(ctx, top.below(), Blocks.CHAIN.defaultBlockState());
            set(ctx, top.below(2), Blocks.LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }
        // Floor roll of 90: outside ruins, only 0 places the style's static light; in ruins, 0–1
        // place a cobweb and 2 an unlit campfire.
        int roll = rand.nextInt(90);
        if (!ruins && roll == 0) {
            set(ctx, ctx.origin.offset(dx, 0, dz), ctx.style.staticLight());
        } else if (ruins && roll < 2) {
            set(ctx, ctx.origin.offset(dx, 0, dz), Blocks.COBWEB.defaultBlockState());
        } else if (ruins && roll == 2) {
            set(ctx, ctx.origin.offset(dx, 0, dz), Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(CampfireBlock.LIT, false));
        }
    }

    /**
     * Replacement floor for 30 percent of ruined floor cells: always mycelium for glow-cap styles,
     * otherwise magma 1 time in 10 and ash soil the rest.
     */
    private static BlockState ruinFloor(Ctx ctx) {
        if (ctx.style.usesGlowCaps()) {
            return Blocks.MYCELIUM.defaultBlockState();
        }
        if (ctx.random.nextInt(10) == 0) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        return ModBlocks.ASH_SOIL.get().defaultBlockState();
    }

    /**
     * Repousse envahissante dans la ruine : champignons géants, ou piliers
     * de basalte chez les Igneens.
     */
    private void overgrowth(Ctx ctx) {
        RandomSource rand = ctx.random;
        // Sixteen attempts, each at a random offset in the 25×25 square around the origin, kept
        // only inside a radius-12 circle (dx²+dz² ≤ 144); for example, (9,9) gives 162 and is
        // skipped. Failed attempts are not retried, so fewer than sixteen may grow.
        for (int i = 0; i < 16; i++) {
            int dx = rand.nextInt(25) - 12;
            int dz = rand.nextInt(25) - 12;
            if (dx * dx + dz * dz > 144) {
                continue;
            }
            BlockPos base = ctx.origin.offset(dx, 0, dz);
            // Overgrowth runs after huts, paths and plots, so a growth starts only on a floor cell
            // that is still air.
            if (!ctx.level.getBlockState(base).isAir()) {
                continue;
            }
            // Stem of 2 to 4 blocks, then a 3×3 cap on the layer just above it; styles without
            // glow caps put magma in the cap centre. One growth in three gets a glowCap light on
            // top of its cap.
            int height = 2 + rand.nextInt(3);
            boolean glowing = ctx.style.usesGlowCaps();
            Block stem = glowing ? Blocks.MUSHROOM_STEM : Blocks.BASALT;
            Block cap = glowing
                    ? (rand.nextBoolean() ? Blocks.RED_MUSHROOM_BLOCK : Blocks.BROWN_MUSHROOM_BLOCK)
                    : Blocks.BLACKSTONE;
            for (int y = 0; y < height; y++) {
                set(ctx, base.above(y), stem.defaultBlockState());
            }
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    boolean center = !glowing && x == 0 && z == 0;
                    set(ctx, base.offset(x, height, z),
                            (center ? Blocks.MAGMA_BLOCK : cap).defaultBlockState());
                }
            }
            if (rand.nextInt(3) == 0) {
                glowCap(ctx, base.above(height + 1));
            }
        }
    }

    // --- Disposition --------------------------------------------------------

    private void buildHamlet(Ctx ctx) {
        // Hamlet layout: plaza, two huts reached by paths, and one plot. The elder hut is built
        // with hasSilo, so its right-hand chest becomes the silo; both huts are built before the
        // spawn calls, so ctx.silo is set when colonists read it.
        BlockPos o = ctx.origin;

        plaza(ctx);

        BlockPos elderHut = o.offset(0, 0, -6);
        BlockPos guardHut = o.offset(-6, 0, 1);

        // Each path target is the cell just outside a doorway. The elder hut at z -6 spans z
        // -8..-4 with its door at -4, so the target lies at z -3.
        path(ctx, elderHut.offset(0, 0, 3));
        path(ctx, guardHut.offset(3, 0, 0));

        hut(ctx, elderHut, Direction.SOUTH, Hut.ELDER, true, false);
        hut(ctx, guardHut, Direction.EAST, Hut.GUARD, false, false);

        plot(ctx, o.offset(4, 0, 5));

        // Au hameau, la maison de l'aîné fait aussi office de grange.
        ctx.beds.put(ColonistRole.ELDER, elderHut.offset(0, 0, -1));
        ctx.beds.put(ColonistRole.FARMER, elderHut.offset(1, 0, 1));

        spawn(ctx, ColonistRole.ELDER, elderHut, ctx.beds.get(ColonistRole.ELDER));
        spawn(ctx, ColonistRole.FARMER, o.offset(4, 0, 3), ctx.beds.get(ColonistRole.FARMER));
        // Guards get no bed and spawn close to the plaza pillar.
        spawn(ctx, ColonistRole.GUARD, o.offset(2, 0, 0), null);
        spawn(ctx, ColonistRole.GUARD, o.offset(-2, 0, 1), null);
    }

    /**
     * Five huts face the plaza, with two plots to the south, then either a greenhouse and ravine
     * (grand) or a well. grand also moves the merchant hut from z -9 to -11. It then spans z
     * -13..-9, and its path at x 0 crosses the ravine at z -7..-6, exactly where the bridge deck
     * is laid.
     */
    private void buildVillage(Ctx ctx, boolean grand) {
        BlockPos o = ctx.origin;
        boolean ruins = ctx.ruined();

        plaza(ctx);

        BlockPos guardHut = o.offset(-8, 0, -3);
        BlockPos smithHut = o.offset(8, 0, -3);
        BlockPos merchantHut = grand ? o.offset(0, 0, -11) : o.offset(0, 0, -9);
        BlockPos elderHut = o.offset(9, 0, 3);
        BlockPos storageHut = o.offset(-9, 0, 3);

        // Paths are laid before huts and plots, so those overwrite any path cells they cover; the
        // ravine later cuts the merchant path and the deck restores the crossing.
        path(ctx, guardHut.offset(3, 0, 0));
        path(ctx, smithHut.offset(-3, 0, 0));
        path(ctx, merchantHut.offset(0, 0, 3));
        path(ctx, elderHut.offset(-3, 0, 0));
        path(ctx, storageHut.offset(3, 0, 0));

        hut(ctx, guardHut, Direction.EAST, Hut.GUARD, false, ruins);
        hut(ctx, smithHut, Direction.WEST, Hut.SMITH, false, ruins);
        hut(ctx, merchantHut, Direction.SOUTH, Hut.MERCHANT, false, ruins);
        hut(ctx, elderHut, Direction.WEST, Hut.ELDER, false, ruins);
        hut(ctx, storageHut, Direction.EAST, Hut.STORAGE, false, ruins);

        plot(ctx, o.offset(-6, 0, 7));
        plot(ctx, o.offset(6, 0, 7));

        if (grand) {
            greenhouse(ctx, o.offset(0, 0, 8));
            ravineWithBridge(ctx);
        } else {
            well(ctx, o.offset(0, 0, 6));
        }

        // Ruins return before beds and spawns, leaving the bed map empty and the cavern
        // unpopulated.
        if (ruins) {
            overgrowth(ctx);
            return;
        }

        // Only ELDER, two GUARDs and FARMER are spawned below; the SMITH and MERCHANT beds are
        // only recorded on the colony.
        ctx.beds.put(ColonistRole.SMITH, smithHut.offset(0, 0, 1));
        ctx.beds.put(ColonistRole.MERCHANT, merchantHut.offset(0, 0, 1));
        ctx.beds.put(ColonistRole.ELDER, elderHut.offset(0, 0, -1));
        ctx.beds.put(ColonistRole.FARMER, storageHut.offset(-1, 0, 1));

        // All huts are built by now, so the storage-centre silo and the smith's anvil forge are
        // known to spawn.
        spawn(ctx, ColonistRole.ELDER, elderHut, ctx.beds.get(ColonistRole.ELDER));
        spawn(ctx, ColonistRole.GUARD, o.offset(3, 0, 3), null);
        spawn(ctx, ColonistRole.GUARD, o.offset(-3, 0, 3), null);
        // Le fermier apparaît près de son champ.
        spawn(ctx, ColonistRole.FARMER, o.offset(-6, 0, 5), storageHut.offset(-1, 0, 1));
    }

    // --- Pièces -------------------------------------------------------------

    private void plaza(Ctx ctx) {
        // Brick disc under the floor of 21 cells: the 5×5 square minus its corners, since x²+z² ≤
        // 5 admits (2,1) but not (2,2).
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                if (x * x + z * z <= 5) {
                    set(ctx, ctx.origin.offset(x, -1, z), ctx.style.brick().defaultBlockState());
                }
            }
        }
        // Pilier central de la place, coiffé d'une lumière.
        for (int y = 0; y < 3; y++) {
            set(ctx, ctx.origin.offset(0, y, 0), ctx.style.post().defaultBlockState());
        }
        set(ctx, ctx.origin.offset(0, 3, 0), slabState(ctx.style.brickSlab(), true));
        // The pillar stacks posts at 0–2 and a top slab at 3, then a glow cap or a campfire at 4.
        if (ctx.style.usesGlowCaps()) {
            glowCap(ctx, ctx.origin.offset(0, 4, 0));
        } else {
            set(ctx, ctx.origin.offset(0, 4, 0), Blocks.CAMPFIRE.defaultBlockState());
        }
        // Quatre bancs en marches autour du pilier.
        Block benchStair = ctx.style.usesGlowCaps()
                ? ModBlocks.MUSHROOM_STAIRS.get("pied_champignon").get()
                : Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS;
        // One bench stair on each horizontal side of the pillar, facing that side.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos seat = ctx.origin.relative(side, 1);
            set(ctx, seat, stairState(benchStair, side, false));
        }
    }

    /**
     * A 5×3 soil bed centred on c one block below the floor, with crops on top except in ruins,
     * and a plot light sunk three blocks out at each X end.
     */
    private void plot(Ctx ctx, BlockPos c) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -1; z <= 1; z++) {
                set(ctx, c.offset(x, -1, z), ctx.style.soil());
                if (!ctx.ruined()) {
                    plant(ctx, c.offset(x, 0, z));
                }
            }
        }
        set(ctx, c.offset(-3, -1, 0), ctx.style.plotLight());
        set(ctx, c.offset(3, -1, 0), ctx.style.plotLight());
    }

    /**
     * Writes with flags 2|16, unlike set's 2 alone; in the game's block-update flags, 16 skips
     * neighbour shape updates.
     */
    private void plant(Ctx ctx, BlockPos pos) {
        ctx.level.setBlock(pos, ctx.style.crop(ctx.random), 2 | 16);
    }

    /**
     * 3×3 basin: the centre fluid sits one below the floor (water for glow-cap styles, lava
     * otherwise) inside a brick ring. The floor-level rim is slabs with the centre left open, and
     * in ruins each rim slab is removed on a coin flip.
     */
    private void well(Ctx ctx, BlockPos c) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                boolean center = x == 0 && z == 0;
                set(ctx, c.offset(x, -1, z),
                        center ? (ctx.style.usesGlowCaps() ? Blocks.WATER : Blocks.LAVA).defaultBlockState()
                                : ctx.style.brick().defaultBlockState());
                set(ctx, c.offset(x, 0, z),
                        center || (ctx.ruined() && ctx.random.nextBoolean())
                                ? Blocks.AIR.defaultBlockState()
                                : ctx.style.brickSlab().defaultBlockState());
            }
        }
        // Posts at the four diagonal corners, heights 0 to 2, carry a 3×3 roof tier at 3, with a
        // light on top at 4.
        for (int x = -1; x <= 1; x += 2) {
            for (int z = -1; z <= 1; z += 2) {
                for (int y = 0; y <= 2; y++) {
                    set(ctx, c.offset(x, y, z), ctx.style.post().defaultBlockState());
                }
            }
        }
        roofTier(ctx, c, 3, 1, ctx.style.civicRoof());
        glowCap(ctx, c.offset(0, 4, 0));
    }

    /**
     * 7×7 glass house: corner posts, glass walls, a north doorway at x 0, z -3 that is open at
     * heights 0–1 with glass above, a glass roof over the whole 7×7 at 3, and a 3×3 cap at 4.
     */
    private void greenhouse(Ctx ctx, BlockPos c) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                boolean wall = Math.abs(x) == 3 || Math.abs(z) == 3;
                boolean corner = Math.abs(x) == 3 && Math.abs(z) == 3;
                boolean door = x == 0 && z == -3;
                set(ctx, c.offset(x, -1, z), wall ? ctx.style.brick().defaultBlockState() : ctx.style.soil());
                for (int y = 0; y <= 2; y++) {
                    BlockPos pos = c.offset(x, y, z);
                    // The 5×5 interior gets crops on its floor layer except at the centre, which
                    // later gets a glow cap over a style floor or plot light; all other interior
                    // cells are cleared.
                    if (wall && (!door || y >= 2)) {
                        set(ctx, pos, (corner ? ctx.style.post() : Blocks.GLASS).defaultBlockState());
                    } else if (!wall && y == 0 && !(x == 0 && z == 0)) {
                        plant(ctx, pos);
                    } else {
                        set(ctx, pos, Blocks.AIR.defaultBlockState());
                    }
                }
                set(ctx, c.offset(x, 3, z), Blocks.GLASS.defaultBlockState());
                if (Math.abs(x) <= 1 && Math.abs(z) <= 1) {
                    set(ctx, c.offset(x, 4, z), Blocks.GLASS.defaultBlockState());
                }
            }
        }
        set(ctx, c.offset(0, -1, 0), ctx.style.usesGlowCaps()
                ? ctx.style.floor(ctx.random)
                : ctx.style.plotLight());
        glowCap(ctx, c.offset(0, 0, 0));
    }

    /**
     * Ravin avec pont de planches, au fond duquel coule la lave (ou, chez
     * les Myciliens, poussent quelques lumières).
     */
    private void ravineWithBridge(Ctx ctx) {
        // Trench 23 long (x -11..11) and 2 wide (z -7..-6), air from -1 down to -8 over deepslate
        // at -9. Non-glow-cap styles then refill the bottom air cell at -8 with lava; glow-cap
        // styles get a 1-in-14 shroomlight there and a separate 1-in-8 glow cap one above.
        BlockPos o = ctx.origin;
        // Le ravin court le long de l'axe X, au nord de la place.
        for (int x = -11; x <= 11; x++) {
            for (int z = -7; z <= -6; z++) {
                for (int y = -1; y >= -8; y--) {
                    set(ctx, o.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
                set(ctx, o.offset(x, -9, z), Blocks.DEEPSLATE.defaultBlockState());
                if (!ctx.style.usesGlowCaps()) {
                    set(ctx, o.offset(x, -8, z), Blocks.LAVA.defaultBlockState());
                } else {
                    if (ctx.random.nextInt(14) == 0) {
                        set(ctx, o.offset(x, -8, z), Blocks.SHROOMLIGHT.defaultBlockState());
                    }
                    if (ctx.random.nextInt(8) == 0) {
                        glowCap(ctx, o.offset(x, -8, z).above());
                    }
                }
            }
        }
        // Le tablier.
        for (int x = -1; x <= 1; x++) {
            // Deck at -1 across x -1..1, restoring the floor where the merchant path at x 0
            // crosses.
            for (int z = -7; z <= -6; z++) {
                set(ctx, o.offset(x, -1, z), (ctx.style.usesGlowCaps()
                        ? Blocks.SPRUCE_PLANKS : Blocks.CRIMSON_PLANKS).defaultBlockState());
            }
        }
        // Fences at x ±1 on the deck form the railings, and the four lanterns sit on top of them.
        for (int z = -7; z <= -6; z++) {
            for (int x = -1; x <= 1; x += 2) {
                set(ctx, o.offset(x, 0, z), (ctx.style.usesGlowCaps()
                        ? Blocks.SPRUCE_FENCE : Blocks.CRIMSON_FENCE).defaultBlockState());
            }
        }
        // Quatre lanternes sur les garde-corps.
        set(ctx, o.offset(-1, 1, -7), Blocks.LANTERN.defaultBlockState());
        set(ctx, o.offset(1, 1, -7), Blocks.LANTERN.defaultBlockState());
        set(ctx, o.offset(-1, 1, -6), Blocks.LANTERN.defaultBlockState());
        set(ctx, o.offset(1, 1, -6), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * Une maison, posée sur sa grille de 5×5 : murs, fenêtres, toit à trois
     * étages, lanternes devant l'entrée et mobilier selon le métier.
     */
    private void hut(Ctx ctx, BlockPos c, Direction door, Hut kind, boolean hasSilo, boolean ruined) {
        // Parts are looked up by hut name, so materials can differ per hut kind as well as per
        // faction.
        FactionStyle.Part part = FactionStyle.Part.valueOf(kind.name());
        Block wall = ctx.style.wall(part);
        Block corner = ctx.style.corner(part);
        FactionStyle.Roof roof = ctx.style.roof(part);
        Block window = ctx.style.window(part);

        // --- Enveloppe ------------------------------------------------------
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // The grid is the 5×5 around c. Perimeter cells with |x| or |z| = 2 form walls,
                // corners use the corner block, and the doorway is the perimeter cell two steps
                // toward door. Windows go at height 1 on the middle cell of each other side; for
                // example, door SOUTH puts the doorway at (0,2) and windows at (0,-2), (2,0) and
                // (-2,0).
                boolean perimeter = Math.abs(x) == 2 || Math.abs(z) == 2;
                boolean corner2 = Math.abs(x) == 2 && Math.abs(z) == 2;
                boolean doorway = x == door.getStepX() * 2 && z == door.getStepZ() * 2;
                boolean glazed = perimeter && !corner2 && !doorway && (x == 0 || z == 0);

                // Plancher de brique sous toute la maison.
                set(ctx, c.offset(x, -1, z), ctx.style.brick().defaultBlockState());
                // Interior cells are cleared at all three heights, wiping any cavern decor inside
                // the hut.
                for (int y = 0; y <= 2; y++) {
                    // L'entrée garde un linteau au niveau 2.
                    BlockState state = perimeter && (!doorway || y >= 2)
                            ? (glazed && y == 1 ? window
                                    : corner2 ? corner : wall).defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
                    set(ctx, c.offset(x, y, z), state);
                }
            }
        }

        // Toit à trois étages, coiffé d'une lumière.
        roofTier(ctx, c, 3, 3, roof);
        // Tiers shrink from 7×7 at height 3 to 5×5 at 4 and 3×3 at 5, capped by a light at 6.
        roofTier(ctx, c, 4, 2, roof);
        roofTier(ctx, c, 5, 1, roof);
        glowCap(ctx, c.offset(0, 6, 0));

        // --- Éclairage : deux lanternes suspendues devant la porte ----------
        Direction side = door.getClockWise();
        for (int s = -1; s <= 1; s += 2) {
            // relative(door,3) is the cell just outside the doorway. The lanterns hang two blocks
            // up, one to each side of it, and the barrel and the hay or coal sit at floor level
            // two blocks to each side.
            BlockPos lamp = c.relative(door, 3).relative(side, s).above(2);
            set(ctx, lamp, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        // Un tonneau d'un côté de l'entrée, du foin (ou du charbon côté
        // Igneen) de l'autre.
        set(ctx, c.relative(door, 3).relative(side, 2), Blocks.BARREL.defaultBlockState());
        set(ctx, c.relative(door, 3).relative(side, -2),
                (ctx.style.usesGlowCaps() ? Blocks.HAY_BLOCK : Blocks.COAL_BLOCK).defaultBlockState());

        // --- Intérieur : le mobilier qui dit le métier ----------------------
        if (kind == Hut.SMITH) {
            // Cheminée de brique sur le toit.
            for (int y = 4; y <= 5; y++) {
                set(ctx, c.offset(-2, y, 2), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
            }
            set(ctx, c.offset(-2, 6, 2), Blocks.CAMPFIRE.defaultBlockState());
        }

        // Live huts get an interior light one block east of centre, clear of the north-row
        // furniture.
        if (!ctx.ruined()) {
            glowCap(ctx, c.offset(1, 0, 0));
        }

        // Mobilier le long du mur nord.
        BlockPos left = c.offset(-1, 0, -1);
        // Furniture always lines the north interior row at z -1, whichever way the door faces.
        BlockPos right = c.offset(1, 0, -1);
        BlockPos center = c.offset(0, 0, -1);
        BlockState lectern = Blocks.LECTERN.defaultBlockState()
                .setValue(LecternBlock.FACING, Direction.SOUTH);

        switch (kind) {
            case GUARD -> {
                set(ctx, left, Blocks.BARREL.defaultBlockState());
                set(ctx, right, Blocks.GRINDSTONE.defaultBlockState());
            }
            case SMITH -> {
                // Le haut fourneau est allumé dès la génération.
                set(ctx, right, Blocks.BLAST_FURNACE.defaultBlockState()
                        .setValue(AbstractFurnaceBlock.LIT, true)
                        .setValue(AbstractFurnaceBlock.FACING, Direction.SOUTH));
                set(ctx, center, Blocks.ANVIL.defaultBlockState());
                set(ctx, left, Blocks.GRINDSTONE.defaultBlockState());
                // The anvil cell becomes the forge mark, which is handed only to the smith and
                // stored on the colony.
                ctx.forge = center;
            }
            case MERCHANT -> {
                set(ctx, left, Blocks.BARREL.defaultBlockState());
                set(ctx, right, Blocks.BARREL.defaultBlockState());
                set(ctx, center, lectern);
            }
            case ELDER -> {
                set(ctx, left, Blocks.BOOKSHELF.defaultBlockState());
                Block throne = ctx.style.usesGlowCaps()
                        ? ModBlocks.MUSHROOM_STAIRS.get("pied_champignon").get()
                        : Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS;
                set(ctx, center, stairState(throne, Direction.NORTH, false));
                // Only the hamlet passes hasSilo; village elders get a second bookshelf instead.
                if (hasSilo) {
                    siloChest(ctx, right);
                } else {
                    set(ctx, right, Blocks.BOOKSHELF.defaultBlockState());
                }
            }
            case STORAGE -> {
                set(ctx, left, Blocks.BARREL.defaultBlockState());
                set(ctx, right, Blocks.BARREL.defaultBlockState());
                // In a village this is the only siloChest call, so the storage centre becomes the
                // silo.
                siloChest(ctx, center);
            }
        }

        // Ruin handling uses ctx.ruined() for decay and the ruined argument for the loot chest.
        // The chest takes the north-centre cell, replacing the lectern, throne or barrel there,
        // and is skipped for the smith so the anvil stays.
        if (ctx.ruined()) {
            decay(ctx, c);
            if (ruined && kind != Hut.SMITH) {
                BlockPos chest = c.offset(0, 0, -1);
                set(ctx, chest, Blocks.CHEST.defaultBlockState()
                        .setValue(ChestBlock.FACING, Direction.SOUTH));
                if (ctx.level.getBlockEntity(chest) instanceof ChestBlockEntity be) {
                    be.setLootTable(ctx.faction == Faction.IGNEEN ? IGNEEN_RUINS_LOOT : RUINS_LOOT);
                }
            }
        }
    }

    /**
     * Un étage du toit : plein au centre, marches tournées vers l'intérieur
     * en bordure, dalles aux coins.
     */
    private void roofTier(Ctx ctx, BlockPos c, int y, int half, FactionStyle.Roof roof) {
        // A square of side 2·half+1 at height y: interior cells are full blocks, edge cells are
        // stairs facing inward via out.getOpposite(), and the four corners are bottom slabs.
        // Example with half 3: a 5×5 full core, and the edge cell x=3, z=0 gets a stair facing
        // WEST.
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                boolean edge = Math.abs(x) == half || Math.abs(z) == half;
                BlockPos pos = c.offset(x, y, z);
                if (!edge) {
                    set(ctx, pos, roof.full().defaultBlockState());
                } else if (Math.abs(x) == half && Math.abs(z) == half) {
                    set(ctx, pos, slabState(roof.slab(), false));
                } else {
                    Direction out = Math.abs(x) == half ? (x > 0 ? Direction.EAST : Direction.WEST)
                            : (z > 0 ? Direction.SOUTH : Direction.NORTH);
                    set(ctx, pos, stairState(roof.stair(), out.getOpposite(), false));
                }
            }
        }
    }

    /**
     * Coffre garni du féculent de la faction ; le premier posé devient le
     * silo de la colonie.
     */
    private void siloChest(Ctx ctx, BlockPos pos) {
        // A ruined silo stays a barrel and returns before ctx.silo is assigned, so ruins never
        // have a silo.
        if (ctx.ruined()) {
            // Dans la ruine, un simple tonneau vide.
            set(ctx, pos, Blocks.BARREL.defaultBlockState());
            return;
        }
        set(ctx, pos, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.SOUTH));
        if (ctx.level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            // Slot 0 gets the faction staple, 16 to 32 items (16 + nextInt(17)).
            chest.setItem(0, new ItemStack(
                    ColonistTrades.staple(ctx.faction),
                    16 + ctx.random.nextInt(17)));
        }
        // Le premier coffre posé devient le silo.
        if (ctx.silo == null) {
            ctx.silo = pos;
        }
    }

    /** Ruine : trous dans l'enveloppe, toiles qui bouchent les embrasures. */
    private void decay(Ctx ctx, BlockPos c) {
        // Scans a 7×7 box from height 0 to 5 around c. Shell means outside the 3×3 core or at
        // height 3 and above, so the interior furniture survives, while the ±3 ring reaches the
        // doorstep barrel and hay. Each non-air shell block has a 40 percent chance of change,
        // turning to cobweb 1 time in 4: about 10 percent cobweb and 30 percent air overall.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = 0; y <= 5; y++) {
                    BlockPos pos = c.offset(x, y, z);
                    boolean shell = Math.abs(x) >= 2 || Math.abs(z) >= 2 || y >= 3;
                    if (!shell || ctx.level.getBlockState(pos).isAir()) {
                        continue;
                    }
                    if (ctx.random.nextFloat() < 0.4f) {
                        set(ctx, pos, ctx.random.nextInt(4) == 0
                                ? Blocks.COBWEB.defaultBlockState()
                                : Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    // --- Chemins ------------------------------------------------------------

    /**
     * Chemin en L du centre jusqu'à la cible, d'abord en X puis en Z, dans
     * le sol sous la place. Seuls les blocs pleins sont remplacés.
     */
    private void path(Ctx ctx, BlockPos target) {
        // Works in absolute coordinates one block below the origin; the target's Y is ignored.
        BlockPos o = ctx.origin;
        int cx = o.getX();
        int cz = o.getZ();
        int y = o.getY() - 1;
        int stepX = Integer.signum(target.getX() - cx);
        int stepZ = Integer.signum(target.getZ() - cz);
        int x = cx;
        int z = cz;
        // X is walked first, then Z, stepping before each write, so the start cell is skipped and
        // the target is included. Example: a target at origin offset (-3,0,1) writes x -1, -2, -3
        // at z 0, then (-3, z 1). A zero signum ends that leg at once.
        while (x != target.getX()) {
            x += stepX;
            pathCell(ctx, new BlockPos(x, y, z));
        }
        while (z != target.getZ()) {
            z += stepZ;
            pathCell(ctx, new BlockPos(x, y, z));
        }
    }

    private void pathCell(Ctx ctx, BlockPos pos) {
        // Only occluding blocks become path, so carved air, crops and non-full blocks are left as
        // they are.
        if (ctx.level.getBlockState(pos).canOcclude()) {
            set(ctx, pos, ctx.style.path().defaultBlockState());
        }
    }

    // --- Habitants et enregistrement ----------------------------------------

    private void spawn(Ctx ctx, ColonistRole role, BlockPos at, BlockPos bed) {
        // create may return null, in which case this colonist is skipped.
        MycilianEntity mob = (MycilianEntity) ModEntities.colonist(ctx.faction, role).create(ctx.level.getLevel());
        if (mob == null) {
            return;
        }
        // Centred on the block, facing a random yaw in [0,360).
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, ctx.random.nextFloat() * 360.0f, 0.0f);
        mob.setHome(ctx.origin);
        // Seul le forgeron connaît la forge.
        mob.setMarks(bed, ctx.silo, role == ColonistRole.SMITH ? ctx.forge : null);
        // Spawned as a structure mob and marked persistent, so it is not despawned like a natural
        // mob.
        mob.finalizeSpawn(ctx.level, ctx.level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        mob.setPersistenceRequired();
        ctx.level.addFreshEntity(mob);
    }

    private void registerColony(Ctx ctx) {
        ServerLevel serverLevel = ctx.level.getLevel();
        // The third argument is game time plus 24000 plus nextInt(24000), one to two in-game days
        // of ticks ahead; for example, time 100000 with a roll of 5000 gives 129000.
        ColonySavedData.Colony colony = new ColonySavedData.Colony(ctx.origin, ctx.variant.id,
                serverLevel.getGameTime() + 24000L + ctx.random.nextInt(24000));
        colony.faction = ctx.faction;
        colony.dimension = serverLevel.dimension();
        colony.silo = ctx.silo;
        colony.forge = ctx.forge;
        // Copies only roles that were given a bed; guards with null beds were never put in the
        // map.
        colony.beds.putAll(ctx.beds);
        ColonySavedData.get(serverLevel).add(colony);
    }

    // --- Outils -------------------------------------------------------------

    /** Chapeau luisant à phase aléatoire, ou la lumière fixe du style. */
    private void glowCap(Ctx ctx, BlockPos pos) {
        // Styles without glow caps get their static light instead, which lets the shared plan call
        // glowCap for every faction.
        if (!ctx.style.usesGlowCaps()) {
            set(ctx, pos, ctx.style.staticLight());
            return;
        }
        Block block = ModBlocks.GLOW_CAP.get();
        set(ctx, pos, block.defaultBlockState().setValue(GlowCapBlock.PHASE, ctx.random.nextInt(4)));
        // Each cap starts in a random one of four PHASE values and gets its first scheduled tick
        // 20 to 59 ticks later.
        ctx.level.scheduleTick(pos, block, 20 + ctx.random.nextInt(40));
    }

    /**
     * Every caller passes top false, so all stairs placed here are bottom-half.
     */
    private static BlockState stairState(Block stair, Direction facing, boolean top) {
        return stair.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, top ? Half.TOP : Half.BOTTOM);
    }

    /**
     * The plaza pillar uses a top slab; the roof corners use bottom slabs.
     */
    private static BlockState slabState(Block slab, boolean top) {
        return slab.defaultBlockState().setValue(SlabBlock.TYPE, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    /**
     * The only write path besides plant, using flag 2; the state is placed whatever the cell held
     * before.
     */
    private static void set(Ctx ctx, BlockPos pos, BlockState state) {
        ctx.level.setBlock(pos, state, 2);
    }
}

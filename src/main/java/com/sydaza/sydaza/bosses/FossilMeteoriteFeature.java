package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.worldgen.ModFeatures;
import com.sydaza.sydaza.worldgen.RichCavernFeature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Caverne riche a meteorite fossile : pose la caverne, enfouit quelques reliques dans la roche
 * alentour et, rarement, remplace une pierre du fond par un minerai meteorique isole.
 */
public class FossilMeteoriteFeature extends RichCavernFeature {
    /**
     * Chance, par placement, qu'un minerai meteorique isole soit pose (7 %).
     */
    public static final float LONE_ORE_CHANCE = 0.07F;

    /**
     * Rayon horizontal de recherche des emplacements de reliques autour du centre.
     */
    private static final int SEARCH_RADIUS = 3;

    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> RELICS =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.LOOT_TABLE,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "sydaza", "archaeology/meteorite_fossile"));

    public static final DeferredHolder<Feature<?>, FossilMeteoriteFeature> FEATURE =
            ModFeatures.FEATURES.register("meteorite_fossile_ancienne", FossilMeteoriteFeature::new);

    /** Ne fait que charger la classe, pour que l'enregistrement ci-dessus soit execute. */
    static void init() {
    }

    public FossilMeteoriteFeature() {
        super(com.sydaza.sydaza.worldgen.RichCavernConfiguration.CODEC);
    }

    /**
     * Enfouit de une a trois reliques (sable ou gravier suspect) dans la roche autour du centre.
     * Chaque tentative descend une colonne jusqu'au premier bloc solide et ne pose la relique
     * que sur de la roche naturelle reposant sur un bloc plein.
     *
     * <p>Les feuilles sont exclues : une relique enfouie dans un arbre ne serait pas trouvee.</p>
     */
    private static void buryRelics(net.minecraft.world.level.WorldGenLevel level,
                                   net.minecraft.util.RandomSource random, BlockPos center) {
        int wanted = 1 + random.nextInt(3);
        // The column is scanned from center+3 down to center-4, eight blocks. A column with no
        // solid block in that span gets no relic.
        int min = center.getY() - 4;
        int max = center.getY() + 3;
        // At most 30 columns are tried, so fewer relics than wanted can be placed.
        for (int attempt = 0; attempt < 30 && wanted > 0; attempt++) {
            // nextInt(7) - 3 gives an offset from -3 to 3, so relics land in a 7x7 square around
            // the center.
            int x = center.getX() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int z = center.getZ() + random.nextInt(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            for (int y = max; y >= min; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                if (state.isAir() || state.canBeReplaced()) continue; // descend jusqu'au premier bloc solide
                boolean rock = state.is(net.minecraft.world.level.block.Blocks.BLACKSTONE)
                        || state.is(net.minecraft.world.level.block.Blocks.BASALT)
                        || state.is(net.minecraft.world.level.block.Blocks.SMOOTH_BASALT)
                        || (state.canOcclude()
                        && com.sydaza.sydaza.worldgen.StructureGuard.isNaturalTerrain(state)
                        && !(state.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock));
                if (!rock) break; // colonne arretee : le premier bloc solide n'est pas de la roche naturelle
                // Point d'appui verifie juste en dessous avant de poser le bloc suspect : sinon il
                // pourrait tomber.
                if (!level.getBlockState(pos.below()).canOcclude()) break;
                // Sand becomes suspicious sand. Any other rock, basalt included, becomes
                // suspicious gravel.
                net.minecraft.world.level.block.state.BlockState suspicious = state.is(net.minecraft.tags.BlockTags.SAND)
                        ? net.minecraft.world.level.block.Blocks.SUSPICIOUS_SAND.defaultBlockState()
                        : net.minecraft.world.level.block.Blocks.SUSPICIOUS_GRAVEL.defaultBlockState();
                // Flag 2 sends the change to clients without updating neighbours.
                level.setBlock(pos, suspicious, 2);
                // The loot table is set only if the placed block has a brushable block entity. The
                // seed comes from the feature's random source.
                if (level.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.BrushableBlockEntity brush) {
                    brush.setLootTable(RELICS, random.nextLong());
                }
                wanted--;
                // Only the first solid block of a column is considered, so each column holds at
                // most one relic.
                break;
            }
        }
    }

    @Override
    public boolean place(net.minecraft.world.level.levelgen.feature.FeaturePlaceContext<com.sydaza.sydaza.worldgen.RichCavernConfiguration> context) {
        // Si la caverne n'a pas ete posee, rien d'autre ne l'est.
        if (!super.place(context)) return false;
        net.minecraft.util.RandomSource random = context.random();
        net.minecraft.world.level.WorldGenLevel level = context.level();
        BlockPos center = context.origin();

        // Relics are placed before the ore roll. The ore replaces only blackstone or basalt, so it
        // never overwrites a suspicious block.
        buryRelics(level, random, center);

        // The ore is placed only when nextFloat() is below 0.07, which is 7 % of placements.
        if (random.nextFloat() >= LONE_ORE_CHANCE) return true;

        // Remplace une seule pierre (blackstone ou basalte) pres du fond par le minerai meteorique.
        net.minecraft.world.level.block.state.BlockState ore =
                OreBlocks.MINERAI_METEORIQUE.get().defaultBlockState();
        for (int attempt = 0; attempt < 24; attempt++) {
            // x and z range from -3 to 3, and y from the center down to three below it.
            BlockPos pos = center.offset(random.nextInt(7) - 3, -random.nextInt(4), random.nextInt(7) - 3);
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (state.is(net.minecraft.world.level.block.Blocks.BLACKSTONE)
                    || state.is(net.minecraft.world.level.block.Blocks.BASALT)
                    || state.is(net.minecraft.world.level.block.Blocks.SMOOTH_BASALT)) {
                level.setBlock(pos, ore, 2);
                // At most one ore is placed. If none of the 24 tries hits blackstone or basalt, no
                // ore is placed.
                break;
            }
        }

        return true;
    }
}

/*
 * Builds the surface rule tree that picks floor, under-floor and ceiling blocks for eight biomes
 * from ModBiomes. build() gates everything on height, then dispatches on biome to one private
 * method per biome. Each of those methods layers noise-thresholded choices in sequences where the
 * first branch that yields a block wins. The state helper turns a Block into the leaf rule. The
 * ModBlocks, OreBlocks and BiomeBlocks get() calls run once, while the tree is built, not for each
 * block placed.
 */
package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.ores.OreBlocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Noises;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.placement.CaveSurface;

final class BiomeSurfaceRules {
    private BiomeSurfaceRules() {}

    /**
     * Each biome check is one entry of a single sequence, so at most one biome's rules apply to a
     * block. A block in an unlisted biome, or one whose biome branch yields nothing, gets no state
     * from this tree.
     */
    static SurfaceRules.RuleSource build() {
        // With a multiplier of 0, yBlockCheck compares the block's y directly with minimum build
        // height plus 6. The six lowest layers never match: in a world whose bottom is -64, that
        // is y -64 to -59.
        return SurfaceRules.ifTrue(
                SurfaceRules.yBlockCheck(VerticalAnchor.aboveBottom(6), 0),
                SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.CAVERNE_LUMINEUSE),
                                glowingCavern()),
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.FORET_DE_CHAMPIGNONS_GEANTS),
                                mushroomForest()),
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.MARAIS_SPONGIEUX),
                                marsh()),
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.GOUFFRE_DE_CRISTAL),
                                crystalChasm()),
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.RUINES_BRULEES),
                                burntRuins()),
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.FOURNAISE_PROFONDE),
                                deepFurnace()),
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.CHAMPS_DE_BASALTE),
                                basaltFields()),
                        SurfaceRules.ifTrue(SurfaceRules.isBiome(ModBiomes.DELTA_DE_BRAISE),
                                emberDelta())));
    }

    /**
     * Floor choice runs in order: RESONANT_SOIL where PATCH noise is at least 0.05, else moss
     * where SURFACE lies in -0.25..0.25, else clay where GRAVEL is at least 0.3. A floor block
     * failing all three has no fallback and gets no state. Ceilings turn to moss only inside a
     * CALCITE band of -0.1..0.2, and nothing below the floor is set.
     */
    private static SurfaceRules.RuleSource glowingCavern() {
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.PATCH, 0.05),
                                state(ModBlocks.RESONANT_SOIL.get())),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.SURFACE, -0.25, 0.25),
                                state(Blocks.MOSS_BLOCK)),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, 0.3),
                                state(Blocks.CLAY)))),
                SurfaceRules.ifTrue(SurfaceRules.ON_CEILING,
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.CALCITE, -0.1, 0.2),
                                state(Blocks.MOSS_BLOCK))));
    }

    /**
     * PATCH is tested first, so a spot with PATCH 0.2 and GRAVEL 0.3 becomes RESONANT_SOIL, not
     * podzol. Mycelium is the unconditional last entry, so every floor block gets a state. The
     * layer under the floor is always dirt, and ceilings are left alone.
     */
    private static SurfaceRules.RuleSource mushroomForest() {
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.PATCH, 0.15),
                                state(ModBlocks.RESONANT_SOIL.get())),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, 0.25),
                                state(Blocks.PODZOL)),
                        state(Blocks.MYCELIUM))),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR, state(Blocks.DIRT)));
    }

    /**
     * SWAMP noise at or above 0.0 wins first, so clay can only appear where SWAMP is negative and
     * PATCH is at least 0.2. Mud is the floor fallback and the only choice beneath the floor.
     * Ceilings get moss only where SURFACE lies in -0.2..0.3.
     */
    private static SurfaceRules.RuleSource marsh() {
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.SWAMP, 0.0),
                                state(Blocks.MOSS_BLOCK)),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.PATCH, 0.2),
                                state(Blocks.CLAY)),
                        state(Blocks.MUD))),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR, state(Blocks.MUD)),
                SurfaceRules.ifTrue(SurfaceRules.ON_CEILING,
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.SURFACE, -0.2, 0.3),
                                state(Blocks.MOSS_BLOCK))));
    }

    private static SurfaceRules.RuleSource crystalChasm() {
        // SurfaceRules.state takes a BlockState, so the OreBlocks default state is fetched here
        // and passed directly instead of going through the Block-based helper.
        BlockState echo = OreBlocks.BLOC_DE_CRISTAL_D_ECHO.get().defaultBlockState();
        // One rule object serves both floor and ceiling, so the two surfaces share thresholds.
        // BLOC_DE_CRISTAL_D_ECHO goes where CALCITE is at least 0.25, else amethyst where PATCH is
        // non-negative, else calcite as the fallback.
        SurfaceRules.RuleSource crystal = SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.CALCITE, 0.25),
                        SurfaceRules.state(echo)),
                SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.PATCH, 0.0),
                        state(Blocks.AMETHYST_BLOCK)),
                state(Blocks.CALCITE));

        // Below the floor, only a GRAVEL band of -0.2..0.2 becomes smooth basalt. Outside that
        // band the under-floor layer gets no state.
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, crystal),
                SurfaceRules.ifTrue(SurfaceRules.ON_CEILING, crystal),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR,
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, -0.2, 0.2),
                                state(Blocks.SMOOTH_BASALT))));
    }

    /**
     * Floor order is ASH_SOIL where PATCH is at least 0.1, gravel where GRAVEL is at least 0.35,
     * coarse dirt where SURFACE is at least 0.3, then TERRE_BRULEE as the fallback, so every floor
     * block gets a state.
     */
    private static SurfaceRules.RuleSource burntRuins() {
        // Resolved once and shared by the floor fallback and the under-floor rule.
        Block burnt = BiomeBlocks.TERRE_BRULEE.get();
        // Under the floor, stoneDepthCheck with offset 1 and no surface depth allows stone depths
        // up to 2. The ON_FLOOR branch always yields a state for depth 1, so only the single block
        // directly beneath the floor becomes TERRE_BRULEE; deeper layers get nothing.
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.PATCH, 0.1),
                                state(ModBlocks.ASH_SOIL.get())),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, 0.35),
                                state(Blocks.GRAVEL)),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.SURFACE, 0.3),
                                state(Blocks.COARSE_DIRT)),
                        state(burnt))),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR,
                        SurfaceRules.ifTrue(SurfaceRules.stoneDepthCheck(1, false, CaveSurface.FLOOR),
                                state(burnt))));
    }

    /**
     * Magma takes priority where NETHER_STATE_SELECTOR is at least 0.3. Below that, PATCH and then
     * GRAVEL, both split at 0.0, give ASH_SOIL and blackstone, with basalt where both are
     * negative. Under-floor and ceiling repeat the blackstone/basalt split on GRAVEL and SURFACE
     * at 0.0, so all three surfaces always get a state.
     */
    private static SurfaceRules.RuleSource deepFurnace() {
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.NETHER_STATE_SELECTOR, 0.3),
                                state(Blocks.MAGMA_BLOCK)),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.PATCH, 0.0),
                                state(ModBlocks.ASH_SOIL.get())),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, 0.0),
                                state(Blocks.BLACKSTONE)),
                        state(Blocks.BASALT))),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, 0.0),
                                state(Blocks.BLACKSTONE)),
                        state(Blocks.BASALT))),
                SurfaceRules.ifTrue(SurfaceRules.ON_CEILING, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.SURFACE, 0.0),
                                state(Blocks.BLACKSTONE)),
                        state(Blocks.BASALT))));
    }

    /**
     * Uses the deepFurnace floor order with stricter magma and ASH_SOIL thresholds (0.5 and 0.15).
     * A smooth basalt band where SURFACE lies in -0.2..0.2 is checked before the GRAVEL 0.25
     * blackstone test. Under the floor is always basalt, and ceilings become blackstone only
     * within a CALCITE band of -0.1..0.2, basalt elsewhere.
     */
    private static SurfaceRules.RuleSource basaltFields() {
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.NETHER_STATE_SELECTOR, 0.5),
                                state(Blocks.MAGMA_BLOCK)),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.PATCH, 0.15),
                                state(ModBlocks.ASH_SOIL.get())),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.SURFACE, -0.2, 0.2),
                                state(Blocks.SMOOTH_BASALT)),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, 0.25),
                                state(Blocks.BLACKSTONE)),
                        state(Blocks.BASALT))),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR, state(Blocks.BASALT)),
                SurfaceRules.ifTrue(SurfaceRules.ON_CEILING, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.CALCITE, -0.1, 0.2),
                                state(Blocks.BLACKSTONE)),
                        state(Blocks.BASALT))));
    }

    /**
     * Floors fall back to ASH_SOIL rather than basalt: magma where NETHER_STATE_SELECTOR is at
     * least 0.35, basalt where GRAVEL is at least 0.3, ASH_SOIL otherwise. Under the floor is
     * always basalt, and ceilings split at SURFACE 0.0 into blackstone and basalt.
     */
    private static SurfaceRules.RuleSource emberDelta() {
        return SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.NETHER_STATE_SELECTOR, 0.35),
                                state(Blocks.MAGMA_BLOCK)),
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.GRAVEL, 0.3),
                                state(Blocks.BASALT)),
                        state(ModBlocks.ASH_SOIL.get()))),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR, state(Blocks.BASALT)),
                SurfaceRules.ifTrue(SurfaceRules.ON_CEILING, SurfaceRules.sequence(
                        SurfaceRules.ifTrue(SurfaceRules.noiseCondition(Noises.SURFACE, 0.0),
                                state(Blocks.BLACKSTONE)),
                        state(Blocks.BASALT))));
    }

    /**
     * Leaf helper for every Block-based rule above; it uses the default state, so no block
     * property is varied by these surface rules.
     */
    private static SurfaceRules.RuleSource state(Block block) {
        return SurfaceRules.state(block.defaultBlockState());
    }
}

/*
 * Generates a plank rope bridge across an air gap between two solid ledges. `place` first checks
 * the config switch and the origin. `find` then tries both horizontal axes and five deck heights
 * for a spot over a deep drop with a ledge on each side. Next the space is claimed through
 * StructureGuard and the bridge is recorded in WorldStructures with a minimum spacing between
 * bridges. Only after both checks pass does `build` write any blocks, using a randomly chosen
 * faction style, and a further roll may add two guards. A refusal at any earlier step returns
 * false before any block is placed.
 */
package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.sydaza.sydaza.worldgen.StructureGuard;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Pont de corde suspendu : un tablier de planches + deux rambardes de barrières
 * traversant un vide entre deux plates-formes, porté par des chaînes.
 *
 * <p>Un pont sur trois reçoit un garde à chacune de ses extrémités.</p>
 */
public class RopeBridgeFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * MAX_HALF is the farthest ledge searched on each side, so the deck is at most 14 + 14 - 1 =
     * 27 blocks long. MIN_SPAN is the shortest deck allowed. MIN_DROP is the least depth of air
     * required under the middle of the deck.
     */
    private static final int MAX_HALF = 14;
    private static final int MIN_SPAN = 5;
    private static final int MIN_DROP = 6;
    /** Séparation minimale entre deux ponts. */
    private static final int SPACING = 48;

    public RopeBridgeFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /** Axe du pont et extension de part et d'autre de l'origine (blocs d'appui compris). */
    private record Span(Direction axis, int deckY, int back, int ahead) {}

    @Override
    @SuppressWarnings("deprecation")
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!WorldgenSwitch.allowed(context, SydazaConfig.INSTANCE.genRopeBridges))
            return false;
        final WorldGenLevel level = context.level();
        final RandomSource random = context.random();
        final BlockPos o = context.origin();
        // L'origine doit être dans le vide et pas dans les dernières rangées du monde.
        if (!level.getBlockState(o).isAir() || o.getY() < level.getMinBuildHeight() + 12) return false;

        final Span span = find(level, random, o);
        if (span == null) return false;

        // The sphere radius is the longer half plus 2. With back 6 and ahead 9 the radius is 11,
        // which reaches past the farther ledge and its posts.
        if (!StructureGuard.tryClaimSphere(level, o, Math.max(span.back, span.ahead) + 2, null)) return false;

        final ServerLevel server = level.getLevel();
        // The registered point uses the origin's X and Z at one block above the deck, which puts
        // it on the walking surface.
        final BlockPos center = new BlockPos(o.getX(), span.deckY + 1, o.getZ());
        final WorldStructures structures = WorldStructures.get(server);
        // `addIfClear` refuses when another rope bridge lies within 48 blocks horizontally in the
        // same dimension. Otherwise it records this bridge, all under one lock.
        if (!structures.addIfClear(server.dimension(), WorldStructures.ROPE_BRIDGE, center, SPACING)) return false;

        final PeopleStyle style = PeopleStyle.of(random.nextBoolean() ? Faction.MYCILIAN : Faction.IGNEEN);
        build(level, random, o, span, style);
        // 1 pont sur 3 : un garde à chaque extrémité.
        if (random.nextInt(3) == 0) {
            // Each guard stands one block above a ledge block, so it sits at an end of the deck.
            // The Bridge record passes the same middle, axis and extents that `build` used.
            final BlockPos mid = new BlockPos(o.getX(), span.deckY, o.getZ());
            final BridgeGuards.Bridge bridge = new BridgeGuards.Bridge(mid, span.axis, span.back, span.ahead);
            BridgeGuards.spawnGuard(level, random, style.faction, mid.relative(span.axis, span.ahead).above(), bridge);
            BridgeGuards.spawnGuard(level, random, style.faction, mid.relative(span.axis, -span.back).above(), bridge);
        }
        return true;
    }

    /** Cherche le premier axe/altitude offrant deux plates-formes encadrant le pont. */
    private Span find(final WorldGenLevel level, final RandomSource random, final BlockPos o) {
        // Only positive directions are listed, because `ledge` also scans the opposite way. The
        // random order stops EAST from always winning when both axes fit.
        final Direction[] axes = random.nextBoolean()
                ? new Direction[] { Direction.EAST, Direction.SOUTH }
                : new Direction[] { Direction.SOUTH, Direction.EAST };
        for (Direction axis : axes) {
            // 5 altitudes testées, de l'origine vers le bas.
            for (int dy = 0; dy >= -4; dy--) {
                // With dy running from 0 to -4, the deck height ranges from origin Y - 1 down to
                // origin Y - 5.
                final int deckY = o.getY() + dy - 1;
                final BlockPos mid = new BlockPos(o.getX(), deckY, o.getZ());
                if (!voidColumn(level, mid) || drop(level, mid) < MIN_DROP) continue;
                final int ahead = ledge(level, mid, axis);
                // The backward scan is skipped once the forward one has already failed.
                final int back = ahead < 0 ? -1 : ledge(level, mid, axis.getOpposite());
                if (ahead <= 0 || back <= 0) continue;
                // For example, ahead 3 and back 2 give 4 deck blocks, below MIN_SPAN, so the spot
                // is rejected. Ahead 3 and back 3 give 5 and pass.
                if (ahead + back - 1 < MIN_SPAN) continue;
                return new Span(axis, deckY, back, ahead);
            }
        }
        return null;
    }

    /** Distance jusqu'à la plate-forme (blocs d'appui inclus), ou -1. */
    private int ledge(final WorldGenLevel level, final BlockPos mid, final Direction dir) {
        for (int k = 1; k <= MAX_HALF; k++) {
            final BlockPos deck = mid.relative(dir, k);
            // The scan stops with -1 as soon as `Build.writable` rejects the position two blocks
            // beyond the current one.
            if (!Build.writable(level, deck.relative(dir, 2))) return -1;
            final BlockState at = level.getBlockState(deck);
            // A three-high air column means this position is still over the gap, so the walk goes
            // on outward.
            if (voidColumn(level, deck)) continue;
            // Le bloc d'appui doit être plein, avec deux blocs d'air au-dessus.
            if (at.canOcclude() && level.getBlockState(deck.above()).isAir()
                    && level.getBlockState(deck.above(2)).isAir()) return k;
            // Anything else ends the search: a solid block with no headroom, a block that does not
            // occlude, or a partly filled column. The gap must open straight onto a usable ledge.
            return -1;
        }
        return -1;
    }

    /** Colonne d'air de 3 blocs de haut au niveau du tablier. */
    private static boolean voidColumn(final WorldGenLevel level, final BlockPos deck) {
        return level.getBlockState(deck).isAir()
                && level.getBlockState(deck.above()).isAir()
                && level.getBlockState(deck.above(2)).isAir();
    }

    /** Profondeur de vide sous le tablier. */
    private static int drop(final WorldGenLevel level, final BlockPos deck) {
        int depth = 0;
        BlockPos probe = deck.below();
        // Depth stops at 40, or at the bottom of the world, because it is only compared with
        // MIN_DROP.
        while (depth < 40 && level.getBlockState(probe).isAir() && probe.getY() > level.getMinBuildHeight()) {
            depth++;
            probe = probe.below();
        }
        return depth;
    }

    private void build(final WorldGenLevel level, final RandomSource random, final BlockPos o,
                       final Span span, final PeopleStyle style) {
        final Direction along = span.axis;
        // `across` is a quarter turn clockwise from the axis. With EAST as the axis it is SOUTH,
        // and sides -1 and +1 give both edges of the deck.
        final Direction across = along.getClockWise();
        final BlockPos mid = new BlockPos(o.getX(), span.deckY, o.getZ());

        // The ends k = -back and k = ahead are the ledge blocks themselves, so they are left out.
        // The deck covers ahead + back - 1 blocks.
        for (int k = -span.back + 1; k <= span.ahead - 1; k++) {
            final BlockPos deck = mid.relative(along, k);
            // Tablier : planches, parfois une dalle usée.
            final boolean worn = random.nextInt(7) == 0;
            Build.set(level, deck, worn ? Build.slab(style.plankSlab(), true)
                    : style.planks().defaultBlockState());
            // Rebords en dalles et rambardes de barrières de chaque côté.
            for (int side = -1; side <= 1; side += 2) {
                final BlockPos edge = deck.relative(across, side);
                // Edge slabs and fence rails are placed only into air, so the bridge never
                // overwrites the ledge or terrain it touches.
                if (level.getBlockState(edge).isAir()) Build.set(level, edge, Build.slab(style.plankSlab(), true));
                final BlockPos rail = edge.above();
                if (level.getBlockState(rail).isAir()) Build.set(level, rail, style.fence());
            }
            // `floorMod` keeps negative k regular: -8, -4, 0, 4 and 8 all match, so chains are
            // spread evenly around the origin.
            if (Math.floorMod(k, 4) == 0) { // chaînes pendantes tous les 4 blocs (1-3 blocs)
                final int length = 1 + random.nextInt(3);
                for (int d = 1; d <= length; d++) {
                    final BlockPos chain = deck.below(d);
                    if (!level.getBlockState(chain).isAir()) break;
                    Build.set(level, chain, Blocks.CHAIN);
                    // A lantern goes only under the last link of chains at multiples of 8, and
                    // only if air lies below. If a chain was cut short by a solid block, `d` never
                    // reaches `length` and no lantern is added.
                    if (d == length && Math.floorMod(k, 8) == 0
                            && level.getBlockState(chain.below()).isAir()) {
                        Build.set(level, chain.below(), Blocks.LANTERN.defaultBlockState()
                                .setValue(LanternBlock.HANGING, true));
                    }
                }
            }
        }

        // Les deux culées : appui en bois, poteau court et torche.
        anchor(level, mid.relative(along, span.ahead), across, style);
        // Each ledge block found by `ledge` becomes an abutment with a post on both sides.
        anchor(level, mid.relative(along, -span.back), across, style);
    }

    private void anchor(final WorldGenLevel level, final BlockPos ledge, final Direction across,
                        final PeopleStyle style) {
        for (int side = -1; side <= 1; side += 2) {
            final BlockPos post = ledge.relative(across, side).above();
            // A plank support is placed under the post when the block there is not solid, so the
            // post has something to stand on.
            if (!level.getBlockState(post.below()).canOcclude()) {
                Build.set(level, post.below(), style.planks());
            }
            // Two fence blocks and then a torch are placed, each only into air. The torch can
            // still appear when the fence cells below it were already occupied.
            for (int dy = 0; dy < 2; dy++) {
                if (level.getBlockState(post.above(dy)).isAir()) Build.set(level, post.above(dy), style.fence());
            }
            if (level.getBlockState(post.above(2)).isAir()) Build.set(level, post.above(2), style.torch());
        }
    }
}

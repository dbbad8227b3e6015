package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.worldgen.StructureGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/** Cœurs de météore : posés au centre des cratères ou à une position donnée,
    en bloc quand le sol le permet, sinon lâchés en objet. */
public final class MeteorCores {
    private MeteorCores() {}

    public static final ResourceKey<LootTable> LOOT_TABLE = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "gameplay/meteor_core"));

    /** Chance qu'un cratère recèle un cœur. */
    public static final float CRATER_CHANCE = 0.35f;
    public static final int ORE_CHANCE = 50;
    /** Identifiant du minerai météorique. */
    public static final ResourceLocation METEOR_ORE = ResourceLocation.fromNamespaceAndPath("sydaza", "minerai_meteorique");

    /** Au centre d'un cratère : un cœur posé juste au-dessus, ou rien. */
    public static boolean rollCraterCore(ServerLevel level, BlockPos center, RandomSource random) {
        // nextFloat returns a value in [0, 1), so about 35% of calls place a core; the others
        // return false without touching the world.
        if (random.nextFloat() >= CRATER_CHANCE) return false;
        placeCore(level, center.above());
        return true;
    }

    /** Pose un cœur à la position donnée. */
    public static void dropCore(ServerLevel level, BlockPos at) {
        placeCore(level, at);
    }

    /** Décalages verticaux essayés, dans l'ordre. */
    private static final int[] SEARCH_ORDER = {0, -1, 1, -2, 2, 3, 4};

    /** Pose le cœur sur le premier emplacement libre au-dessus d'un sol solide ;
        à défaut, le lâche en objet lumineux qui ne disparaît pas. */
    public static void placeCore(ServerLevel level, BlockPos at) {
        // Offsets are tried in SEARCH_ORDER: the position itself, then alternately one below and
        // one above. The search reaches two blocks down and four up.
        BlockState heart = BossBlocks.METEOR_HEART_BLOCK.get().defaultBlockState();
        BlockPos spot = null;
        for (int dy : SEARCH_ORDER) {
            BlockPos pos = at.above(dy);
            BlockState state = level.getBlockState(pos);
            // The cell must be empty or replaceable, hold no fluid, and stand on a block whose top
            // face is sturdy.
            if ((state.isAir() || state.canBeReplaced()) && state.getFluidState().isEmpty()
                    && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                spot = pos;
                break;
            }
        }
        // If no supported cell is found, `at` is still used when it is air or natural terrain,
        // even without a sturdy floor. A natural block there is overwritten.
        if (spot == null && (level.getBlockState(at).isAir() || StructureGuard.isNaturalTerrain(level.getBlockState(at)))) {
            spot = at;
        }
        if (spot != null) {
            // Flag 3 sends block updates to neighbours and syncs the change to clients.
            level.setBlock(spot, heart, 3);
        } else {
            // Aucun emplacement praticable : lâché en objet.
            ItemEntity item = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.2, at.getZ() + 0.5,
                    new ItemStack((ItemLike) BossItems.METEOR_HEART.get()));
            item.setDeltaMovement(0, 0.15, 0);
            // The dropped heart never despawns and glows, so it stays findable.
            item.setUnlimitedLifetime();
            item.setGlowingTag(true);
            level.addFreshEntity(item);
            // Effects then play at the drop position, and spot is never null below.
            spot = at;
        }
        level.sendParticles(ParticleTypes.END_ROD, spot.getX() + 0.5, spot.getY() + 0.5, spot.getZ() + 0.5,
                20, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, spot, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.5f, 0.5f);
    }

}

/*
 * A face-attached deposit block that comes in an ember variant and a slime variant. The flag
 * passed to the constructor picks the codec, the particle type and how often particles appear.
 * Because it extends MultifaceBlock, one block state can cover several faces, and the static place
 * helper lets generation code attach any multiface block to one face.
 */
package com.sydaza.sydaza.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.MultifaceSpreader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Depot accroche a une face : variante braise ou variante gelee. Bloc
 * multi-face, donc plaquable sur plafonds et murs comme un lichen.
 */
public class SurfaceDepositBlock extends MultifaceBlock {

    /**
     * One codec per variant, so a deserialized block keeps the same ember flag; codec() returns
     * the one matching this instance.
     */
    private static final MapCodec<SurfaceDepositBlock> EMBER_CODEC =
            simpleCodec(p -> new SurfaceDepositBlock(true, p));
    private static final MapCodec<SurfaceDepositBlock> SLIME_CODEC =
            simpleCodec(p -> new SurfaceDepositBlock(false, p));

    private final boolean ember;
    /**
     * Spreader built around this block and handed out by getSpreader.
     */
    private final MultifaceSpreader spreader = new MultifaceSpreader(this);

    public SurfaceDepositBlock(boolean ember, BlockBehaviour.Properties properties) {
        super(properties);
        this.ember = ember;
    }

    @Override
    protected MapCodec<? extends MultifaceBlock> codec() {
        return ember ? EMBER_CODEC : SLIME_CODEC;
    }

    @Override
    public MultifaceSpreader getSpreader() {
        return spreader;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Ember spawns a particle on 1 in 8 calls, slime on 1 in 14, so the ember variant looks
        // busier.
        if (random.nextInt(ember ? 8 : 14) != 0) {
            return;
        }
        // The particle appears at a random point inside the block; ember flames drift upward at
        // 0.02, while glow particles have no velocity.
        level.addParticle(ember ? ParticleTypes.SMALL_FLAME : ParticleTypes.GLOW,
                pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(), pos.getZ() + random.nextDouble(),
                0, ember ? 0.02 : 0, 0);
    }

    /**
     * Place le depot sur la face donnee si la position est de l'air ou contient
     * deja ce bloc. Retourne false si aucun etat ne s'accroche.
     */
    public static boolean place(WorldGenLevel level, BlockPos pos, Direction towards, MultifaceBlock block) {
        BlockState current = level.getBlockState(pos);
        // Any other occupant makes placement fail; an existing block of the same kind is accepted
        // so another face can be added to it.
        if (!current.isAir() && !current.is(block)) {
            return false;
        }
        @Nullable
        BlockState state = block.getStateForPlacement(current, level, pos, towards);
        if (state == null) {
            return false;
        }
        // UPDATE_CLIENTS sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }
}

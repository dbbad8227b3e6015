/*
 * A plain table block whose single fixed outline is a full-width top resting on one central leg,
 * with a codec built from its properties alone.
 */
package com.sydaza.sydaza.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A people's table: a top on a central leg. */
public class TableBlock extends Block {

    public static final MapCodec<TableBlock> CODEC = simpleCodec(TableBlock::new);

    /**
     * The top fills heights 13 to 16 over the whole block; the leg, 4 by 4 pixels from 6 to 10 in
     * x and z, runs from 0 to 13, so the two parts meet at height 13.
     */
    private static final VoxelShape SHAPE = Shapes.or(Block.box(0, 13, 0, 16, 16, 16), Block.box(6, 0, 6, 10, 13, 10));

    public TableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape for every state and context, so the table looks and behaves alike
        // whichever way it is met.
        return SHAPE;
    }
}

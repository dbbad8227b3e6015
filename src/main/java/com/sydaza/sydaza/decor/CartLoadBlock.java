/*
 * Defines a plain block whose only state is a load level from 1 to 3, which starts at 1 when the
 * block is placed by default.
 */
package com.sydaza.sydaza.decor;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Cart load block with a LEVEL property from 1 to 3. */
public class CartLoadBlock extends Block {

    /**
     * The property is saved under the name "niveau" and accepts only the values 1, 2 and 3.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("niveau", 1, 3);

    public CartLoadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The property must be declared here. Otherwise setValue in the constructor would throw,
        // because the state would not contain it.
        builder.add(LEVEL);
    }
}

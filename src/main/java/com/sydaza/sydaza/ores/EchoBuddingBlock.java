/*
 * Grows echo crystal from a budding block on random ticks. A tick that passes a 1-in-8 roll picks
 * one of the six faces. It then either starts a bud on that neighbour or turns a bud already
 * pointing that way into the full cluster. Only the full cluster is marked through PlacedBlocks.
 */
package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.skills.PlacedBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BuddingAmethystBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;

public class EchoBuddingBlock extends BuddingAmethystBlock
{
    /**
     * Cached once so each tick can index the six directions without values() building a new array.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    public EchoBuddingBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    {
        // Croissance : une chance sur 8 par tick aléatoire.
        if (random.nextInt(8) != 0) return;

        // A uniform pick among the six faces; if the chosen face can neither take a bud nor grow
        // one, the tick ends with no change.
        Direction direction = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        BlockPos target = pos.relative(direction);
        BlockState targetState = level.getBlockState(target);

        Block next = null;
        // A free spot (as canClusterGrowAtState judges) gets a bud first. An existing bud grows
        // only when its FACING equals the chosen direction, so a bud pointing another way is left
        // alone.
        if (canClusterGrowAtState(targetState))
        {
            next = OreBlocks.BOURGEON_DE_CRISTAL_D_ECHO.get();
        }
        else if (targetState.is(OreBlocks.BOURGEON_DE_CRISTAL_D_ECHO.get())
                && targetState.getValue(AmethystClusterBlock.FACING) == direction)
        {
            // Dernière étape : le bourgeon devient le grand amas.
            next = OreBlocks.AMAS_DE_CRISTAL_D_ECHO.get();
        }

        if (next != null)
        {
            // FACING points away from this block so the crystal sits on it. WATERLOGGED copies
            // whether the target held water, so a cluster replacing a waterlogged bud stays
            // waterlogged.
            level.setBlockAndUpdate(target, next.defaultBlockState()
                    .setValue(AmethystClusterBlock.FACING, direction)
                    .setValue(AmethystClusterBlock.WATERLOGGED,
                            targetState.getFluidState().getType() == Fluids.WATER));
            // Seul l'amas adulte est marqué comme bloc posé.
            if (next == OreBlocks.AMAS_DE_CRISTAL_D_ECHO.get())
                PlacedBlocks.mark(level, target);
        }
    }
}

// Stand-in for Minecraft 1.21.1's BrushableBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BrushableBlock extends BaseEntityBlock {
    /**
     * This stub's codec ignores any encoded fields and always rebuilds a block that turns into
     * sand and uses the sand brushing sounds, unlike Minecraft, whose codec reads the target block
     * and both sounds from the data.
     */
    public static final MapCodec<BrushableBlock> CODEC = simpleCodec(p -> new BrushableBlock(Blocks.SAND,
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.brush.brushing.sand")),
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.brush.brushing.sand.complete")), p));
    public static final IntegerProperty DUSTED = BlockStateProperties.DUSTED;
    private final Block turnsInto;
    private final SoundEvent brushSound;
    private final SoundEvent brushCompletedSound;

    public BrushableBlock(Block turnsInto, SoundEvent brushSound, SoundEvent brushCompletedSound, BlockBehaviour.Properties properties) {
        super(properties);
        this.turnsInto = turnsInto;
        this.brushSound = brushSound;
        this.brushCompletedSound = brushCompletedSound;
        registerDefaultState(defaultBlockState().setValue(DUSTED, 0));
    }

    @Override
    public MapCodec<BrushableBlock> codec() {
        return CODEC;
    }

    public Block getTurnsInto() {
        return turnsInto;
    }

    public SoundEvent getBrushSound() {
        return brushSound;
    }

    public SoundEvent getBrushCompletedSound() {
        return brushCompletedSound;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrushableBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DUSTED);
    }
}

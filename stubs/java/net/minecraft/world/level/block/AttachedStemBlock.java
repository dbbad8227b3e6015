// Stand-in for Minecraft 1.21.1's AttachedStemBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class AttachedStemBlock extends BushBlock {
    public static final MapCodec<AttachedStemBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ResourceKey.codec(Registries.BLOCK).fieldOf("fruit").forGetter(b -> b.fruit),
            ResourceKey.codec(Registries.BLOCK).fieldOf("stem").forGetter(b -> b.stem),
            ResourceKey.codec(Registries.ITEM).fieldOf("seed").forGetter(b -> b.seed),
            propertiesCodec()).apply(i, AttachedStemBlock::new));
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    private final ResourceKey<Block> fruit;
    private final ResourceKey<Block> stem;
    private final ResourceKey<Item> seed;

    public AttachedStemBlock(ResourceKey<Block> stem, ResourceKey<Block> fruit, ResourceKey<Item> seed, BlockBehaviour.Properties properties) {
        super(properties);
        this.stem = stem;
        this.fruit = fruit;
        this.seed = seed;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<AttachedStemBlock> codec() {
        return CODEC;
    }

    // Falls back to a full-grown stem when its fruit is gone.
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!neighborState.is(fruit) && direction == state.getValue(FACING)) {
            Block stemBlock = BuiltInRegistries.BLOCK.getOptional(stem).orElse(null);
            if (stemBlock != null) return stemBlock.defaultBlockState().trySetValue(StemBlock.AGE, StemBlock.MAX_AGE);
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Accepts any block whose class is FarmBlock or a subclass of it, while Minecraft checks
        // for the farmland block itself.
        return state.getBlock() instanceof FarmBlock;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Looks the seed up in the built-in item registry and gives an air stack when it is
        // missing, while Minecraft reads the level's registries and falls back to this block's own
        // item.
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(seed).orElse(net.minecraft.world.item.Items.AIR));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}

/*
 * Ash gourd stem that grows only on tilled ash soil and only where EmberPepperCropBlock.isNearHeat
 * finds heat. Random ticks raise its age up to 7. At full age each tick tries one random
 * horizontal side: if that spot is empty and has ash soil below it, the fruit is placed there and
 * this block becomes the attached stem facing it. Bone meal is refused away from heat as well.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.farming.EmberPepperCropBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * The ash gourd stem. Grows like a vanilla stem, plants its fruit in an adjacent open spot on
 * ash soil, and turns into the attached stem — but only on tilled ash soil and near heat.
 */
public class AshGourdStemBlock extends StemBlock implements DeepCrop {

    /**
     * Kept so randomTick can look up the fruit block and the attached block in the block registry.
     */
    private final ResourceKey<Block> fruitKey;
    private final ResourceKey<Block> attachedKey;

    public AshGourdStemBlock(ResourceKey<Block> fruitKey, ResourceKey<Block> attachedKey,
                             ResourceKey<Item> cropKey, BlockBehaviour.Properties properties) {
        super(fruitKey, attachedKey, cropKey, properties);
        this.fruitKey = fruitKey;
        this.attachedKey = attachedKey;
    }

    /**
     * Ground for the fruit: plain or tilled ash soil, while the stem itself needs tilled soil.
     */
    static boolean isAsh(BlockState state) {
        return state.is(ModBlocks.ASH_SOIL.get()) || state.is(ModBlocks.TILLED_ASH_SOIL.get());
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter getter, BlockPos pos) {
        return state.is(ModBlocks.TILLED_ASH_SOIL.get());
    }

    /** Vanilla {@link StemBlock} growth, but gated on a nearby heat source instead of light. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Nothing happens unless the blocks within 3 of the stem are loaded and heat is nearby.
        if (!level.isAreaLoaded(pos, 3)
                || !EmberPepperCropBlock.isNearHeat(level, pos)) {
            return;
        }
        // The default outcome is a 1-in-3 chance, which NeoForge crop-growth event listeners can
        // override.
        if (!CommonHooks.canCropGrow(level, pos, state, random.nextInt(3) == 0)) {
            return;
        }

        int age = state.getValue(AGE);
        if (age < 7) {
            // Ages 0 to 6 go up by one each time; UPDATE_CLIENTS syncs the change without updating
            // neighbours.
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
        } else {
            // Full-grown: plant the fruit beside the stem on ash, then turn attached.
            Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            BlockPos fruitPos = pos.relative(dir);
            // An occupied spot or non-ash ground uses up this tick, and another side is tried on a
            // later tick.
            if (level.isEmptyBlock(fruitPos) && isAsh(level.getBlockState(fruitPos.below()))) {
                Registry<Block> blocks = level.registryAccess().registryOrThrow(Registries.BLOCK);
                Optional<Block> fruit = blocks.getOptional(fruitKey);
                Optional<Block> attached = blocks.getOptional(attachedKey);
                // If either key is missing from the registry, nothing is placed.
                if (fruit.isPresent() && attached.isPresent()) {
                    level.setBlockAndUpdate(fruitPos, fruit.get().defaultBlockState());
                    level.setBlockAndUpdate(pos, attached.get().defaultBlockState()
                            .setValue(HorizontalDirectionalBlock.FACING, dir));
                }
            }
        }
        // Fired with the state from before growth whenever growth was allowed, including when the
        // fruit could not be placed.
        CommonHooks.fireCropGrowPost(level, pos, state);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return EmberPepperCropBlock.isNearHeat(level, pos) && super.isValidBonemealTarget(level, pos, state);
    }
}

// Stand-in for Minecraft 1.21.1's Containers: plain, only what Sydaza calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        dropContents(level, pos.getX(), pos.getY(), pos.getZ(), container);
    }

    public static void dropContents(Level level, Entity entity, Container container) {
        dropContents(level, entity.getX(), entity.getY(), entity.getZ(), container);
    }

    private static void dropContents(Level level, double x, double y, double z, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, x, y, z, container.getItem(i));
        }
    }

    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> stacks) {
        for (ItemStack s : stacks) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s);
    }

    /**
     * Minecraft puts the drop at floor(y) plus up to 0.75 with no 0.125 lift and draws velocity
     * from triangle distributions, while this stub adds 0.125 to y and uses Gaussian noise.
     */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource random = level.getRandom();
        double px = Math.floor(x) + 0.125 + random.nextDouble() * 0.75;
        double py = Math.floor(y) + 0.125 + random.nextDouble() * 0.75;
        double pz = Math.floor(z) + 0.125 + random.nextDouble() * 0.75;
        while (!stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, px, py, pz, stack.split(random.nextInt(21) + 10));
            entity.setDeltaMovement(random.nextGaussian() * 0.05, random.nextGaussian() * 0.05 + 0.2,
                    random.nextGaussian() * 0.05);
            level.addFreshEntity(entity);
        }
    }

    /**
     * Minecraft also updates neighbours' comparator output after dropping here, while this stub
     * only drops the contents.
     */
    public static void dropContentsOnDestroy(BlockState state, BlockState newState, Level level, BlockPos pos) {
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                dropContents(level, pos, container);
            }
        }
    }
}

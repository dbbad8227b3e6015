/*
 * Checks where deep wheat can be sown and where it grows, at three soil spots. Tilled resonant
 * soil at Y -11 and at Y 20 both take seeds, while untilled resonant soil does not. Four rounds of
 * bone meal ripen only the crop below Y 0. Seeds and bone meal go into the main hand and are used
 * through TestGame.useBlock, and the results are read from block states and CropBlock.getAge.
 */
package com.sydaza.sydaza.farming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DeepWheatTest {

    @Test
    @DisplayName("Q12 Deep wheat is sown only on tilled resonant soil and grows only below Y 0")
    void deepWheat() {
        ServerLevel level = TestGame.level();
        // deep and plain lie at Y -11, two blocks apart in X, so their crops stand at Y -10; high
        // lies at Y 20, with its crop at Y 21.
        BlockPos deep = new BlockPos(500_010, -11, 500_012), high = new BlockPos(500_010, 20, 500_020),
                plain = new BlockPos(500_012, -11, 500_012);
        try (Scene scene = new Scene()) {
            // A cave lit by a torch, the way a player farms underground.
            scene.cave(new BlockPos(500_010, -10, 500_010), 4, 4);
            scene.stand(new BlockPos(500_010, -10, 500_010));
            level.setBlockAndUpdate(new BlockPos(500_011, -10, 500_011), Blocks.TORCH.defaultBlockState());
            level.setBlockAndUpdate(deep, ModBlocks.TILLED_RESONANT_SOIL.get().defaultBlockState());
            level.setBlockAndUpdate(high, ModBlocks.TILLED_RESONANT_SOIL.get().defaultBlockState());
            level.setBlockAndUpdate(plain, ModBlocks.RESONANT_SOIL.get().defaultBlockState());
            // A fresh stack is put in hand before each use, so an earlier sowing cannot leave the
            // hand empty.
            for (BlockPos soil : new BlockPos[]{deep, high, plain}) {
                TestGame.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.DEEP_WHEAT_SEEDS.get()));
                TestGame.useBlock(soil);
            }
            assertTrue(level.getBlockState(deep.above()).is(ModBlocks.DEEP_WHEAT_CROP.get()));
            assertTrue(level.getBlockState(high.above()).is(ModBlocks.DEEP_WHEAT_CROP.get()));
            assertTrue(level.getBlockState(plain.above()).isAir(), "untilled soil takes no seed");

            // Four bone meal uses on each crop; the deep crop must reach age 3 within them, and
            // the high one must stay at 0 after all four.
            for (int i = 0; i < 4; i++) {
                for (BlockPos soil : new BlockPos[]{deep, high}) {
                    TestGame.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL));
                    TestGame.useBlock(soil.above());
                }
            }
            CropBlock crop = ModBlocks.DEEP_WHEAT_CROP.get();
            assertEquals(3, crop.getAge(level.getBlockState(deep.above())), "ripe at age 3 below Y 0");
            assertEquals(0, crop.getAge(level.getBlockState(high.above())), "no growth above Y 0");
            // The crop goes first, so removing its soil does not leave it without support.
            level.setBlockAndUpdate(high.above(), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(high, Blocks.AIR.defaultBlockState());
        }
    }
}

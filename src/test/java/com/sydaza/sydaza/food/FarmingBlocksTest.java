/*
 * Exercises four food-farming blocks in one cave scene: a fish pond, an aquarium, a glowcap
 * sapling and ember pepper crops. Each is set down by place, which uses the item on the block
 * below as a player would. Each is then driven with items in the main hand through
 * TestGame.useBlock and inspected through its block entity or block state. For the pepper, the
 * random tick game rule is raised for 100 ticks and put back in a finally block, so a failing tick
 * cannot leave the level at the raised rate.
 */
package com.sydaza.sydaza.food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.farming.EmberPepperCropBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class FarmingBlocksTest {
    private static final int X = 615000, Y = 0, Z = 605000;

    @Test
    @DisplayName("F4 Fish pond, aquarium, sapling and crop: fish go in and out, fertilizer grows a glowcap tree, the ember pepper ripens only by heat")
    void farmingBlocks() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 8, 10);

            // The pond takes fish of one kind, and gives one back to an empty hand.
            BlockPos pond = place(new BlockPos(X + 2, Y, Z), FoodBlocks.FISH_POND_ITEM.get().getDefaultInstance());
            // Each use puts in one cod: after two uses the stack of 2 is gone and the pond holds
            // 2.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD, 2));
            TestGame.useBlock(pond);
            TestGame.useBlock(pond);
            assertTrue(player.getMainHandItem().isEmpty());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SALMON));
            TestGame.useBlock(pond);
            // The salmon is refused and stays in hand, since the pond already holds cod.
            assertEquals(1, player.getMainHandItem().getCount(), "a salmon does not join the cod");
            FishPondBlockEntity vivier = (FishPondBlockEntity) level.getBlockEntity(pond);
            assertEquals(2, vivier.count());
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // An empty hand takes one cod back, so the count drops from 2 to 1.
            TestGame.useBlock(pond);
            assertTrue(player.getMainHandItem().is(Items.COD));
            assertEquals(1, vivier.count());

            // The aquarium shows one fish, which an empty hand takes back.
            BlockPos aquarium = place(new BlockPos(X + 4, Y, Z), FoodBlocks.AQUARIUM_ITEM.get().getDefaultInstance());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TROPICAL_FISH));
            TestGame.useBlock(aquarium);
            assertTrue(((AquariumBlockEntity) level.getBlockEntity(aquarium)).getFish().is(Items.TROPICAL_FISH));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestGame.useBlock(aquarium);
            assertTrue(player.getMainHandItem().is(Items.TROPICAL_FISH));
            assertTrue(((AquariumBlockEntity) level.getBlockEntity(aquarium)).getFish().isEmpty());

            // Spore fertilizer on a glowcap sapling grows the whole tree: a mushroom stem rises where it stood.
            BlockPos sapling = new BlockPos(X - 4, Y, Z - 4);
            // Dirt goes under the sapling because place uses the item on the block below the
            // target.
            level.setBlockAndUpdate(sapling.below(), Blocks.DIRT.defaultBlockState());
            place(sapling, FoodBlocks.GLOWCAP_SAPLING_ITEM.get().getDefaultInstance());
            // Up to 20 uses, refilling the fertilizer each time and stopping once the sapling is
            // gone, so the test does not rest on how many uses growth takes.
            for (int i = 0; i < 20 && level.getBlockState(sapling).is(FoodBlocks.GLOWCAP_SAPLING.get()); i++) {
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FoodItems.SPORE_FERTILIZER.get()));
                TestGame.useBlock(sapling);
            }
            // The stem is expected one block above the sapling's spot; the block state found there
            // is printed on failure.
            assertTrue(level.getBlockState(sapling.above()).is(Blocks.MUSHROOM_STEM), level.getBlockState(sapling.above()).toString());

            // Ember pepper seeds on tilled ash: by a magma block the crop ripens under random ticks; away from heat it stays a sprout.
            BlockPos warm = new BlockPos(X - 4, Y, Z + 4), cold = new BlockPos(X + 4, Y, Z + 5);
            level.setBlockAndUpdate(warm.below(), ModBlocks.TILLED_ASH_SOIL.get().defaultBlockState());
            level.setBlockAndUpdate(cold.below(), ModBlocks.TILLED_ASH_SOIL.get().defaultBlockState());
            level.setBlockAndUpdate(warm.offset(1, -1, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
            place(warm, new ItemStack(ModItems.EMBER_PEPPER_SEEDS.get()));
            place(cold, new ItemStack(ModItems.EMBER_PEPPER_SEEDS.get()));
            GameRules.IntegerValue speed = level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING);
            int before = speed.get();
            // 4096 random ticks per section each tick lets the 100 ticks below stand in for a long
            // wait.
            speed.set(4096, level.getServer());
            try {
                TestGame.tick(100);
            } finally {
                speed.set(before, level.getServer());
            }
            EmberPepperCropBlock pepper = ModBlocks.EMBER_PEPPER_CROP.get();
            assertTrue(pepper.isMaxAge(level.getBlockState(warm)), level.getBlockState(warm).toString());
            assertEquals(0, pepper.getAge(level.getBlockState(cold)));
            // Bone meal is tried on the cold crop to check that fertilizer, too, needs heat.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL));
            TestGame.useBlock(cold);
            assertEquals(0, pepper.getAge(level.getBlockState(cold)), "no fertilizing without heat");
            // The refused bone meal leaves the crop standing rather than breaking it.
            assertFalse(level.getBlockState(cold).isAir());
        }
    }

    /** Places the block item on the block below pos, as the player does. */
    private static BlockPos place(BlockPos pos, ItemStack item) {
        // Whatever the hand held before is replaced by the given stack.
        TestGame.player().setItemInHand(InteractionHand.MAIN_HAND, item);
        TestGame.useBlock(pos.below());
        // Only checks that something other than air now stands at pos, not which block it is.
        assertFalse(TestGame.level().getBlockState(pos).isAir(), item + " placed");
        return pos;
    }
}

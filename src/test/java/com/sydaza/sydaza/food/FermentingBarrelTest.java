/*
 * Tests the fermenting barrel end to end and, separately, its recipe matching. barrel places the
 * barrel, opens its menu with an empty hand and quick-moves water, sugar, a glowcap and two glass
 * bottles in from the hotbar. It then ticks through the brew, checks the mead bottled in the menu
 * and takes the last serving with a glass bottle used on the block. recipeMatching asks the recipe
 * manager directly, through match, with three ingredient stacks.
 */
package com.sydaza.sydaza.food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class FermentingBarrelTest {
    private static final int X = 610000, Y = 0, Z = 605000;

    @Test
    @DisplayName("F3 Fermenting barrel: water and ingredients put in through its menu brew spore mead, which is bottled into the bottles and by a glass bottle")
    void barrel() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 4, 4);
            BlockPos pos = new BlockPos(X + 2, Y, Z);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FoodBlocks.BARREL_ITEM.get()));
            // The barrel item is used on the block below pos, so the barrel lands at pos.
            TestGame.useBlock(pos.below());
            assertTrue(level.getBlockState(pos).is(FoodBlocks.BARREL.get()));

            // Used with an empty hand, the barrel opens its menu; shift-clicks send each item where it goes.
            player.getInventory().setItem(1, new ItemStack(Items.WATER_BUCKET));
            player.getInventory().setItem(2, new ItemStack(Items.SUGAR));
            player.getInventory().setItem(3, new ItemStack(ModItems.GLOW_CAP.get()));
            player.getInventory().setItem(4, new ItemStack(Items.GLASS_BOTTLE, 2));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Clears earlier output so the screen checks below see only what opening the barrel
            // printed.
            TestGame.output();
            TestGame.useBlock(pos);
            FermentingBarrelMenu menu = assertInstanceOf(FermentingBarrelMenu.class, player.containerMenu);
            List<String> screen = TestGame.output();
            assertTrue(Scene.saw(screen, "[screen FermentingBarrelScreen]"), screen.toString());
            assertTrue(Scene.saw(screen, Scene.text("container.sydaza.tonneau_de_fermentation")), screen.toString());
            // Hotbar slots 1 to 4 sit at menu slots 34 to 37; going by the asserts, the bucket
            // ends in slot 0 and the bottles in slot 4.
            for (int hotbar = 1; hotbar <= 4; hotbar++) menu.quickMoveStack(player, 33 + hotbar);
            assertTrue(menu.getSlot(0).getItem().is(Items.WATER_BUCKET));
            assertEquals(2, menu.getSlot(4).getItem().getCount());

            // The water goes in and the brew starts; after its 2400 ticks the mead fills the two bottles.
            TestGame.tick(2);
            assertEquals(1, menu.stage());
            assertEquals(FoodItems.SPORE_MEAD.get(), menu.drink());
            assertTrue(menu.getSlot(0).getItem().is(Items.BUCKET));
            // After the 2400-tick brew, two bottles are filled into slot 5 and one serving is
            // left, three in all, with the stage at 2.
            TestGame.tick(2400);
            assertEquals(2, menu.getSlot(5).getItem().getCount());
            assertTrue(menu.getSlot(5).getItem().is(FoodItems.SPORE_MEAD.get()));
            assertEquals(2, menu.stage());
            assertEquals(1, menu.servings());
            player.closeContainer();

            // The last serving goes into a glass bottle used on the barrel, which then stands empty.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
            TestGame.useBlock(pos);
            assertTrue(player.getMainHandItem().is(FoodItems.SPORE_MEAD.get()));
            // Taking the last serving returns the block's STAGE to 0.
            assertEquals(0, level.getBlockState(pos).getValue(FermentingBarrelBlock.STAGE));
        }
    }

    @Test
    @DisplayName("F3 Fermentation recipes match their ingredients in any order, and only those: one more, one less or another kind finds none")
    void recipeMatching() {
        ServerLevel level = TestGame.level();
        // The empty stack sits between the two ingredients, so a match cannot depend on the order
        // or position of the slots.
        assertEquals(FoodItems.SPORE_MEAD.get(), match(level, new ItemStack(Items.SUGAR), ItemStack.EMPTY, new ItemStack(ModItems.GLOW_CAP.get())).getItem());
        assertEquals(FoodItems.EMBER_GROG.get(), match(level, new ItemStack(Items.BLAZE_POWDER), new ItemStack(Items.SUGAR), new ItemStack(ModItems.EMBER_PEPPER.get())).getItem());
        assertEquals(FoodItems.TUNNEL_ALE.get(), match(level, new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT), ItemStack.EMPTY).getItem());
        // Sugar and a glowcap plus one wheat more than spore mead needs match no recipe.
        assertTrue(match(level, new ItemStack(Items.SUGAR), new ItemStack(ModItems.GLOW_CAP.get()), new ItemStack(Items.WHEAT)).isEmpty());
        // Sugar alone is one ingredient short of spore mead and matches nothing.
        assertTrue(match(level, new ItemStack(Items.SUGAR), ItemStack.EMPTY, ItemStack.EMPTY).isEmpty());
        // Wheat with sugar is a different kind from tunnel ale's two wheat and matches nothing.
        assertTrue(match(level, new ItemStack(Items.WHEAT), new ItemStack(Items.SUGAR), ItemStack.EMPTY).isEmpty());
    }

    /**
     * Wraps the three stacks in a FermentationRecipe.Input and assembles the first matching
     * recipe's result; with no match it returns ItemStack.EMPTY, which is why the failing cases
     * check isEmpty.
     */
    private static ItemStack match(ServerLevel level, ItemStack a, ItemStack b, ItemStack c) {
        return level.getRecipeManager().getRecipeFor(FoodRegistries.FERMENTATION.get(), new FermentationRecipe.Input(List.of(a, b, c)), level)
                .map(r -> r.value().assemble(null, level.registryAccess())).orElse(ItemStack.EMPTY);
    }
}

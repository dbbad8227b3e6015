package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestArea;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.gear.GearItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class JfScratchTest {
    @Test
    void scratch() {
        int X = 625000, Y = -20, Z = 605000;
        try (Scene scene = new Scene()) {
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            TestArea.cave(scene.level, X, Y, Z, 10, 6);
            BlockPos top = new BlockPos(X - 3, Y + 5, Z);
            scene.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GearItems.RAPPEL_ROPE.get(), 3));
            for (BlockPos clicked : java.util.List.of(top.above(), top, top)) {
                var r = scene.player.gameMode.useItemOn(scene.player, scene.level, scene.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atBottomCenterOf(clicked), Direction.DOWN, clicked, false));
                System.out.println("JF " + r + " " + scene.player.getMainHandItem() + " " + scene.level.getBlockState(top) + " " + scene.level.getBlockState(top.below()) + " " + scene.level.getBlockState(top.below(2)));
            }
        }
    }
}

package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestArea;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class JfScratchTest {
    @Test
    void scratch() {
        int X = 600000, Y = -20, Z = 600000;
        try (Scene scene = new Scene()) {
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            TestArea.cave(scene.level, X, Y, Z, 12, 4);
            var r = TestGame.useItem(new ItemStack(ModItems.LOTTERY_TICKET.get()));
            System.out.println("JF " + r + " using " + scene.player.isUsingItem() + " rem " + scene.player.getUseItemRemainingTicks() + " hand " + scene.player.getMainHandItem());
            TestGame.tick(10);
            System.out.println("JF using " + scene.player.isUsingItem() + " rem " + scene.player.getUseItemRemainingTicks() + " hand " + scene.player.getMainHandItem());
        }
    }
}

/*
 * Checks that colony morale moves one point per slow tick toward a target and gates work and
 * growth. Below ColonyMorale.STRIKE_BELOW the farmer answers with a strike message instead of a
 * trade menu, and prosperity adds nothing. At ColonyMorale.MAX the prosper command's growth rises
 * by half. Morale is written directly on colony.dev and then advanced by slowTick, which lines the
 * game clock up with the colony's slow tick.
 */
package com.sydaza.sydaza.colony.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.ColonyScene;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MerchantMenu;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ColonyMoraleTest {

    /** Runs the game to just after the colony's next slow tick (game time 107 modulo 200). */
    private static void slowTick(ServerLevel level) {
        // Example: at game time 100, floorMod(7, 200) is 7, so 8 ticks run and time reaches 108;
        // at time 108, floorMod(-1, 200) is 199, so 200 ticks run and time reaches 308. The +1
        // ends the run one tick after a time of 107 modulo 200 rather than on it.
        TestGame.tick((int) Math.floorMod(107 - level.getGameTime(), 200L) + 1);
    }

    @Test
    @DisplayName("C11 Morale drifts toward its target; on strike the farmer refuses to trade and growth stops, a joyful colony grows half again faster")
    void morale() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        try (Scene scene = new Scene().keepDayTime()) {
            ColonySavedData.Colony colony = ColonyScene.village(scene, 10);
            scene.stand(colony.center);
            MycilianEntity farmer = scene.resident(colony, ColonistRole.FARMER);

            colony.dev.morale = ColonyMorale.STRIKE_BELOW - 1;
            scene.use(farmer);
            assertEquals(List.of("[action bar] " + Component.translatable("message.sydaza.strike").getString()), TestGame.output());
            assertEquals(player.inventoryMenu, player.containerMenu);
            // The prosper reply is formatted with 0, 1 and 1; its first value is the growth, zero
            // during the strike.
            assertEquals(List.of(Component.translatable("commands.sydaza.prosperity", 0, 1, 1).getString()),
                    TestGame.command("sydaza colony prosper 10"), "no growth on strike");

            slowTick(level);
            // From STRIKE_BELOW - 1, one slow tick lifts morale to exactly STRIKE_BELOW, which is
            // already enough to end the strike.
            assertEquals(ColonyMorale.STRIKE_BELOW, colony.dev.morale, "one point up toward the target");
            scene.use(farmer);
            assertTrue(player.containerMenu instanceof MerchantMenu, "back at work");
            player.closeContainer();

            colony.dev.morale = ColonyMorale.MAX;
            slowTick(level);
            // From MAX one slow tick brings morale down one, so the target lies below MAX, and MAX
            // - 1 still earns the growth bonus.
            assertEquals(ColonyMorale.MAX - 1, colony.dev.morale, "one point down toward the target");
            assertEquals(List.of(Component.translatable("commands.sydaza.prosperity", 15, 1, 1).getString()),
                    TestGame.command("sydaza colony prosper 10"), "joyful: 10 grows by 15");
        }
    }
}

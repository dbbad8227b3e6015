/*
 * Checks the mod's Jade plugin through Jade's loaded registrations. It verifies which entity and
 * block classes get data providers and how many block component providers exist. It also checks
 * the tooltip lines shown for a barrel, a fish pond, a firefly hive and a Mycilian merchant.
 * Blocks and the entity are placed through the server level, while the accessors are built from
 * the client's level and player.
 */
package com.sydaza.sydaza.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.creatures.CreatureBlocks;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.FermentingBarrelBlockEntity;
import com.sydaza.sydaza.food.FoodBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import snownee.jade.impl.BlockAccessorImpl;
import snownee.jade.impl.EntityAccessorImpl;
import snownee.jade.impl.WailaRegistrations;

class JadePluginTest {

    /**
     * Turns tooltip components into plain strings so tooltips compare as lists.
     */
    private static List<String> lines(List<Component> tooltip) {
        return tooltip.stream().map(Component::getString).toList();
    }

    @Test
    @DisplayName("X3 Jade finds and calls the plugin at the start: colonist, barrel, hive and pond readouts in the looked-at tooltip")
    void jadePlugin() {
        ServerLevel level = TestGame.level();
        WailaRegistrations jade = WailaRegistrations.loaded();
        // Registration order is part of the check, not just membership.
        assertEquals(List.of(MycilianEntity.class, IgneenEntity.class),
                jade.getEntityDataProviders().stream().map(WailaRegistrations.Binding::target).toList());
        assertEquals(List.of(FermentingBarrelBlockEntity.class),
                jade.getBlockDataProviders().stream().map(WailaRegistrations.Binding::target).toList());
        assertEquals(3, jade.getBlockComponentProviders().size());

        Minecraft mc = Minecraft.getInstance();
        // Far-off spot with the pond 2 and the hive 4 blocks east of the barrel, so the three
        // blocks do not touch.
        BlockPos barrel = new BlockPos(748_000, 70, 748_000), pond = barrel.east(2), hive = barrel.east(4);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(barrel, FoodBlocks.BARREL.get().defaultBlockState(), 3);
        level.setBlock(pond, FoodBlocks.FISH_POND.get().defaultBlockState(), 3);
        level.setBlock(hive, CreatureBlocks.RUCHE_DE_LUCIOLES.get().defaultBlockState(), 3);
        // A fresh barrel shows only its idle line, and a fresh pond only its empty line.
        assertEquals(List.of(Component.translatable("jade.sydaza.barrel_idle").getString()),
                lines(jade.tooltip(new BlockAccessorImpl(mc.level, mc.player, barrel, Direction.UP))));
        assertEquals(List.of(Component.translatable("jade.sydaza.pond_empty").getString()),
                lines(jade.tooltip(new BlockAccessorImpl(mc.level, mc.player, pond, Direction.UP))));
        // A fresh hive gives two lines: 0 of 3 fireflies and light 0 of 5.
        assertEquals(List.of(Component.translatable("jade.sydaza.hive_fireflies", 0, 3).getString(),
                        Component.translatable("jade.sydaza.hive_light", 0, 5).getString()),
                lines(jade.tooltip(new BlockAccessorImpl(mc.level, mc.player, hive, Direction.UP))));

        // The merchant stands one block above the barrel.
        MycilianEntity merchant = ModEntities.colonist(Faction.MYCILIAN, ColonistRole.MERCHANT).create(level);
        merchant.moveTo(barrel.getX() + 0.5, barrel.getY() + 1, barrel.getZ() + 0.5);
        level.addFreshEntity(merchant);
        List<String> tooltip = lines(jade.tooltip(new EntityAccessorImpl(mc.player, merchant)));
        // The first line names the merchant's people by the faction's translation key. The role
        // line is only counted, since it must be at least a second line.
        assertEquals(Component.translatable("jade.sydaza.people", Component.translatable(Faction.MYCILIAN.translationKey())).getString(),
                tooltip.getFirst(), tooltip.toString());
        assertTrue(tooltip.size() >= 2, "its role too: " + tooltip);
        // Removed so it does not linger in the shared level.
        merchant.discard();
    }
}

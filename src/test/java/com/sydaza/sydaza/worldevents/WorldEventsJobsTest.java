/*
 * Checks world events in the running test game by driving them through commands, ticks and player
 * actions and then reading the blocks and saved data they leave behind. A meteorite called down by
 * the operator must record an impact and leave meteoric ore around it. A night shower, forced by
 * resetting the shower schedule and setting the trigger chance to one, must announce itself and
 * leave several craters. A worn pickaxe must be mended once at a placed blacksmith shrine. The
 * test saves the player's position and game mode, the day time and the config chance first, and
 * puts them back in finally blocks.
 */
package com.sydaza.sydaza.worldevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;
import com.sydaza.sydaza.worldgen.Terrain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class WorldEventsJobsTest {

    /**
     * Counts meteoric ore in a box (2r+1) wide on both horizontal axes, from 8 below to 8 above
     * the centre. For r = 6 that is 13 × 13 × 17 = 2873 positions.
     */
    private static int meteoricOre(BlockPos centre, int r) {
        return Terrain.count(centre, r, 8, 8, s -> s.is(OreBlocks.MINERAI_METEORIQUE.get()));
    }

    @Test
    @DisplayName("W3 A meteorite called down by the operator, a meteor shower at night, a worn piece repaired at a blacksmith shrine")
    void meteoritesAndShrine() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.player();
        Vec3 start = player.position();
        // Mode, day time and shower chance are saved here so the finally block can restore them
        // whatever assertion fails.
        GameType mode = player.gameMode.getGameModeForPlayer();
        long time = level.getDayTime();
        double chance = SydazaConfig.INSTANCE.meteorShowerTriggerChance.get();
        player.setGameMode(GameType.CREATIVE);
        try {
            // A stone plain around the player: the meteorite falls on it, 30 to 80 blocks away.
            BlockPos centre = new BlockPos(720_000, 64, 720_000);
            Terrain.fill(centre.offset(-90, -3, -90), centre.offset(90, -1, 90), Blocks.STONE.defaultBlockState());
            player.teleportTo(level, centre.getX() + 0.5, centre.getY(), centre.getZ() + 0.5, 0f, 0f);
            TestGame.command("sydaza trigger-meteorite");
            TestGame.tick(71);
            GiantOreSphereSavedData spheres = GiantOreSphereSavedData.get(level);
            // The search radius of 90 matches the half-width of the stone plain filled above, so
            // any impact on that plain is found.
            Optional<BlockPos> crater = spheres.findNearestWithin(level.dimension(), "meteorite", centre, 90);
            assertTrue(crater.isPresent(), "the impact is recorded");
            assertTrue(meteoricOre(crater.get(), 6) >= 3, "meteoric ore in the crater");

            // The first night a shower is rolled for (the config's chance set to always): a calendar toast, then 4 to 7 falls.
            BlockPos sky = new BlockPos(730_000, 64, 730_000);
            Terrain.fill(sky.offset(-90, -3, -90), sky.offset(90, -1, 90), Blocks.STONE.defaultBlockState());
            player.teleportTo(level, sky.getX() + 0.5, sky.getY(), sky.getZ() + 0.5, 0f, 0f);
            // The output is read and dropped so that the read after the tick holds only what the
            // shower produced.
            TestGame.output();
            // No shower in the last five days (another test's may have been), and the chance set to always.
            MeteoriteEventHandler.MeteorSchedule schedule = MeteoriteEventHandler.MeteorSchedule.get(level);
            long lastShower = schedule.lastShowerTick;
            schedule.lastShowerTick = MeteoriteEventHandler.MeteorSchedule.UNSET;
            SydazaConfig.INSTANCE.meteorShowerTriggerChance.set(1.0);
            // Moves to tick 14000 of a day 1000 days past the current one. For example, time 30000
            // gives floorDiv 1, so (1 + 1000) × 24000 + 14000 = 24,038,000.
            level.setDayTime((Math.floorDiv(time, 24000L) + 1000) * 24000L + 14000L);
            TestGame.tick(1);
            List<String> out = TestGame.output();
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[toast]")), "the shower is announced: " + out);
            // Waits 360 ticks (7 × 40 + 80), sized on the seven-fall maximum.
            TestGame.tick(7 * 40 + 80);
            // Four falls at three ore each, the per-crater minimum checked above, gives twelve.
            // Radius 86 keeps the count inside the 90-block plain.
            assertTrue(meteoricOre(sky, 86) >= 4 * 3, "four or more craters");
            // The earlier shower tick is put back only when one had been recorded; otherwise the
            // tick left by this shower stays.
            if (lastShower != MeteoriteEventHandler.MeteorSchedule.UNSET) schedule.lastShowerTick = lastShower;
        } finally {
            SydazaConfig.INSTANCE.meteorShowerTriggerChance.set(chance);
            level.setDayTime(time);
            player.setGameMode(mode);
        }

        // A worn Mycilian pickaxe repaired at a shrine's anvil for a forge ember, once per anvil.
        try {
            BlockPos shrine = new BlockPos(740_000, 64, 740_000);
            Terrain.fill(shrine.offset(-4, -2, -4), shrine.offset(4, -1, 4), Blocks.STONE.defaultBlockState());
            assertTrue(Terrain.place("blacksmith_shrine", shrine, 1));
            player.teleportTo(level, shrine.getX() + 0.5, shrine.getY(), shrine.getZ() + 2.5, 0f, 0f);
            ItemStack pick = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("sydaza", "pioche_mycilienne")));
            pick.setDamageValue(40);
            ItemStack ember = new ItemStack(ModItems.FORGE_EMBER.get(), 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, ember);
            player.setItemInHand(InteractionHand.OFF_HAND, pick);
            // The hit targets the shrine's origin, where the shrine places its anvil.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(shrine), Direction.UP, shrine, false);
            // The ember is the item used, and the worn pickaxe waits in the off hand.
            player.gameMode.useItemOn(player, level, ember, InteractionHand.MAIN_HAND, hit);
            assertEquals(0, pick.getDamageValue(), "the pickaxe is mended");
            // The stack started at two, so one left means exactly one ember was spent.
            assertEquals(1, ember.getCount(), "for one ember");
            pick.setDamageValue(40);
            // A second use at the same anvil must leave the re-worn pickaxe untouched.
            player.gameMode.useItemOn(player, level, ember, InteractionHand.MAIN_HAND, hit);
            assertEquals(40, pick.getDamageValue(), "only once at this anvil");
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            // Clears the player's record of shrine offerings so that later runs can use an anvil
            // again.
            player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG).remove("sydaza_shrine_offerings");
            player.teleportTo(level, start.x, start.y, start.z, 0f, 0f);
        }
    }
}

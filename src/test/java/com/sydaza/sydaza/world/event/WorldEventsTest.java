/*
 * Drives the shared test server tick by tick and reads its captured output to check the mod's
 * world events. The first test narrows the event loop to the spore bloom and the tremor. It turns
 * off the eruption, merchant and tremor game rules and raises both event frequencies. It then lets
 * a bloom run from early night to dawn, and after that re-enables tremors until one is felt. A
 * finally block turns the three rules back on and restores both saved frequencies. The second test
 * places the configured rich-cavern feature into a solid stone cube and counts ore blocks. The two
 * helpers scan the space around the cave for glow caps and for air in one flat layer.
 */
package com.sydaza.sydaza.world.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.SydazaConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.neoforged.neoforge.common.Tags;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class WorldEventsTest {

    @Test
    @DisplayName("Q11 World events roll on server ticks: a spore bloom sprouts glow caps at night and withers at dawn, a tremor shakes and collapses the ceiling")
    void worldEvents() {
        ServerPlayer player = TestGame.player();
        ServerLevel level = TestGame.level();
        int x = 500_300, y = 20, z = 500_300;
        // Both frequencies are read before anything changes so that the finally block can put them
        // back.
        double tremors = SydazaConfig.INSTANCE.tremorsFrequency.get(), bloom = SydazaConfig.INSTANCE.sporeBloomFrequency.get();
        var eruptions = level.getGameRules().getRule(ModWorldEvents.ERUPTIONS);
        var merchant = level.getGameRules().getRule(ModWorldEvents.LEGENDARY_MERCHANT);
        var tremorRule = level.getGameRules().getRule(ModWorldEvents.TREMORS);
        try (Scene scene = new Scene().keepDayTime()) {
            scene.cave(new BlockPos(x, y, z), 14, 6);
            scene.stand(scene.watch(new BlockPos(x, y, z)));
            // Out of reach of the cave's creatures for the long wait.
            player.setGameMode(GameType.CREATIVE);
            eruptions.set(false, level.getServer());
            merchant.set(false, level.getServer());
            tremorRule.set(false, level.getServer());
            SydazaConfig.INSTANCE.sporeBloomFrequency.set(10.0);
            SydazaConfig.INSTANCE.tremorsFrequency.set(10.0);
            // Storing the smallest long as the last bloom roll day means any real day compares as
            // later than it.
            WorldEventData.get(level).lastBloomRollDay = Long.MIN_VALUE;

            // Early night at the next roll: the bloom starts and caps sprout on the cave floor.
            int toRoll = 1200 - (int) (level.getGameTime() % 1200);
            // The day time is set back by the wait so that it reaches 13100, early night, on the
            // roll tick itself; with toRoll 1150 it starts at 11950.
            level.setDayTime(13_100 - toRoll);
            // Reading the output here drains old lines, so the next read holds only what the roll
            // produced.
            TestGame.output();
            TestGame.tick(toRoll);
            List<String> out = TestGame.output();
            assertTrue(Scene.toasted(out, Scene.text("calendar.sydaza.spore_bloom.start")), out.toString());
            // The bloom steps every 40 ticks, with six tries each to sprout a cap.
            TestGame.tick(1600);
            int caps = glowCaps(level, x, y, z);
            assertTrue(caps > 5, caps + " caps");
            // Jumping to 23000 and running 40 ticks gives the bloom one step at dawn to wither
            // caps.
            level.setDayTime(23_000);
            TestGame.tick(40);
            assertTrue(glowCaps(level, x, y, z) < caps, "most caps wither at dawn");
            assertTrue(TestGame.output().contains("[action bar] " + Component.translatable("message.sydaza.spore_bloom_end").getString()));

            // Tremors on: rolls go on until one strikes the player underground.
            tremorRule.set(true, level.getServer());
            player.getPersistentData().remove("sydaza_last_tremor");
            String felt = "[action bar] " + Component.translatable("message.sydaza.tremor").getString();
            out = new ArrayList<>();
            // The loop runs at most 80 rolls and stops at the first one whose output holds the
            // tremor message; out is replaced on each pass, so only the last roll's lines are
            // checked.
            for (int roll = 0; roll < 80 && !out.contains(felt); roll++) {
                TestGame.tick(1200 - (int) (level.getGameTime() % 1200));
                out = TestGame.output();
            }
            assertTrue(out.contains(felt), out.toString());
            // The 80 extra ticks give the collapse time to reach the ceiling layer.
            TestGame.tick(80);
            assertTrue(collapsed(level, x, y, z), "the ceiling comes down");
        } finally {
            // All three rules are set back to true, whatever they held before the test.
            tremorRule.set(true, level.getServer());
            eruptions.set(true, level.getServer());
            merchant.set(true, level.getServer());
            SydazaConfig.INSTANCE.tremorsFrequency.set(tremors);
            SydazaConfig.INSTANCE.sporeBloomFrequency.set(bloom);
        }
    }

    @Test
    @DisplayName("Q11 The tremor's vein: the configured feature sydaza:rich_cavern fills natural stone with ore")
    void richCavern() {
        ServerLevel level = TestGame.level();
        BlockPos centre = new BlockPos(500_300, -40, 500_500);
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-8, -8, -8), centre.offset(8, 8, 8))) {
            level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        ConfiguredFeature<?, ?> vein = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                .get(ResourceLocation.fromNamespaceAndPath("sydaza", "rich_cavern"));
        // A fixed seed of 1 makes the vein's shape the same on every run; place must report
        // success.
        assertTrue(vein.place(level, level.getChunkSource().getGenerator(), RandomSource.create(1), centre));
        int ores = 0;
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-8, -8, -8), centre.offset(8, 8, 8))) {
            if (level.getBlockState(pos).is(Tags.Blocks.ORES)) ores++;
        }
        // The cube is 17 blocks on a side, 4913 positions, and more than 50 of them must be tagged
        // as ores.
        assertTrue(ores > 50, ores + " ores");
    }

    /**
     * Counts glow caps in a 27 by 7 by 27 box, from one block below the cave centre to five above,
     * within 13 blocks sideways.
     */
    private static int glowCaps(ServerLevel level, int x, int y, int z) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(x - 13, y - 1, z - 13, x + 13, y + 5, z + 13)) {
            if (level.getBlockState(pos).is(ModBlocks.GLOW_CAP.get())) n++;
        }
        return n;
    }

    /**
     * Checks the single layer six blocks above the cave centre, 27 by 27 blocks, and returns true
     * at the first air block found.
     */
    private static boolean collapsed(ServerLevel level, int x, int y, int z) {
        for (BlockPos pos : BlockPos.betweenClosed(x - 13, y + 6, z - 13, x + 13, y + 6, z + 13)) {
            if (level.getBlockState(pos).isAir()) return true;
        }
        return false;
    }
}

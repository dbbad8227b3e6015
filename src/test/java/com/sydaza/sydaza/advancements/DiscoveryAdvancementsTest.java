/*
 * Checks that discovery advancements are granted only near sites that world generation has
 * recorded. Each test builds a stone cube with rock, places a feature into it with a fixed random
 * seed, then moves the player or breaks blocks and reads the advancement through Scene.done.
 * richCavern both places the cavern and asserts that the saved data has recorded it under
 * "rich_cavern", so every later check on "caverne_profonde" depends on that record. The tests use
 * separate x coordinates so their sites do not overlap.
 */
package com.sydaza.sydaza.advancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.bosses.BossItems;
import com.sydaza.sydaza.ores.OreItems;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;
import com.sydaza.sydaza.worldgen.ModFeatures;
import com.sydaza.sydaza.worldgen.RichCavernConfiguration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DiscoveryAdvancementsTest {

    /** A block of stone, radius r, as the underground the features are placed in. */
    private static void rock(Scene s, BlockPos center, int r) {
        s.watch(center);
        // betweenClosed includes both corners, so a radius of 6 fills a 13-block cube of 2197
        // blocks centered on center.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            s.level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
    }

    /** A rich cavern of iron ore, radius 3, placed in rock with the default discovery id. */
    private static BlockPos richCavern(Scene s, BlockPos cavern) {
        // The radius-6 cube leaves stone beyond the radius-3 cavern, and the ore target only
        // replaces stone, because of BlockMatchTest.
        rock(s, cavern, 6);
        // There is a single weighted ore of weight 1, so iron ore is the only ore the cavern can
        // choose.
        RichCavernConfiguration config = new RichCavernConfiguration(List.of(new RichCavernConfiguration.WeightedOre(
                List.of(OreConfiguration.target(new BlockMatchTest(Blocks.STONE), Blocks.IRON_ORE.defaultBlockState())), 1)),
                3, 3, 1.0, 0.0, "rich_cavern", "cavern");
        // Seed 1 makes the placement repeatable, and place must report success or the site is
        // never recorded.
        assertTrue(ModFeatures.RICH_CAVERN.get().place(config, s.level, s.level.getChunkSource().getGenerator(), RandomSource.create(1), cavern));
        // The lookup has to return the discovery id passed in the config, which proves the site
        // was stored in GiantOreSphereSavedData for this dimension.
        assertEquals(Optional.of("rich_cavern"), GiantOreSphereSavedData.get(s.level).findNearestAnyKind(s.level.dimension(), cavern, 1));
        return cavern;
    }

    @Test
    @DisplayName("B4 A player near a recorded meteorite fossil, or breaking ore by a recorded rich cavern, earns that discovery")
    void discoveries() {
        try (Scene s = new Scene()) {
            // The fossil as world generation places it from its configured feature, with its buried relics.
            BlockPos fossil = new BlockPos(430500, -20, 430500);
            // Radius 8 gives a 17-block cube, which covers the relic scan box (-3..3 in x and z,
            // -4..3 in y) with room to spare.
            rock(s, fossil, 8);
            ConfiguredFeature<?, ?> feature = s.level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                    .get(ResourceLocation.fromNamespaceAndPath("sydaza", "meteorite_fossile_ancienne"));
            assertTrue(feature.place(s.level, s.level.getChunkSource().getGenerator(), RandomSource.create(1), fossil));
            List<ItemStack> relics = new ArrayList<>();
            for (BlockPos pos : BlockPos.betweenClosed(fossil.offset(-3, -4, -3), fossil.offset(3, 3, 3))) {
                // Only brushable blocks that still carry a loot table are rolled; any other block
                // entity in the box is ignored.
                if (s.level.getBlockEntity(pos) instanceof BrushableBlockEntity relic && relic.getLootTable() != null) {
                    // The archaeology parameter set requires an ORIGIN, which is taken here as the
                    // center of the buried block.
                    LootParams params = new LootParams.Builder(s.level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                            .create(LootContextParamSets.ARCHAEOLOGY);
                    // Each table is rolled with seed 0, and every resulting stack is appended to
                    // relics.
                    s.level.getServer().reloadableRegistries().getLootTable(relic.getLootTable()).getRandomItems(params, 0L, relics::add);
                }
            }
            assertFalse(relics.isEmpty(), "relics are buried with the fossil's loot table");
            // Every rolled stack must be one of the three listed items, and the failure message
            // prints the whole list.
            assertTrue(relics.stream().allMatch(stack -> stack.is(OreItems.FER_STELLAIRE_BRUT.get())
                    || stack.is(OreItems.AMBRE_FOSSILE.get()) || stack.is(BossItems.METEOR_HEART.get())), relics.toString());

            // The first stand is 30 blocks away along z and 9 above, about 31 blocks in a straight
            // line; 40 ticks there must not grant the advancement.
            s.floor(fossil.offset(0, 9, 30), 1, 2);
            s.stand(fossil.offset(0, 9, 30));
            TestGame.tick(40);
            assertFalse(Scene.done("pierre_tombee_du_ciel"));
            s.stand(fossil.offset(0, 9, 0)); // on the rock, 9 blocks above the fossil
            TestGame.tick(40);
            assertTrue(Scene.done("pierre_tombee_du_ciel"));

            // A rich cavern placed with the default discovery id; iron ore broken beside it.
            BlockPos cavern = richCavern(s, fossil.offset(200, 0, 0));
            // The rock cube's top layer is at +6, so +7 places the player just above the cavern's
            // stone.
            s.stand(cavern.offset(0, 7, 0));
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            // destroyBlock returns true only if the block was actually broken, and breaking the
            // cavern's center ore grants the advancement at once, with no ticks needed.
            assertTrue(s.player.gameMode.destroyBlock(cavern));
            assertTrue(Scene.done("caverne_profonde"));
        }
    }

    @Test
    @DisplayName("B4 rules: only an ore broken within 8 blocks of a recorded site counts")
    void discoveryReach() {
        try (Scene s = new Scene()) {
            BlockPos cavern = richCavern(s, new BlockPos(432500, -20, 430500));
            // The ore 12 blocks east lies past the 8-block reach and outside the radius-6 rock, so
            // breaking it must not count.
            BlockPos far = cavern.offset(12, 0, 0);
            s.level.setBlockAndUpdate(far, Blocks.IRON_ORE.defaultBlockState());
            s.stand(cavern.offset(0, 7, 0));
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            s.player.gameMode.destroyBlock(far);
            s.player.gameMode.destroyBlock(cavern.offset(0, 5, 0)); // stone, not ore
            assertFalse(Scene.done("caverne_profonde"));
            // The center ore is 0 blocks from the recorded site, so this break grants the
            // advancement that the two earlier breaks did not.
            s.player.gameMode.destroyBlock(cavern);
            assertTrue(Scene.done("caverne_profonde"));
        }
    }
}

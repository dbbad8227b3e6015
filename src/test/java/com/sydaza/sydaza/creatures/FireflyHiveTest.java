/*
 * Takes one firefly hive through its whole life in a single Scene: it is placed from its item,
 * filled by jars, made to produce a potted light, has that light followed while held, gives back
 * one firefly and is finally broken. Each step depends on the hive state the previous step leaves
 * behind. Three fireflies inside are needed for both the level-15 glow and the potted light after
 * 1200 ticks, and the freed count of two assumes one was taken back first, so the blocks cannot be
 * reordered freely. The output is drained right after placing, so the message check sees only what
 * the jar, empty-hand and bottle uses produced.
 */
package com.sydaza.sydaza.creatures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.FireflyJarItem;
import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.entity.FireflyEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class FireflyHiveTest {
    private static final int X = 620000, Y = -20, Z = 620000;

    @Test
    @DisplayName("E3 Firefly hive: jars fill it and it lights up, it makes potted lights for bottles, the held light follows the player, breaking it frees the fireflies")
    void fireflyHive() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 4, 4);
            BlockPos hive = new BlockPos(X + 2, Y, Z);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreatureItems.RUCHE_DE_LUCIOLES.get()));
            // Using the block below with the hive item in hand places the hive on top of it, at
            // hive.
            TestGame.useBlock(hive.below());
            assertTrue(level.getBlockState(hive).is(CreatureBlocks.RUCHE_DE_LUCIOLES.get()));
            // Drains any placement messages so the later list starts with the first jar.
            TestGame.output();

            // Three jars let their fireflies in and come back empty; the hive glows brighter with each.
            for (FireflyColor color : List.of(FireflyColor.CYAN, FireflyColor.VERTE, FireflyColor.ORANGE)) {
                // Each filled jar, used on the hive, must come back as EMPTY_JAR.
                player.setItemInHand(InteractionHand.MAIN_HAND, FireflyJarItem.jarWithColor(color));
                TestGame.useBlock(hive);
                assertTrue(player.getMainHandItem().is(ModGear.EMPTY_JAR.get()));
            }
            TestGame.tick(1);
            // With three fireflies the hive must emit 15, the highest block light level.
            assertEquals(15, level.getBlockState(hive).getLightEmission(level, hive));
            player.setItemInHand(InteractionHand.MAIN_HAND, FireflyJarItem.jarWithColor(FireflyColor.VIOLETTE));
            // This fourth use, on a full hive, is what adds the ruche_pleine message to the
            // expected output.
            TestGame.useBlock(hive);
            assertTrue(player.getMainHandItem().is(ModGear.FIREFLY_JAR.get()), "a full hive takes no fourth firefly");

            // Three fireflies make a potted light in 1200 ticks; a glass bottle takes it.
            TestGame.tick(1200);
            // The empty-hand use produces the ruche_etat message checked below; the bottle use
            // that follows adds no message of its own.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestGame.useBlock(hive);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
            TestGame.useBlock(hive);
            assertTrue(player.getMainHandItem().is(CreatureItems.LUMIERE_EN_POT.get()));
            List<String> out = TestGame.output();
            String enters = "[action bar] " + Scene.text("message.sydaza.ruche_luciole_entre");
            // The order is fixed: three entries, one full notice, one status line built with the
            // arguments 3, 3, 1, 5.
            assertEquals(List.of(enters, enters, enters, "[action bar] " + Scene.text("message.sydaza.ruche_pleine"),
                    "[action bar] " + Scene.text("message.sydaza.ruche_etat", 3, 3, 1, 5)), out);

            // Held, the potted light puts a level-14 light where the player stands, and takes it away when put down.
            TestGame.tick(4);
            // containing floors each coordinate of the eye position to find the block the light is
            // expected in.
            BlockPos eyes = BlockPos.containing(player.getEyePosition());
            assertTrue(level.getBlockState(eyes).is(Blocks.LIGHT));
            assertEquals(14, level.getBlockState(eyes).getValue(LightBlock.LEVEL));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestGame.tick(4);
            // After the light is put down and four more ticks pass, the same block must be air
            // again.
            assertTrue(level.getBlockState(eyes).isAir());

            // Sneaking with an empty jar takes one firefly back; breaking the hive lets the other two fly.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModGear.EMPTY_JAR.get()));
            // Sneaking is turned on only for this use and turned off right after, so later uses
            // are not sneak-uses.
            player.setShiftKeyDown(true);
            TestGame.useBlock(hive);
            player.setShiftKeyDown(false);
            assertTrue(player.getMainHandItem().is(ModGear.FIREFLY_JAR.get()));
            player.gameMode.destroyBlock(hive);
            List<FireflyEntity> freed = level.getEntitiesOfClass(FireflyEntity.class, new AABB(hive).inflate(3));
            // Three went in and one was taken back, so breaking the hive must free exactly two
            // within 3 blocks of it.
            assertEquals(2, freed.size());

            // A free firefly goes into an empty jar.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModGear.EMPTY_JAR.get()));
            scene.use(freed.getFirst());
            assertTrue(freed.getFirst().isRemoved());
            // The jar takes the colour of the firefly it caught.
            assertEquals(freed.getFirst().getColor(), FireflyJarItem.colorOf(player.getMainHandItem()));
            // This also discards the second firefly; the first is already removed.
            freed.forEach(FireflyEntity::discard);
        }
    }
}

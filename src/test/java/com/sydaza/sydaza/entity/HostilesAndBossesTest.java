/*
 * Drives the mod's hostile mobs and boss altars in a live server scene and checks what they do to
 * the player and to the altar blocks. Each test opens a Scene in try-with-resources, carves a cave
 * at fixed coordinates and acts through items put in the main hand and TestGame.useBlock. Effects
 * are then observed by ticking the game and reading TestGame.output. Calling output() and
 * discarding the result clears earlier lines, so a later check sees only what one action printed.
 * assertRefused reuses this for the three forge altar refusals.
 */
package com.sydaza.sydaza.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.farming.ForgeAltarBlock;
import com.sydaza.sydaza.farming.SporeAltarBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class HostilesAndBossesTest {
    /**
     * Y is -20, below zero; the X and Z values differ from those the other test classes shown use,
     * so their scenes sit apart.
     */
    private static final int X = 640000, Y = -20, Z = 640000;

    @Test
    @DisplayName("E6 Hostiles: the forge seal wakes the dormant Forge Lord at his altar, the spore heart calls up the Spore Queen, an Igneen soldier sets the player on fire, the cave bear hunts him")
    void hostilesAndBosses() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            // Normal difficulty is needed because altarRefusals shows that on Peaceful the forge
            // altar refuses the seal.
            level.setDifficulty(Difficulty.NORMAL);
            scene.cave(new BlockPos(X, Y, Z), 12, 6);

            // A lord placed with his keep lies dormant; the seal used on the forge altar wakes him.
            BlockPos forge = new BlockPos(X + 4, Y, Z);
            level.setBlockAndUpdate(forge, ModBlocks.FORGE_ALTAR.get().defaultBlockState());
            ForgeLordEntity lord = ModEntities.FORGE_LORD.get().create(level);
            lord.moveTo(X + 4.5, Y, Z - 1.5);
            // The STRUCTURE spawn type stands for a lord placed with his keep, and the next
            // assertion expects such a lord to start dormant.
            lord.finalizeSpawn(level, level.getCurrentDifficultyAt(forge), MobSpawnType.STRUCTURE, null);
            level.addFreshEntity(lord);
            assertFalse(lord.isAwakened());
            // Clears earlier output so the lord_awakens check below sees only what the seal use
            // printed.
            TestGame.output();
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FORGE_SEAL.get()));
            TestGame.useBlock(forge);
            // The message supplier runs only on failure; it reports whether the lord still lives,
            // the difficulty and the printed lines.
            assertTrue(lord.isAwakened(), () -> "lord alive " + lord.isAlive() + ", " + level.getDifficulty() + ", " + TestGame.output());
            assertTrue(player.getMainHandItem().isEmpty(), "the seal is spent");
            assertTrue(level.getBlockState(forge).getValue(ForgeAltarBlock.ACTIVE), "the forge altar is lit");
            assertTrue(Scene.saw(TestGame.output(), Scene.text("message.sydaza.lord_awakens")));
            // With the lord gone the altar goes dark at its next check.
            lord.discard();
            TestGame.tick(101);
            assertFalse(level.getBlockState(forge).getValue(ForgeAltarBlock.ACTIVE));

            // With no queen near, the spore heart calls one up two blocks north of the spore altar, awake.
            BlockPos spore = new BlockPos(X - 4, Y, Z);
            level.setBlockAndUpdate(spore, ModBlocks.SPORE_ALTAR.get().defaultBlockState());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPORE_HEART.get()));
            TestGame.useBlock(spore);
            // Searches a box grown 5 blocks around the altar block; the queen is expected 2 blocks
            // north, well inside, and exactly one must be found.
            List<SporeQueenEntity> queens = level.getEntitiesOfClass(SporeQueenEntity.class, new AABB(spore).inflate(5));
            assertEquals(1, queens.size());
            assertTrue(queens.getFirst().isAwakened(), "the queen called up is awake");
            assertEquals(spore.north(2), queens.getFirst().blockPosition());
            assertTrue(level.getBlockState(spore).getValue(SporeAltarBlock.ACTIVE), "the spore altar is lit");
            // The queen is removed so she cannot take part in the soldier and bear checks that
            // follow.
            queens.getFirst().discard();

            // An Igneen soldier goes for a player the Igneens hardly know and sets him alight.
            IgneenEntity soldier = scene.spawn(ModEntities.IGNEENS.get(IgneenRole.SOLDIER).get(), X + 3, Y, Z + 3);
            // Fire is cleared first so only a new ignition ends the loop below.
            player.clearFire();
            // Ticks one at a time, up to 200, and stops at the first tick the player burns.
            for (int t = 0; t < 200 && player.getRemainingFireTicks() <= 0; t++) TestGame.tick(1);
            assertEquals(player, soldier.getTarget());
            assertTrue(player.getRemainingFireTicks() > 0, "set on fire");
            soldier.discard();
            player.clearFire();
            // Full health gives the bear check a fixed baseline, so earlier damage cannot be
            // mistaken for a blow.
            player.setHealth(player.getMaxHealth());

            // The cave bear is always hostile to players.
            CaveBearEntity bear = scene.spawn(ModEntities.CAVE_BEAR.get(), X - 3, Y, Z + 3);
            float health = player.getHealth();
            // Ticked only until its first blow lands: three blows of 7 would kill the player.
            for (int i = 0; i < 200 && player.getHealth() >= health; i++) TestGame.tick(1);
            assertEquals(player, bear.getTarget());
            assertTrue(player.getHealth() < health, "the bear hit the player");
        }
    }

    @Test
    @DisplayName("E6 Altar refusals keep the seal: on Peaceful, with the lord already awake, with no room to call him up")
    void altarRefusals() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            // Z + 40 keeps this scene apart from the one in hostilesAndBosses.
            scene.stand(scene.watch(new BlockPos(X, Y, Z + 40)));
            scene.cave(new BlockPos(X, Y, Z + 40), 8, 6);
            BlockPos altar = new BlockPos(X + 2, Y, Z + 40);
            level.setBlockAndUpdate(altar, ModBlocks.FORGE_ALTAR.get().defaultBlockState());
            // Clears the output so the exact-list check in assertRefused sees only the refusal
            // line.
            TestGame.output();

            level.setDifficulty(Difficulty.PEACEFUL);
            assertRefused(player, altar, "message.sydaza.altar_peaceful");
            // Normal is restored so the later refusals happen for their own reasons and not for
            // Peaceful.
            level.setDifficulty(Difficulty.NORMAL);

            // No standing room within reach of the spot north of the altar: stone all around.
            for (BlockPos p : BlockPos.betweenClosed(altar.offset(-4, 0, -6), altar.offset(4, 3, -1))) level.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
            assertRefused(player, altar, "message.sydaza.altar_no_room");

            // Z + 44 is four blocks south of the altar, clear of the stone filled in to the north.
            ForgeLordEntity lord = scene.spawn(ModEntities.FORGE_LORD.get(), X + 2, Y, Z + 44);
            lord.awaken();
            TestGame.output();
            // Stone and an awake lord are both present here, and the expected message is
            // forge_altar_risen, so that refusal wins over the lack of room.
            assertRefused(player, altar, "message.sydaza.forge_altar_risen");
            // None of the three refusals lit the altar.
            assertFalse(level.getBlockState(altar).getValue(ForgeAltarBlock.ACTIVE));
        }
    }

    private static void assertRefused(ServerPlayer player, BlockPos altar, String key) {
        // A fresh single seal is put in hand each time, so a count of 1 afterwards proves the seal
        // was kept.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FORGE_SEAL.get()));
        TestGame.useBlock(altar);
        assertEquals(1, player.getMainHandItem().getCount(), key);
        // The output must be exactly this one action-bar line; any other printed line fails the
        // check.
        assertEquals(List.of("[action bar] " + Scene.text(key)), TestGame.output());
    }
}

/*
 * Runs one test in a cave below sea level that checks the ore content piece by piece. Sporite ore
 * yields crystals and XP, the sporite hoe tills a 3x3 area, and the budding echo block grows a
 * cluster. Then three swords apply their effects. unarmoured strips a mob's armour and gives it
 * 1000 health, so 1000 minus its health is the exact damage of a hit. The random tick rate is
 * raised only for the growth step and is restored in a finally block.
 */
package com.sydaza.sydaza.ores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.bosses.BossEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class OreGearTest {
    /**
     * The base position is reused across the test to place the ore, the dirt patch, the budding
     * block and the mobs.
     */
    private static final int X = 620000, Y = -10, Z = 605000;

    @Test
    @DisplayName("F5 Ores and ore gear: a sporite ore mined gives spore crystals and XP, the wide hoe tills 3x3, echo budding grows buds then clusters, the ore blades poison, burn and smite meteoric foes")
    void oreGear() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 8, 5);

            // Mined with a pickaxe, sporite ore drops its crystals and experience.
            BlockPos ore = new BlockPos(X + 2, Y, Z);
            level.setBlockAndUpdate(ore, OreBlocks.MINERAI_DE_SPORITE.get().defaultBlockState());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OreGear.PIOCHE_DE_SPORITE.get()));
            // destroyBlock returns true only if the block was actually broken with the held tool.
            assertTrue(player.gameMode.destroyBlock(ore));
            AABB around = new AABB(ore).inflate(2);
            assertFalse(level.getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(OreItems.CRISTAL_DE_SPORE.get())).isEmpty());
            assertFalse(level.getEntitiesOfClass(ExperienceOrb.class, around).isEmpty());

            // The wide hoe tills the 3x3 of dirt around the clicked block, one durability a block.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) level.setBlockAndUpdate(new BlockPos(X - 4 + dx, Y - 1, Z + dz), Blocks.DIRT.defaultBlockState());
            ItemStack hoe = new ItemStack(OreGear.HOUE_DE_SPORITE.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, hoe);
            TestGame.useBlock(new BlockPos(X - 4, Y - 1, Z));
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) assertTrue(level.getBlockState(new BlockPos(X - 4 + dx, Y - 1, Z + dz)).is(Blocks.FARMLAND));
            // One point of wear for each of the 3x3 blocks gives 9.
            assertEquals(9, hoe.getDamageValue());

            // Budding echo crystal grows a bud on a free face, then the bud becomes a cluster, which breaks into echo crystals.
            BlockPos budding = new BlockPos(X, Y + 2, Z + 4);
            level.setBlockAndUpdate(budding, OreBlocks.BLOC_DE_CRISTAL_D_ECHO_BOURGEONNANT.get().defaultBlockState());
            GameRules.IntegerValue speed = level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING);
            int before = speed.get();
            // At the vanilla default of 3 random ticks per chunk section, growth could take far
            // longer than the 400-tick limit. 4096 makes budding and bud growth happen within a
            // few hundred ticks.
            speed.set(4096, level.getServer());
            BlockPos cluster = null;
            try {
                // The loop stops as soon as a cluster is found on any of the six faces, or gives
                // up after 400 ticks.
                for (int t = 0; t < 400 && cluster == null; t++) {
                    TestGame.tick(1);
                    for (Direction side : Direction.values()) {
                        if (level.getBlockState(budding.relative(side)).is(OreBlocks.AMAS_DE_CRISTAL_D_ECHO.get())) cluster = budding.relative(side);
                    }
                }
            } finally {
                speed.set(before, level.getServer());
            }
            assertTrue(cluster != null, "a cluster grew");
            Direction facing = level.getBlockState(cluster).getValue(AmethystClusterBlock.FACING);
            // A cluster faces away from the block it grows on, so stepping from the budding block
            // along FACING must land on the cluster.
            assertEquals(cluster, budding.relative(facing));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OreGear.PIOCHE_DE_SPORITE.get()));
            player.gameMode.destroyBlock(cluster);
            assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(cluster).inflate(2), e -> e.getItem().is(OreItems.CRISTAL_D_ECHO.get())).isEmpty());

            // The sporite sword poisons, the braise forgee sword burns, the star-iron sword hits meteoric foes half again as hard.
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, X + 1, Y, Z + 1);
            unarmoured(zombie);
            scene.hit(zombie, OreGear.EPEE_DE_SPORITE.get().getDefaultInstance());
            assertTrue(zombie.hasEffect(MobEffects.POISON));
            // The same zombie is hit again; its poison was already checked, and now it must be set
            // on fire.
            scene.hit(zombie, OreGear.EPEE_DE_BRAISE_FORGEE.get().getDefaultInstance());
            assertTrue(zombie.isOnFire());
            // Health is reset to 1000 so the star-iron hit's damage is measured alone, without the
            // earlier hits.
            unarmoured(zombie);
            scene.hit(zombie, OreGear.EPEE_DE_FER_STELLAIRE.get().getDefaultInstance());
            float onZombie = 1000 - zombie.getHealth();
            LivingEntity avatar = scene.spawn(BossEntities.METEOR_AVATAR.get(), X - 1, Y, Z + 1);
            unarmoured(avatar);
            scene.hit(avatar, OreGear.EPEE_DE_FER_STELLAIRE.get().getDefaultInstance());
            // The meteor avatar must take 1.5 times the zombie's damage. For example, 8 on the
            // zombie means 12 on the avatar, within 0.01.
            assertEquals(onZombie * 1.5F, 1000 - avatar.getHealth(), 0.01F);
        }
    }

    private static void unarmoured(LivingEntity target) {
        target.getAttribute(Attributes.ARMOR).setBaseValue(0);
        // Zero armour and toughness leave the raw weapon damage, so the two targets can be
        // compared directly.
        target.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(0);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        // Health is set after the max is raised, since setHealth clamps to the current max health.
        target.setHealth(1000);
    }
}

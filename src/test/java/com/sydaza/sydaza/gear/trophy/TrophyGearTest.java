/*
 * Wears four trophy items at once on the test player in a small cave with two zombies, then checks
 * three effects in a row, each depending on the gear from the earlier steps. First an arrow hit is
 * absorbed whole and the star heart's fragment count is checked. Then a critical hit on one zombie
 * must also hurt and poison the other. Last, a hit at low health must show the roar message and
 * weaken both zombies. The finally block empties both curio slots and resets fall distance, even
 * when an assertion fails.
 */
package com.sydaza.sydaza.gear.trophy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.common.CuriosInventory;

class TrophyGearTest {

    @Test
    @DisplayName("Q10 Trophy gear worn: the star heart swallows an arrow, the gauntlets' crit shockwave poisons, the mantle roars")
    void trophyGear() {
        ServerPlayer player = TestGame.player();
        ServerLevel level = TestGame.level();
        // The zombies stand 2 and 4 blocks east of this point, so they are 2 blocks apart, close
        // enough for the shockwave to reach the second one.
        int x = 500_100, y = 60, z = 500_100;
        CuriosInventory curios = CuriosInventory.of(player);
        try (Scene scene = new Scene()) {
            scene.cave(new BlockPos(x, y, z), 6, 5);
            scene.stand(scene.watch(new BlockPos(x, y, z)));
            Zombie struck = scene.spawn(EntityType.ZOMBIE, x + 2, y, z);
            Zombie beside = scene.spawn(EntityType.ZOMBIE, x + 4, y, z);
            // Toughness is read before the star heart goes on, so the check below measures only
            // the heart's +2.0, whatever toughness the player already had.
            double toughness = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            assertTrue(curios.tryEquip("charm", 0, new ItemStack(TrophyGear.STAR_HEART.get())));
            assertEquals(toughness + 2.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);
            assertTrue(curios.tryEquip("hands", 0, new ItemStack(TrophyGear.COLOSSUS_GAUNTLETS.get())));
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(TrophyGear.MATRIARCH_MANTLE.get()));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TrophyGear.WORM_TOOTH_BLADE.get()));

            // An arrow is swallowed by a fragment.
            Skeleton archer = scene.spawn(EntityType.SKELETON, x - 4, y, z);
            Arrow arrow = new Arrow(EntityType.ARROW, level);
            float health = player.getHealth();
            // Vanilla hurt ignores a hit that lands during the invulnerability window left by an
            // earlier hit, so the window is cleared first.
            player.invulnerableTime = 0;
            // A false return and unchanged health together show the whole arrow was absorbed, not
            // merely reduced.
            assertFalse(player.hurt(player.damageSources().arrow(arrow, archer), 4));
            assertEquals(health, player.getHealth());
            // The count is read from the stack in the charm slot, not from the stack built above,
            // so it reflects the item actually worn.
            assertEquals(2, StarHeartItem.fragments(curios.findFirstCurio(TrophyGear.STAR_HEART.get()).orElseThrow().stack()));
            archer.discard();

            // A full-strength critical hit raises the shockwave round the struck zombie.
            TestGame.tick(20);
            // A positive fall distance and not being on the ground are the airborne conditions
            // vanilla requires before it scores a hit as critical.
            player.fallDistance = 1;
            player.setOnGround(false);
            player.attack(struck);
            assertTrue(beside.getHealth() < beside.getMaxHealth());
            assertTrue(beside.hasEffect(MobEffects.POISON));

            // Wounded below 40 %, the mantle roars and weakens the foes around.
            TestGame.output();
            // If max health is 20, 10 health is 50 %, above the line. The 3-damage hit leaves at
            // most 7, which is 35 %, below 40 %.
            player.setHealth(10);
            player.invulnerableTime = 0;
            player.hurt(player.damageSources().mobAttack(struck), 3);
            assertTrue(TestGame.output().contains("[action bar] " + Component.translatable("message.sydaza.matriarch_roar").getString()));
            assertTrue(struck.hasEffect(MobEffects.WEAKNESS) && beside.hasEffect(MobEffects.WEAKNESS));
        } finally {
            curios.setEquippedCurio("charm", 0, ItemStack.EMPTY);
            curios.setEquippedCurio("hands", 0, ItemStack.EMPTY);
            player.fallDistance = 0;
        }
    }
}

/*
 * Checks armour set bonuses on the test player inside a Scene, which try-with-resources closes.
 * wear() equips each piece by right-clicking it and ticks 40 so the bonus check runs. undress()
 * empties the four armour slots and ticks 40 so bonuses are taken back. Between groups the player
 * is always undressed, so each set is judged on its own.
 */
package com.sydaza.sydaza.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.ores.OreGear;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ArmourSetsTest {
    private static final int X = 600000, Y = 0, Z = 605000;

    @Test
    @DisplayName("F1 Armour sets: Mycilian night vision and haste, Igneen fire resistance and burning attackers, Sporite and Braise forgee immunities")
    void armourSets() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 4, 4);

            // Two Mycilian pieces put on lend night vision; the full set adds haste; taking it off ends both.
            wear(MycilianArmorItem.class, ModItems.MYCILIAN_HELMET, ModItems.MYCILIAN_BOOTS);
            // Two Mycilian pieces give night vision but not yet haste.
            assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
            assertFalse(player.hasEffect(MobEffects.DIG_SPEED));
            // Chest and legs complete the four pieces, which adds haste.
            wear(MycilianArmorItem.class, ModItems.MYCILIAN_CHESTPLATE, ModItems.MYCILIAN_LEGGINGS);
            assertTrue(player.hasEffect(MobEffects.DIG_SPEED));
            undress(player);
            assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
            assertFalse(player.hasEffect(MobEffects.DIG_SPEED));

            // The full Igneen set: fire resistance, and a zombie that hits the wearer catches fire.
            wear(IgneenArmorItem.class, ModItems.IGNEEN_HELMET, ModItems.IGNEEN_CHESTPLATE, ModItems.IGNEEN_LEGGINGS, ModItems.IGNEEN_BOOTS);
            assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
            // A zombie one block away hits the player; the full Igneen set must set the attacker
            // on fire.
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, X + 1, Y, Z);
            zombie.doHurtTarget(player);
            assertTrue(zombie.isOnFire());
            undress(player);

            // The full Sporite set shrugs off poison; the full Braise forgee set shrugs off bewilderment.
            wear(null, OreGear.CASQUE_DE_SPORITE, OreGear.PLASTRON_DE_SPORITE, OreGear.JAMBIERES_DE_SPORITE, OreGear.BOTTES_DE_SPORITE);
            // addEffect returns false when the effect is refused. Sporite refuses poison but lets
            // bewilderment through, and that bewilderment is still on when the Braise forgee set
            // goes on.
            assertFalse(player.addEffect(new MobEffectInstance(MobEffects.POISON, 200)));
            assertTrue(player.addEffect(new MobEffectInstance(ModEffects.BEWILDERMENT, 200)));
            undress(player);
            wear(null, OreGear.CASQUE_DE_BRAISE_FORGEE, OreGear.PLASTRON_DE_BRAISE_FORGEE, OreGear.JAMBIERES_DE_BRAISE_FORGEE, OreGear.BOTTES_DE_BRAISE_FORGEE);
            TestGame.tick(20);
            // The Braise forgee set must clear the bewilderment already on the player, not just
            // block new doses.
            assertFalse(player.hasEffect(ModEffects.BEWILDERMENT), "the bewilderment worn before is cleared");
            assertFalse(player.addEffect(new MobEffectInstance(ModEffects.BEWILDERMENT, 200)));
            assertTrue(player.addEffect(new MobEffectInstance(MobEffects.POISON, 200)));
            undress(player);
        }
    }

    /** Puts each piece on as the player does (right-click with it in hand), then lets the set bonus check run. */
    @SafeVarargs
    private static void wear(Class<?> kind, Supplier<? extends Item>... pieces) {
        for (Supplier<? extends Item> piece : pieces) {
            // When a class is given, confirms each piece is of that armour type; null skips the
            // check for ore gear.
            if (kind != null) assertTrue(kind.isInstance(piece.get()));
            // Right-clicking armour equips it in its own slot, as a player would.
            TestGame.useItem(new ItemStack(piece.get()));
        }
        TestGame.tick(40);
    }

    private static void undress(ServerPlayer player) {
        // Only the four armour slots are emptied; hands keep whatever they held.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
        TestGame.tick(40);
    }

    @Test
    @DisplayName("F1 Set bonuses take back only their own grants: a night-vision potion outlives the Mycilian set taken off")
    void ownGrantsOnly() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            scene.stand(scene.watch(new BlockPos(X, Y, Z + 20)));
            scene.cave(new BlockPos(X, Y, Z + 20), 4, 4);
            // The potion gives 3600 ticks of night vision before any armour is worn.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 3600));
            wear(MycilianArmorItem.class, ModItems.MYCILIAN_HELMET, ModItems.MYCILIAN_BOOTS);
            undress(player);
            assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
            // wear and undress pass at least 80 ticks, leaving about 3520. More than 3000 left
            // shows the potion survived the set being removed.
            assertTrue(player.getEffect(MobEffects.NIGHT_VISION).getDuration() > 3000, "the potion's own effect, not the set's");
        }
    }
}

/*
 * Checks that two creature drops brew antidotes and that the spore antidote works when drunk. The
 * drop helper kills each creature by the player's hand and returns its dropped item. The test then
 * feeds that item with an awkward potion into the game's PotionBrewing, so loot and brewing are
 * checked together. A water base is mixed too, to show that only the awkward base accepts the
 * ingredient.
 */
package com.sydaza.sydaza.creatures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.food.ModPotions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class CreatureBrewingTest {
    /**
     * Origin below the surface, apart from the other creature tests' coordinates.
     */
    private static final int X = 630000, Y = -20, Z = 630000;

    @Test
    @DisplayName("E4 Brewing: a sporelin's veil and a salamander's scale, brewed into awkward potions, make the spore and ash antidotes")
    void antidotes() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 4, 4);
            PotionBrewing brewing = TestGame.game().potionBrewing;
            // One awkward potion serves as the base for both mixes.
            ItemStack awkward = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
            ItemStack spore = brewing.mix(drop(player, level, CreatureEntities.SPORELIN.get().create(level), CreatureItems.VOILE_DE_SPORELIN.get()), awkward);
            ItemStack ash = brewing.mix(drop(player, level, CreatureEntities.SALAMANDRE_DE_LAVE.get().create(level), CreatureItems.ECAILLE_DE_SALAMANDRE.get()), awkward);
            assertTrue(spore.get(DataComponents.POTION_CONTENTS).is(ModPotions.SPORE_ANTIDOTE));
            assertTrue(ash.get(DataComponents.POTION_CONTENTS).is(ModPotions.ASH_ANTIDOTE));
            // Only the awkward base takes them: water stays water.
            ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
            // Mixed with water, the veil leaves the potion as water.
            assertTrue(brewing.mix(new ItemStack(CreatureItems.VOILE_DE_SPORELIN.get()), water).get(DataComponents.POTION_CONTENTS).is(Potions.WATER));

            // Drunk, the spore antidote wards off spores.
            TestGame.useItem(spore);
            TestGame.tick(40);
            assertTrue(player.hasEffect(ModEffects.SPORE_WARD));
            assertEquals(List.of(), TestGame.output());
        }
    }

    /** Kills the creature by the player's hand next to him and returns the drop of the given item. */
    private static ItemStack drop(ServerPlayer player, ServerLevel level, LivingEntity creature, Item item) {
        // Placed 2 blocks east of the origin, inside the small cave, so its drop lands within
        // reach of the search below.
        creature.moveTo(X + 2.5, Y, Z + 0.5);
        level.addFreshEntity(creature);
        // 1000 damage from a player attack kills the creature in one hit, and the kill counts as
        // the player's.
        creature.hurt(level.damageSources().playerAttack(player), 1000);
        // Only item entities of the wanted item within 2 blocks count, and there must be exactly
        // one.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(creature.blockPosition()).inflate(2), e -> e.getItem().is(item));
        assertEquals(1, drops.size(), item + " dropped");
        // The entities are removed from the world, but the list still holds them, so their stack
        // can be returned.
        drops.forEach(ItemEntity::discard);
        return drops.getFirst().getItem();
    }
}

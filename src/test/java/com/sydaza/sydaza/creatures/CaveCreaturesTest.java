/*
 * Walks the mod's cave creatures through their behaviour in one carved cave, checking each in
 * turn. All ten spawn eggs are hatched. The mimic ambush, the crawler's clouds, the bat's waking
 * and bite, a tamed salamander's defence and bucketing an eel are then each staged. Each creature
 * is discarded, and the player's effects and health are reset where needed, so one step cannot
 * satisfy or spoil the next.
 */
package com.sydaza.sydaza.creatures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.food.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class CaveCreaturesTest {
    /**
     * Origin deep below the surface; each creature is placed relative to it.
     */
    private static final int X = 600000, Y = -20, Z = 600000;

    @Test
    @DisplayName("E1 Cave creatures: eggs hatch the ten types, the mimic ambushes, the crawler spits its cloud, the bat swoops, the eel is bucketed")
    void caveCreatures() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 12, 4);
            // Each spawn egg used on the floor hatches its creature, with its own attributes.
            List<EntityType<?>> types = List.of(CreatureEntities.SPORELIN.get(), CreatureEntities.RAMPANT_FONGIQUE.get(),
                    CreatureEntities.ESCARGOT_LUMINEUX.get(), CreatureEntities.SALAMANDRE_DE_LAVE.get(),
                    CreatureEntities.GOLEM_DE_SCORIES.get(), CreatureEntities.SCARABEE_DE_BRAISE.get(),
                    CreatureEntities.TAUPE_GEANTE.get(), CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS.get(),
                    CreatureEntities.ANGUILLE_AVEUGLE.get(), CreatureEntities.CHAMPIGNON_MIMIQUE.get());
            // Each egg id is the creature's id with "_spawn_egg" appended, so an id ending in
            // sporelin looks up one ending in sporelin_spawn_egg. The egg is used on the floor
            // block at X+8, Z+8, and exactly one creature of that type must appear within 2 blocks
            // above it, with positive max health.
            for (EntityType<?> type : types) {
                ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                ItemStack egg = new ItemStack(BuiltInRegistries.ITEM.get(id.withSuffix("_spawn_egg")));
                player.setItemInHand(InteractionHand.MAIN_HAND, egg);
                TestGame.useBlock(new BlockPos(X + 8, Y - 1, Z + 8));
                List<? extends Entity> hatched = level.getEntities(type, new AABB(new BlockPos(X + 8, Y, Z + 8)).inflate(2), e -> true);
                assertEquals(1, hatched.size(), id.toString());
                assertTrue(((LivingEntity) hatched.getFirst()).getAttributeValue(Attributes.MAX_HEALTH) > 0, id.toString());
                // Discarded so the cave holds no hatchlings during the later steps.
                hatched.getFirst().discard();
            }
            // The hand is emptied so later steps never use a leftover egg.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

            // The mimic lies disguised until a survival player steps within 3 blocks, then targets him.
            ChampignonMimiqueEntity mimic = scene.spawn(CreatureEntities.CHAMPIGNON_MIMIQUE.get(), X + 2, Y, Z);
            assertTrue(mimic.isDisguised());
            TestGame.tick(6);
            assertFalse(mimic.isDisguised());
            assertEquals(player, mimic.getTarget());
            assertTrue(Scene.done("piege"));
            mimic.discard();

            // The crawler comes for the player, leaving fatigue clouds behind it, and spits or bites him into fatigue.
            RampantFongiqueEntity crawler = scene.spawn(CreatureEntities.RAMPANT_FONGIQUE.get(), X + 6, Y, Z);
            crawler.setTarget(player);
            TestGame.tick(60);
            assertTrue(player.hasEffect(ModEffects.FUNGAL_FATIGUE));
            assertFalse(level.getEntitiesOfClass(AreaEffectCloud.class, new AABB(crawler.blockPosition()).inflate(12), c -> c.getOwner() == crawler).isEmpty());
            crawler.discard();
            // Effects and health are reset so the bat's bite is measured from full health.
            player.removeAllEffects();
            player.setHealth(player.getMaxHealth());

            // The bat hangs under the ceiling; a player near wakes it, and in the dark it swoops and bites.
            ChauveSourisDesTrefondsEntity bat = scene.spawn(CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS.get(), X + 3, Y + 3, Z);
            assertTrue(bat.isResting());
            float health = player.getHealth();
            TestGame.tick(5);
            assertFalse(bat.isResting());
            // Waits up to 300 ticks for any drop below the health read before waking.
            for (int t = 0; t < 300 && player.getHealth() >= health; t++) TestGame.tick(1);
            assertTrue(player.getHealth() < health, "the bat bit the player");
            bat.discard();

            // A tamed salamander turns on whatever strikes her master.
            SalamandreDeLaveEntity salamander = scene.spawn(CreatureEntities.SALAMANDRE_DE_LAVE.get(), X - 2, Y, Z + 2);
            // The zombie never actually attacks: the player is hurt with a mob-attack source
            // naming it, and 2 ticks later the tamed salamander must target that zombie.
            salamander.tame(player);
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, X + 3, Y, Z + 2);
            TestGame.tick(20);
            player.hurt(level.damageSources().mobAttack(zombie), 1.0F);
            TestGame.tick(2);
            assertEquals(zombie, salamander.getTarget());
            zombie.discard();

            // The eel in cave water goes into a water bucket.
            level.setBlockAndUpdate(new BlockPos(X - 3, Y, Z), Blocks.WATER.defaultBlockState());
            AnguilleAveugleEntity eel = scene.spawn(CreatureEntities.ANGUILLE_AVEUGLE.get(), X - 3, Y, Z);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
            // Using a water bucket on the eel turns the held item into the eel bucket and removes
            // the eel.
            scene.use(eel);
            assertTrue(player.getMainHandItem().is(CreatureItems.SEAU_D_ANGUILLE.get()));
            assertTrue(eel.isRemoved());
        }
    }
}

/*
 * Puts the mod's common items through a live test world and checks what each one does. Each test
 * opens a Scene in try-with-resources, so it is closed even when an assertion fails. The test
 * places the player at a fixed, distant coordinate and carves a cave there. Items are then used
 * one after another, with TestGame ticks between each action and its check. The first test covers
 * items that are used or swung, and routes melee through the shared hit helper. The second equips
 * curios, checks attribute and effect changes, and empties the ring, charm and head slots in a
 * finally block.
 */
package com.sydaza.sydaza.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.bosses.BossProjectileEntity;
import com.sydaza.sydaza.food.FoodItems;
import com.sydaza.sydaza.food.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.common.CuriosInventory;

class CommonItemsTest {
    /**
     * Shared origin for both tests; the worn-items test works 20 blocks east of it, so its cave
     * and blocks sit apart from the first test's lava and zombie.
     */
    private static final int X = 605000, Y = 0, Z = 605000;

    @Test
    @DisplayName("F2 Common items used: the ember rod fishes in lava, the lottery ticket pays out, the staff casts, the scepter, hammer and Mycilian sword mark their victims, the elixir is drunk")
    void itemsUsed() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 6, 4);

            // The ember rod cast on a lava pool bites within 200 ticks; reeled in then, it lands a lava catch.
            BlockPos lava = new BlockPos(X + 2, Y - 1, Z);
            level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
            // Yaw -90 faces positive X and pitch 40 looks downward, so the cast aims at the lava
            // block placed two blocks east and one below the feet.
            player.moveTo(X + 0.5, Y, Z + 0.5, -90, 40);
            TestGame.useItem(new ItemStack(ModItems.EMBER_ROD.get()));
            // Only bobbers within one block of the lava are counted, and exactly one must exist,
            // which shows the cast landed in the pool.
            List<com.sydaza.sydaza.entity.LavaBobberEntity> bobbers = level.getEntitiesOfClass(
                    com.sydaza.sydaza.entity.LavaBobberEntity.class, new AABB(lava).inflate(1));
            assertEquals(1, bobbers.size());
            // The bite is read as the bobber sinking: the loop stops as soon as it is 0.15 below
            // its first height, or after 200 ticks, so the reel-in below happens while the catch
            // is on.
            double afloat = bobbers.getFirst().getY();
            for (int t = 0; t < 200 && bobbers.getFirst().getY() > afloat - 0.15; t++) TestGame.tick(1);
            // The reel-in must use the stack the player actually holds, because the durability
            // check reads that same stack.
            ItemStack rod = player.getMainHandItem();
            TestGame.useItem(rod);
            // Any one of four items counts as a lava catch, since the catch can differ from run to
            // run.
            assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(FoodItems.MAGMA_EEL.get()) || s.is(FoodItems.OBSIDIAN_FISH.get())
                    || s.is(FoodItems.BASALT_CRAB.get()) || s.is(net.minecraft.world.item.Items.MAGMA_CREAM)), "a lava catch");
            // Reeling in costs exactly one durability point.
            assertEquals(1, rod.getDamageValue());
            assertTrue(Scene.done("peche_en_lave"));
            assertTrue(bobbers.getFirst().isRemoved());

            // The lottery ticket, held 50 ticks, is spent and tells its outcome.
            TestGame.output();
            TestGame.useItem(new ItemStack(ModItems.LOTTERY_TICKET.get()));
            // 55 ticks covers the 50-tick hold with a small margin.
            TestGame.tick(55);
            assertTrue(player.getInventory().items.stream().noneMatch(s -> s.is(ModItems.LOTTERY_TICKET.get())), "the ticket is spent");
            List<String> out = TestGame.output();
            // Exactly one message must come out: nothing, ore, book, jackpot, or emeralds with a
            // count of 2, 3 or 4. The whole list goes into the failure text.
            assertTrue(out.equals(List.of(Scene.text("message.sydaza.lottery_nothing"))) || out.equals(List.of(Scene.text("message.sydaza.lottery_ore")))
                    || out.equals(List.of(Scene.text("message.sydaza.lottery_book"))) || out.equals(List.of(Scene.text("message.sydaza.lottery_jackpot")))
                    || List.of(2, 3, 4).stream().anyMatch(n -> out.equals(List.of(Scene.text("message.sydaza.lottery_emeralds", n)))), out.toString());

            // The Mycilian staff casts a spore bolt, wears by one and cools down.
            ItemStack staff = new ItemStack(ModItems.MYCILIAN_STAFF.get());
            TestGame.useItem(staff);
            // Exactly one boss projectile within 3 blocks of the player shows that a single bolt
            // was cast.
            assertEquals(1, level.getEntitiesOfClass(BossProjectileEntity.class, player.getBoundingBox().inflate(3)).size());
            assertEquals(1, staff.getDamageValue());
            assertTrue(player.getCooldowns().isOnCooldown(staff.getItem()));

            // Struck by the spore scepter, the Forge Lord's hammer or the Mycilian sword, a zombie is marked.
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, X + 1, Y, Z);
            // The health attribute is raised before setHealth, because health is clamped to the
            // maximum. With 1000 health the three hits below cannot kill the zombie before its
            // marks are read.
            zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
            zombie.setHealth(1000);
            hit(player, zombie, ModItems.SPORE_SCEPTER.get().getDefaultInstance());
            assertTrue(zombie.hasEffect(MobEffects.POISON) && zombie.hasEffect(ModEffects.FUNGAL_FATIGUE));
            // Effects are cleared so the sword's poison check cannot pass on poison left over from
            // the scepter.
            zombie.removeAllEffects();
            hit(player, zombie, ModItems.FORGE_LORD_HAMMER.get().getDefaultInstance());
            // The hammer's mark is fire, not an effect, so nothing needs clearing before the
            // sword.
            assertTrue(zombie.isOnFire());
            hit(player, zombie, ModItems.MYCILIAN_SWORD.get().getDefaultInstance());
            assertTrue(zombie.hasEffect(MobEffects.POISON));

            // The survival elixir, drunk, gives resistance and absorption and leaves the bottle.
            TestGame.useItem(new ItemStack(ModGear.SURVIVAL_ELIXIR.get()));
            // 40 ticks covers drinking the elixir before its effects are read.
            TestGame.tick(40);
            assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE) && player.hasEffect(MobEffects.ABSORPTION));
            // After drinking, the held stack has become a glass bottle.
            assertTrue(player.getMainHandItem().is(net.minecraft.world.item.Items.GLASS_BOTTLE));
        }
    }

    @Test
    @DisplayName("F2 Common items worn: the job ring, the guardian relic and the Mycilian emblem lend their bonuses, the headlamp lights where the player looks")
    void itemsWorn() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X + 20, Y, Z)));
            scene.cave(new BlockPos(X + 20, Y, Z), 8, 4);
            CuriosInventory curios = CuriosInventory.of(player);
            try {
                // The baseline is read first, so the check is relative to whatever reach the
                // player already has.
                double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
                assertTrue(curios.tryEquip("ring", 0, new ItemStack(ModGear.RING_MINER.get())));
                // The miner ring adds exactly 0.5 reach, within 1e-6.
                assertEquals(reach + 0.5, player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 1e-6);
                // A second ring slot refuses another copy of the same ring, and the head slot
                // refuses a ring at all.
                assertFalse(curios.tryEquip("ring", 1, new ItemStack(ModGear.RING_MINER.get())), "one copy of a ring");
                assertFalse(curios.tryEquip("head", 0, new ItemStack(ModGear.RING_MINER.get())), "a ring is not worn on the head");

                double armour = player.getAttributeValue(Attributes.ARMOR);
                assertTrue(curios.tryEquip("charm", 0, new ItemStack(ModGear.GUARDIAN_RELIC.get())));
                // The relic adds exactly 4 armour.
                assertEquals(armour + 4, player.getAttributeValue(Attributes.ARMOR), 1e-6);
                double health = player.getMaxHealth();
                assertTrue(curios.tryEquip("charm", 1, new ItemStack(ModGear.EMBLEM_MYCILIAN.get())));
                // The emblem's bonus is read only after 40 ticks; by then max health must be 4
                // higher and night vision must be active.
                TestGame.tick(40);
                assertEquals(health + 4, player.getMaxHealth(), 1e-6);
                assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));

                // The headlamp puts a level-14 light before the wall the player looks at, and takes it away when taken off.
                player.moveTo(X + 20.5, Y, Z + 0.5, -90, 0);
                level.setBlockAndUpdate(new BlockPos(X + 26, Y + 1, Z), Blocks.STONE.defaultBlockState());
                assertTrue(curios.tryEquip("head", 0, new ItemStack(ModGear.HEADLAMP.get())));
                // 8 ticks let the headlamp place its light.
                TestGame.tick(8);
                BlockPos light = new BlockPos(X + 25, Y + 1, Z);
                assertTrue(level.getBlockState(light).is(Blocks.LIGHT));
                assertEquals(14, level.getBlockState(light).getValue(LightBlock.LEVEL));
                curios.setEquippedCurio("head", 0, ItemStack.EMPTY);
                // Unequipping the headlamp removes the light at once, with no tick in between.
                assertTrue(level.getBlockState(light).isAir());
            } finally {
                // Every slot of the three slot types is emptied, whatever the test managed to
                // equip before an assertion failed.
                for (String slot : List.of("ring", "charm", "head")) {
                    for (int i = 0; i < curios.getStacksHandler(slot).get().getSlots(); i++) curios.setEquippedCurio(slot, i, ItemStack.EMPTY);
                }
            }
        }
    }

    /**
     * Puts the weapon in the main hand, resets the attack-strength timer and waits 20 ticks before
     * attacking. The swing therefore lands recharged rather than as a weak, instantly repeated
     * hit.
     */
    private static void hit(ServerPlayer player, Zombie zombie, ItemStack weapon) {
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        player.resetAttackStrengthTicker();
        TestGame.tick(20);
        player.attack(zombie);
    }
}

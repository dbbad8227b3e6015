/*
 * Runs through the mod's gear in one cave scene and checks one visible effect of each item. Items
 * are used with TestGame.useItem or scene.hit, and blocks through the player's server game mode.
 * Results are read from entity effects, block states, Curios slots and TestGame.output lines. One
 * tough zombie serves both the shield and the weapon checks, and its effects are cleared between
 * them. Curios slots filled during the test are emptied in a finally block.
 */
package com.sydaza.sydaza.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.ores.OreBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.common.CuriosInventory;

class GearTest {
    private static final int X = 625000, Y = -20, Z = 605000;

    @Test
    @DisplayName("F6 Gear: the shield ripostes, scythe, mace and echo-sporal sword mark their victims, the charged drill breaks 3x3, the rope unrolls, the hook flies, the necklace wards off spores, the seeker compass finds dormant ore")
    void gear() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 10, 6);

            // A zombie's blow caught on the raised Mycilian shield poisons and slows it.
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, X, Y, Z + 1);
            // Max health is raised before health is set, since setHealth cannot go above the
            // maximum; 1000 lets the zombie survive the shield and all three weapon hits.
            zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
            zombie.setHealth(1000);
            // Yaw 0 faces south, toward the zombie standing one block further along Z.
            player.moveTo(X + 0.5, Y, Z + 0.5, 0, 0);
            TestGame.useItem(new ItemStack(GearItems.MYCILIAN_SHIELD.get()));
            // Vanilla blocking only starts after a few ticks of use, so the blow comes six ticks
            // in.
            TestGame.tick(6);
            zombie.doHurtTarget(player);
            assertTrue(zombie.hasEffect(MobEffects.POISON) && zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            player.stopUsingItem();
            // Clears the shield's poison so the scythe check below cannot pass on it.
            zombie.removeAllEffects();

            // The scythe poisons, the forge mace sets alight, a sword with Echo sporal makes its victim glow.
            scene.hit(zombie, new ItemStack(GearItems.SCYTHE.get()));
            assertTrue(zombie.hasEffect(MobEffects.POISON));
            scene.hit(zombie, new ItemStack(GearItems.FORGE_MACE.get()));
            assertTrue(zombie.isOnFire());
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            // The enchantment is looked up as a holder in the level's enchantment registry and
            // applied at level 1.
            sword.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(ModEnchantments.ECHO_SPORAL), 1);
            scene.hit(zombie, sword);
            assertTrue(zombie.hasEffect(MobEffects.GLOWING));
            zombie.discard();

            // Fuel in the other hand charges the drill; charged, it breaks the 3x3 face around the mined block.
            ItemStack drill = new ItemStack(GearItems.DRILL.get());
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COAL));
            TestGame.useItem(drill);
            // One use with coal in the off hand gives exactly CHARGE_PER_EMBER charge.
            assertEquals(DrillPickaxeItem.CHARGE_PER_EMBER, DrillPickaxeItem.charge(drill));
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            // Builds a wall 3 high and 3 wide at X + 3, from Y to Y + 2 and from Z - 1 to Z + 1.
            for (int dy = 0; dy < 3; dy++) for (int dz = -1; dz <= 1; dz++) level.setBlockAndUpdate(new BlockPos(X + 3, Y + dy, Z + dz), Blocks.STONE.defaultBlockState());
            // Yaw -90 faces east, toward the wall, so the 3x3 face is taken across Y and Z.
            player.moveTo(X + 0.5, Y, Z + 0.5, -90, 0);
            // Mines the middle block of the wall; the loop below expects all nine blocks gone.
            player.gameMode.destroyBlock(new BlockPos(X + 3, Y + 1, Z));
            for (int dy = 0; dy < 3; dy++) for (int dz = -1; dz <= 1; dz++) assertTrue(level.getBlockState(new BlockPos(X + 3, Y + dy, Z + dz)).isAir());
            // Breaking all nine blocks used up a single charge.
            assertEquals(DrillPickaxeItem.CHARGE_PER_EMBER - 1, DrillPickaxeItem.charge(drill));

            // The rappel rope hangs from the ceiling, and each new length, used on the rope's side, unrolls at its bottom end.
            BlockPos top = new BlockPos(X - 3, Y + 5, Z);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GearItems.RAPPEL_ROPE.get(), 3));
            // Using the rope on the underside of the block above top hangs the first length at
            // top.
            click(player, top.above(), Direction.DOWN);
            click(player, top, Direction.NORTH);
            // Each use on top's north face adds a length at the bottom, so three ropes reach from
            // top to two blocks below it.
            click(player, top, Direction.NORTH);
            for (int i = 0; i < 3; i++) assertTrue(level.getBlockState(top.below(i)).is(GearBlocks.RAPPEL_ROPE.get()), "rope at " + i);

            // The grappling hook flies out, and a second use calls it back.
            player.moveTo(X + 0.5, Y, Z + 0.5, 90, -30);
            ItemStack hook = new ItemStack(GearItems.GRAPPLING_HOOK.get());
            TestGame.useItem(hook);
            assertEquals(1, level.getEntitiesOfClass(GrapplingHookEntity.class, player.getBoundingBox().inflate(4)).size());
            TestGame.useItem(hook);
            // The much larger box shows the hook was removed, not just pulled out of the small
            // one.
            assertTrue(level.getEntitiesOfClass(GrapplingHookEntity.class, player.getBoundingBox().inflate(40)).isEmpty());

            // The deep necklace, worn, keeps fungal fatigue away; a second talisman cannot join the first.
            CuriosInventory curios = CuriosInventory.of(player);
            try {
                assertTrue(curios.tryEquip("necklace", 0, new ItemStack(GearItems.DEEP_NECKLACE.get())));
                // addEffect returning false means the worn necklace refused the effect.
                assertFalse(player.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, 100)));
                assertTrue(curios.tryEquip("charm", 0, new ItemStack(GearItems.ELDER_TALISMAN.get())));
                assertFalse(curios.tryEquip("charm", 1, new ItemStack(GearItems.ELDER_TALISMAN.get())), "one talisman at a time");
                assertFalse(curios.tryEquip("necklace", 0, new ItemStack(GearItems.EMBER_BRACELET.get())), "a bracelet is no necklace");
                assertTrue(curios.tryEquip("back", 0, new ItemStack(GearItems.MYCILIAN_CAPE.get())));
            } finally {
                // Empties every slot of the three types, even when an assertion above failed, so
                // nothing stays equipped after this test.
                for (String slot : List.of("necklace", "charm", "back")) {
                    for (int i = 0; i < curios.getStacksHandler(slot).get().getSlots(); i++) curios.setEquippedCurio(slot, i, ItemStack.EMPTY);
                }
            }

            // A compass enchanted with Chercheur finds the dormant ore nearby and says how far; sneak-use changes its mode.
            level.setBlockAndUpdate(new BlockPos(X + 6, Y - 1, Z + 6), OreBlocks.MINERAI_DE_SPORITE_ENDORMI.get().defaultBlockState());
            ItemStack compass = new ItemStack(Items.COMPASS);
            compass.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(ModEnchantments.SEEKER), 1);
            player.setItemInHand(InteractionHand.MAIN_HAND, compass);
            // Clears the output so the search below only sees what the compass reported during the
            // 40 ticks.
            TestGame.output();
            TestGame.tick(40);
            List<String> out = TestGame.output();
            // The compass report must name the dormant ore by its translated description.
            assertTrue(out.stream().anyMatch(l -> l.contains(Scene.text(OreBlocks.MINERAI_DE_SPORITE_ENDORMI.get().getDescriptionId()))), out.toString());
            player.setShiftKeyDown(true);
            // Sneaking is set just for this use and cleared at once, so only the mode switch
            // happens with it held.
            TestGame.useItem(compass);
            player.setShiftKeyDown(false);
            assertTrue(TestGame.output().stream().anyMatch(l -> l.startsWith("[action bar]")));
        }
    }

    /** Right-clicks the face of the block with what the main hand holds. */
    private static void click(ServerPlayer player, BlockPos clicked, Direction face) {
        // Aims at the centre of the given face, half a block out from the block's centre, with the
        // hit not inside the block.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(clicked).relative(face, 0.5), face, clicked, false);
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }
}

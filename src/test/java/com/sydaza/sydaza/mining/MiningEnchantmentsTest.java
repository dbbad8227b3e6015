/*
 * Runs one test in an underground scene with skills cleared. It checks four pickaxe or helmet
 * enchantments in turn and resets world state between steps. The ore is placed again and drops or
 * inventory are cleared before each check, so each check sees only its own result. Vein mining is
 * switched on with the network toggle near the end. The finally block switches it off even if an
 * assertion fails.
 */
package com.sydaza.sydaza.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.network.VeinMiningTogglePayload;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class MiningEnchantmentsTest {

    /**
     * The enchantment holder is resolved through the level's registry at the given level. The same
     * stack is changed and returned, so it can be put in hand directly.
     */
    private static ItemStack enchanted(ServerLevel level, ItemStack stack, ResourceKey<Enchantment> key, int lvl) {
        stack.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(key), lvl);
        return stack;
    }

    private static List<ItemEntity> dropsAround(ServerLevel level, BlockPos pos) {
        // A 24-block margin around the broken block catches drops that scatter or are spawned away
        // from it.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(24));
    }

    @Test
    @DisplayName("V4 Auto-smelt drops the ingot, Telekinesis puts it in the inventory, Spelunker's eye gives night vision underground, Vein echo refunds wear")
    void miningEnchantments() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            BlockPos at = scene.watch(new BlockPos(200600, 64, 200000));
            scene.cave(at, 12, 4);
            scene.stand(at);
            BlockPos ore = at.offset(2, 1, 0);

            level.setBlockAndUpdate(ore, Blocks.IRON_ORE.defaultBlockState());
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    enchanted(level, new ItemStack(Items.IRON_PICKAXE), ModEnchantments.AUTO_SMELT, 1));
            player.gameMode.destroyBlock(ore);
            List<ItemEntity> drops = dropsAround(level, ore);
            // Comparing with a one-element list requires exactly one drop entity, and that it
            // holds an ingot, not raw iron.
            assertEquals(List.of(Items.IRON_INGOT), drops.stream().map(e -> e.getItem().getItem()).toList());
            // The drops are removed so the Telekinesis check below starts with nothing on the
            // ground.
            drops.forEach(Entity::discard);

            player.getInventory().clearContent();
            level.setBlockAndUpdate(ore, Blocks.IRON_ORE.defaultBlockState());
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    enchanted(level, new ItemStack(Items.IRON_PICKAXE), ModEnchantments.TELEKINESIS, 1));
            player.gameMode.destroyBlock(ore);
            assertTrue(dropsAround(level, ore).isEmpty());
            // Telekinesis alone gives raw iron, not an ingot, since this pickaxe has no
            // Auto-smelt.
            assertEquals(1, player.getInventory().countItem(Items.RAW_IRON));

            // Underground the helmet gives night vision at the next two-second check; under the sky it does not.
            player.setItemSlot(EquipmentSlot.HEAD,
                    enchanted(level, new ItemStack(Items.IRON_HELMET), ModEnchantments.SPELUNKER_EYE, 1));
            // Two seconds are 40 ticks at 20 ticks a second. Waiting 41 makes sure one check falls
            // inside the wait, wherever the cycle stood.
            TestGame.tick(41);
            assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
            // The effect from underground is removed so it cannot make the open-sky check pass.
            player.removeAllEffects();
            // The player is moved 6 blocks up and 30 blocks aside, out of the cave, to stand under
            // open sky.
            scene.stand(at.offset(0, 6, 30));
            TestGame.tick(41);
            assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
            scene.stand(at);

            // A vein of 20 ores wears the pickaxe by 20 without Vein echo; with it at level 3 each block has a 45 % refund.
            SkillData data = SkillData.get(player.server);
            // The Miner level is set to 50 and tiers 1 to 5 of miner_vein are force-unlocked
            // before vein mining is toggled on.
            data.setLevel(player.getUUID(), SkillCategory.MINER, 50);
            for (int tier = 1; tier <= 5; tier++) data.forceUnlock(player.getUUID(), "miner_vein_" + tier);
            PacketDistributor.sendToServer(new VeinMiningTogglePayload(true));
            BlockPos vein = at.offset(-10, 2, -5);
            for (int i = 0; i < 20; i++) level.setBlockAndUpdate(vein.east(i), Blocks.IRON_ORE.defaultBlockState());
            ItemStack pickaxe = enchanted(level, new ItemStack(Items.IRON_PICKAXE), ModEnchantments.VEIN_ECHO, 3);
            player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
            player.gameMode.destroyBlock(vein);
            for (int i = 0; i < 20; i++) assertTrue(level.getBlockState(vein.east(i)).isAir());
            // At a 45 % refund per block, about 9 of the 20 points are expected back. Only "under
            // 20" is asserted. If each refund is drawn independently, all 20 would fail only with
            // chance 0.55^20, about 6 in a million.
            assertTrue(pickaxe.getDamageValue() < 20, "wear " + pickaxe.getDamageValue());
        } finally {
            PacketDistributor.sendToServer(new VeinMiningTogglePayload(false));
        }
    }
}

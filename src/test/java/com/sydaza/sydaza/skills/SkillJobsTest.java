/*
 * Drives the skill system through the test game as a player would: breaking ores and crops,
 * striking and shearing mobs for XP, pressing keys for the skill sheet and the ultimate, and
 * sending the sheet's unlock and prestige payloads. Each test opens its own Scene at a separate
 * spot and clears the player's skills first, so XP and level counts start at zero. Numbers are
 * read straight from SkillData; what the player is shown is read from TestGame.output or a
 * rendered frame.
 */
package com.sydaza.sydaza.skills;

import static com.sydaza.sydaza.Scene.done;
import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;
import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.client.SkillsScreen;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.network.UnlockSkillPayload;
import com.sydaza.sydaza.ui.ToastSender;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class SkillJobsTest {
    /** The key that asks for the skill sheet (K) and the ultimate's default key. */
    private static final int SHEET_KEY = InputConstants.KEY_K;
    private static final int ULTIMATE_KEY = InputConstants.KEY_LCONTROL;

    @Test
    @DisplayName("S1 Ores broken by the player pay miner XP and level him up with a message; an ore he placed pays nothing")
    void minerXpFromOres() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            SkillData data = SkillData.get(player.server);
            UUID id = player.getUUID();
            BlockPos at = scene.watch(new BlockPos(200000, 64, 200000));
            scene.floor(at, 6, 4);
            scene.stand(at);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            // A diamond ore is worth 10 XP; the first level costs 40.
            for (int i = 0; i < 4; i++) {
                BlockPos ore = at.offset(2 + i, 0, 0);
                level.setBlockAndUpdate(ore, Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState());
                assertTrue(player.gameMode.destroyBlock(ore));
                // Four diamond ores give 40 XP: after three (30) the level is still 0, and the
                // fourth reaches the 40 the first level costs.
                assertEquals(i < 3 ? 0 : 1, data.level(id, SkillCategory.MINER));
            }
            // That level-up grants one skill point, announced on the action bar.
            assertTrue(TestGame.output().contains("[action bar] " + text("skill.sydaza.points_gained", 1)));

            // The checks below rely on the miner XP being exactly 0 now: the fourth ore's 40 XP
            // went wholly into level 1, so any XP seen next comes from the ores that follow.
            BlockPos placed = at.offset(2, 0, 3);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_ORE));
            // Placed through the player's own use on the block below, so the game treats this ore
            // as player-placed, unlike one set into the level directly.
            TestGame.useBlock(placed.below());
            assertTrue(level.getBlockState(placed).is(Blocks.IRON_ORE));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            assertTrue(player.gameMode.destroyBlock(placed));
            assertEquals(0, data.xp(id, SkillCategory.MINER), "a placed ore pays nothing");
            // This ore is set straight into the level, not placed by the player, so breaking it
            // pays.
            level.setBlockAndUpdate(placed.east(), Blocks.IRON_ORE.defaultBlockState());
            assertTrue(player.gameMode.destroyBlock(placed.east()));
            assertEquals(3, data.xp(id, SkillCategory.MINER), "an iron ore pays 3");
        }
    }

    @Test
    @DisplayName("S1 other trades: a zombie killed pays the fighter, a ripe harvest and a shorn sheep pay the farmer, an unripe crop nothing")
    void otherTradesXp() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            SkillData data = SkillData.get(player.server);
            UUID id = player.getUUID();
            BlockPos at = scene.watch(new BlockPos(201200, 64, 200000));
            scene.floor(at, 6, 4);
            scene.stand(at);
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, at.getX() + 2, at.getY(), at.getZ());
            // At 1 health a single sword hit kills the zombie, so the XP comes from one attack.
            zombie.setHealth(1);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            player.attack(zombie);
            assertTrue(zombie.isDeadOrDying());
            assertEquals(2, data.xp(id, SkillCategory.FIGHTER), "a 20-health mob pays 2");

            CropBlock wheat = (CropBlock) Blocks.WHEAT;
            BlockPos crop = at.offset(-2, 0, 0);
            scene.level.setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
            // Age 3 is below wheat's maximum, so breaking it pays the farmer nothing.
            scene.level.setBlockAndUpdate(crop, wheat.getStateForAge(3));
            player.gameMode.destroyBlock(crop);
            assertEquals(0, data.xp(id, SkillCategory.FARMER), "an unripe crop pays nothing");
            scene.level.setBlockAndUpdate(crop, wheat.getStateForAge(wheat.getMaxAge()));
            player.gameMode.destroyBlock(crop);
            assertEquals(2, data.xp(id, SkillCategory.FARMER));

            Sheep sheep = scene.spawn(EntityType.SHEEP, at.getX(), at.getY(), at.getZ() + 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
            scene.use(sheep);
            // Shearing adds 1, taking the farmer from 2 to 3.
            assertEquals(3, data.xp(id, SkillCategory.FARMER));
        }
    }

    @Test
    @DisplayName("S2 K opens the skill sheet; unlocking a node needs its parent and spends a point; prestige at 50 gives a star")
    void skillSheet() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            Minecraft mc = Minecraft.getInstance();
            SkillData data = SkillData.get(player.server);
            UUID id = player.getUUID();
            // Level 2 gives two points to spend, as the sheet shows below.
            data.setLevel(id, SkillCategory.MINER, 2);
            mc.pressKey(SHEET_KEY);
            // One tick lets the key press go through before the output is read.
            TestGame.tick(1);
            List<String> sheet = TestGame.output();
            assertTrue(sheet.contains("[screen SkillsScreen]"), sheet.toString());
            assertTrue(sheet.contains("  " + text("skill.sydaza.level", 2, 50)), sheet.toString());
            assertTrue(sheet.contains("  " + text("skill.sydaza.points", 2)), sheet.toString());

            // miner_wood hangs off miner_vein_1, which is not unlocked yet.
            PacketDistributor.sendToServer(new UnlockSkillPayload("miner_wood"));
            // Each send is checked with no tick in between.
            assertFalse(data.has(id, "miner_wood"));
            PacketDistributor.sendToServer(new UnlockSkillPayload("miner_vein_1"));
            // Unlocking miner_vein_1 spends one of the two points; the sheet, still open, redraws
            // with 1 left.
            assertTrue(data.has(id, "miner_vein_1"));
            assertTrue(mc.screen instanceof SkillsScreen);
            assertTrue(mc.renderFrame(0, 0).drawnText().contains(text("skill.sydaza.points", 1)));

            // At level 50 the sheet's prestige resets the category for a star.
            data.setLevel(id, SkillCategory.MINER, 50);
            // Prestige needs level 50: it adds a star, sets the level back to 0, completes the
            // renaissance advancement and raises a prestige toast.
            PacketDistributor.sendToServer(new PrestigePayload(SkillCategory.MINER.ordinal()));
            assertEquals(1, data.stars(id, SkillCategory.MINER));
            assertEquals(0, data.level(id, SkillCategory.MINER));
            assertTrue(done("renaissance"));
            assertTrue(Scene.toasted(TestGame.output(), text(ToastSender.Kind.PRESTIGE.key())));
            // A second prestige at level 0 is refused.
            PacketDistributor.sendToServer(new PrestigePayload(SkillCategory.MINER.ordinal()));
            // The refused prestige leaves the star count at 1.
            assertEquals(1, data.stars(id, SkillCategory.MINER));
        }
    }

    @Test
    @DisplayName("S3 Perks take effect: the owner's furnace smelts faster, reach and health perks change his attributes")
    void perks() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            SkillData data = SkillData.get(player.server);
            UUID id = player.getUUID();
            BlockPos at = scene.watch(new BlockPos(200100, 64, 200000));
            scene.floor(at, 4, 4);
            scene.stand(at);
            // Level 50 in both categories gives enough points for the two unlocks sent below.
            data.setLevel(id, SkillCategory.MINER, 50);
            data.setLevel(id, SkillCategory.FIGHTER, 50);
            // All six smelting tiers are put in directly; the furnace check relies on them.
            for (int tier = 1; tier <= 6; tier++) data.forceUnlock(id, "miner_smelt_" + tier);
            // The attributes are read before the unlocks, so the asserts compare with the player's
            // own base values.
            double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
            double health = player.getAttributeValue(Attributes.MAX_HEALTH);
            PacketDistributor.sendToServer(new UnlockSkillPayload("miner_reach_1"));
            PacketDistributor.sendToServer(new UnlockSkillPayload("fight_heart_1"));
            // The reach node adds 0.25 blocks and the heart node adds 2 health, one heart.
            assertEquals(reach + 0.25, player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 1e-9);
            assertEquals(health + 2, player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);

            // The furnace the player places is his; with miner_smelt at 100 % raw iron smelts in half the time.
            BlockPos floor = at.offset(2, -1, 0);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FURNACE));
            // Placed through the player's use on the floor, so the furnace counts as his; its
            // block entity is then read one block above the floor.
            TestGame.useBlock(floor);
            AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) scene.level.getBlockEntity(floor.above());
            // In a furnace, slot 0 is the input, 1 the fuel and 2 the output.
            furnace.setItem(0, new ItemStack(Items.RAW_IRON));
            furnace.setItem(1, new ItemStack(Items.COAL));
            // Raw iron normally takes 200 ticks; at half that it needs 100, so 130 leaves a margin
            // and still proves the speed-up.
            TestGame.tick(130);
            assertEquals(Items.IRON_INGOT, furnace.getItem(2).getItem(), "smelted in 130 ticks rather than 200");
        }
    }

    @Test
    @DisplayName("S4 The ultimate key erupts embers for an Igneen master: foes burn, he resists fire, the cooldown shows on the HUD")
    void ultimate() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            Minecraft mc = Minecraft.getInstance();
            SkillData data = SkillData.get(player.server);
            BlockPos at = scene.watch(new BlockPos(200200, 64, 200000));
            scene.cave(at, 6, 4);
            scene.stand(at);
            // With no people allegiance set yet, the key only answers with the no_people message.
            mc.pressKey(ULTIMATE_KEY);
            TestGame.tick(1);
            assertTrue(TestGame.output().contains("[action bar] " + text("skill.sydaza.ultimate.no_people")));

            // Igneen allegiance and fighter level 50 are what the ember ultimate is tested with.
            FactionData.setAllegiance(player, Faction.IGNEEN);
            data.setLevel(player.getUUID(), SkillCategory.FIGHTER, 50);
            // A zombie 3 blocks away is the foe the embers must reach.
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, at.getX() + 3, at.getY(), at.getZ());
            float zombieHealth = zombie.getHealth();
            mc.pressKey(ULTIMATE_KEY);
            TestGame.tick(1);
            assertTrue(TestGame.output().contains("[action bar] " + text("skill.sydaza.ultimate.embers_used")));
            assertTrue(zombie.getHealth() < zombieHealth && zombie.isOnFire());
            assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
            assertTrue(done("heritage_du_peuple"));
            // The cooldown starts at five minutes, drawn on the HUD as 5:00.
            assertTrue(mc.renderFrame(0, 0).drawnText().contains("5:00"), "the HUD icon shows the cooldown");

            mc.pressKey(ULTIMATE_KEY);
            TestGame.tick(1);
            // A press while the cooldown runs is refused with the time left.
            assertTrue(TestGame.output().contains("[action bar] " + text("skill.sydaza.ultimate.cooldown", "5:00")));
        }
    }
}

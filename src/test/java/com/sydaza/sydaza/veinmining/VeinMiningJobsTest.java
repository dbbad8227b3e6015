/*
 * Tests vein mining end to end: the toggle and filter keys on the client, the toggle payload on
 * the server, and block breaks that spread through a row of like blocks. bind rebinds a key
 * mapping and returns a Runnable that restores it, which the key tests run in finally. veinPerks
 * grants the three vein tiers, a vein of 8, plus any extra nodes. row lays blocks eastward and
 * count reports how many of that row are left, so a vein's reach shows as how much of the row
 * disappeared. Tests that switch vein mining on switch it off again in finally.
 */
package com.sydaza.sydaza.veinmining;

import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.client.ClientKeyBindings;
import com.sydaza.sydaza.client.ClientVeinLimits;
import com.sydaza.sydaza.client.VeinFilterScreen;
import com.sydaza.sydaza.network.VeinMiningTogglePayload;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillData;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class VeinMiningJobsTest {

    /** Binds the key mapping (unbound by default) to a key, as the player does in the controls; run the result to unbind it. */
    private static Runnable bind(KeyMapping mapping, int key) {
        // The old key is captured before the change so the returned Runnable can put it back.
        InputConstants.Key before = mapping.getKey();
        // getOrCreate turns the GLFW key code into the key object the mapping holds.
        mapping.setKey(InputConstants.Type.KEYSYM.getOrCreate(key));
        return () -> mapping.setKey(before);
    }

    /** Gives the player the miner's vein nodes, up to miner_vein_3 (a vein of 8 blocks), plus the named extra nodes. */
    private static void veinPerks(ServerPlayer player, String... extra) {
        SkillData data = SkillData.get(player.server);
        // The miner level is set to 50 along with the nodes.
        data.setLevel(player.getUUID(), SkillCategory.MINER, 50);
        for (String node : List.of("miner_vein_1", "miner_vein_2", "miner_vein_3")) data.forceUnlock(player.getUUID(), node);
        for (String node : extra) data.forceUnlock(player.getUUID(), node);
    }

    /** A row of blocks going east from the position. */
    private static void row(ServerLevel level, BlockPos from, int length, Block block) {
        for (int i = 0; i < length; i++) level.setBlockAndUpdate(from.east(i), block.defaultBlockState());
    }

    /**
     * Counts the positions of the row that still hold the block: a 10-long row with 8 broken gives
     * 2.
     */
    private static int count(ServerLevel level, BlockPos from, int length, Block block) {
        int n = 0;
        for (int i = 0; i < length; i++) if (level.getBlockState(from.east(i)).is(block)) n++;
        return n;
    }

    @Test
    @DisplayName("V1 The toggle key turns vein mining on and off: action-bar message, limits sent back, pickaxe icon on the HUD")
    void toggle() {
        // Bound before the Scene so finally can unbind it even if creating the Scene throws.
        Runnable unbind = bind(ClientKeyBindings.TOGGLE_VEIN_MINING, GLFW.GLFW_KEY_V);
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            Minecraft mc = Minecraft.getInstance();
            // miner_wood is granted but miner_crops is not, which is why the limits below report
            // wood on and crops off.
            veinPerks(player, "miner_wood");
            mc.pressKey(GLFW.GLFW_KEY_V);
            TestGame.tick(1);
            // Comparing the whole output list also proves the key press printed nothing else.
            assertEquals(List.of("[action bar] " + text("message.sydaza.vein_mining.on")), TestGame.output());
            assertTrue(VeinMiningState.isEnabled(player.getUUID()));
            // The limits come back to the client on toggle; 8 is the vein size of miner_vein_3.
            assertEquals(8, ClientVeinLimits.maxSize());
            assertTrue(ClientVeinLimits.wood());
            assertFalse(ClientVeinLimits.crops());
            // The HUD draws an iron pickaxe while vein mining is on, and none once it is off.
            assertTrue(mc.renderFrame(0, 0).drawnItems().stream().anyMatch(stack -> stack.is(Items.IRON_PICKAXE)));

            mc.pressKey(GLFW.GLFW_KEY_V);
            TestGame.tick(1);
            assertEquals(List.of("[action bar] " + text("message.sydaza.vein_mining.off")), TestGame.output());
            assertFalse(VeinMiningState.isEnabled(player.getUUID()));
            assertTrue(mc.renderFrame(0, 0).drawnItems().stream().noneMatch(stack -> stack.is(Items.IRON_PICKAXE)));
        } finally {
            unbind.run();
        }
    }

    @Test
    @DisplayName("V2 Breaking one ore of a vein breaks the connected ores up to the perk's size; with the magnet the drops come to the player")
    void veinOfOres() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            BlockPos at = scene.watch(new BlockPos(200400, 64, 200000));
            scene.floor(at, 12, 4);
            scene.stand(at);
            veinPerks(player, "miner_magnet");
            // Switched on through the same payload the client key sends.
            PacketDistributor.sendToServer(new VeinMiningTogglePayload(true));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            BlockPos start = new BlockPos(200401, 66, 200005);
            row(level, start, 10, Blocks.IRON_ORE);
            // Breaking the first ore spreads along the connected row and stops at 8, leaving the
            // last 2 of 10.
            assertTrue(player.gameMode.destroyBlock(start));
            assertEquals(2, count(level, start, 10, Blocks.IRON_ORE), "8 of the 10 ores break");
            // Drops are searched in a box 12 blocks around the first ore, which covers the whole
            // row.
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(start).inflate(12));
            assertEquals(8, drops.stream().mapToInt(e -> e.getItem().getCount()).sum());
            // With miner_magnet every drop lies at the player's exact position, to within 1e-6.
            assertTrue(drops.stream().allMatch(e -> e.getItem().is(Items.RAW_IRON)
                    && e.position().distanceTo(player.position()) < 1.0E-6), "the magnet gathers the drops at the player");
            // The pickaxe takes one point of wear per block of the vein, 8 in all, not only for
            // the block the player struck.
            assertEquals(8, player.getMainHandItem().getDamageValue(), "the pickaxe wears for each block");
        } finally {
            PacketDistributor.sendToServer(new VeinMiningTogglePayload(false));
        }
    }

    @Test
    @DisplayName("V2 rules: a vein needs the toggle, the right tool and an enabled filter; logs need miner_wood; ripe crops need miner_crops and are replanted")
    void veinRules() {
        try (Scene scene = new Scene()) {
            scene.clearSkills();
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            BlockPos at = scene.watch(new BlockPos(200500, 64, 200000));
            scene.floor(at, 24, 4);
            scene.stand(at);
            veinPerks(player);
            BlockPos ores = new BlockPos(200501, 66, 200005);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            row(level, ores, 3, Blocks.IRON_ORE);
            // With the toggle still off, only the struck ore breaks.
            player.gameMode.destroyBlock(ores);
            assertEquals(2, count(level, ores, 3, Blocks.IRON_ORE), "toggle off: one block");

            PacketDistributor.sendToServer(new VeinMiningTogglePayload(true));
            // Turning the iron family off stops the vein even with the toggle on; it is turned
            // back on so the later ore check tests the tool instead.
            VeinFilterState.setEnabled(player, "iron", false);
            // Laid again because the last break left a gap at the start of the row.
            row(level, ores, 3, Blocks.IRON_ORE);
            player.gameMode.destroyBlock(ores);
            assertEquals(2, count(level, ores, 3, Blocks.IRON_ORE), "iron filtered out: one block");
            VeinFilterState.setEnabled(player, "iron", true);

            BlockPos logs = new BlockPos(200501, 66, 199995);
            row(level, logs, 3, Blocks.OAK_LOG);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
            // Without miner_wood, an axe on the log row breaks only one log.
            player.gameMode.destroyBlock(logs);
            assertEquals(2, count(level, logs, 3, Blocks.OAK_LOG), "no miner_wood: one log");
            SkillData.get(player.server).forceUnlock(player.getUUID(), "miner_wood");
            // The second log is struck because the first is already gone; with miner_wood the vein
            // takes the third with it.
            player.gameMode.destroyBlock(logs.east());
            assertEquals(0, count(level, logs, 3, Blocks.OAK_LOG), "miner_wood: the whole log row");
            row(level, ores, 3, Blocks.IRON_ORE);
            // The ores are unfiltered again, yet with the axe still in hand only the struck ore
            // breaks.
            player.gameMode.destroyBlock(ores);
            assertEquals(2, count(level, ores, 3, Blocks.IRON_ORE), "an axe does not mine an ore vein");

            BlockPos crops = new BlockPos(200501, 66, 200020);
            // Farmland under each spot lets the wheat stand.
            row(level, crops.below(), 3, Blocks.FARMLAND);
            CropBlock wheat = (CropBlock) Blocks.WHEAT;
            for (int i = 0; i < 3; i++) level.setBlockAndUpdate(crops.east(i), wheat.getStateForAge(wheat.getMaxAge()));
            SkillData.get(player.server).forceUnlock(player.getUUID(), "miner_crops");
            // Breaking one ripe wheat with miner_crops takes the whole ripe row, and each spot is
            // set back to age 0.
            player.gameMode.destroyBlock(crops);
            for (int i = 0; i < 3; i++) assertEquals(wheat.getStateForAge(0), level.getBlockState(crops.east(i)), "replanted");
        } finally {
            PacketDistributor.sendToServer(new VeinMiningTogglePayload(false));
        }
    }

    @Test
    @DisplayName("V3 The filter key opens the filter screen; a click turns a family off for the player, who keeps it after a respawn")
    void filterMenu() {
        // Declared outside the try so finally can remove the extra player whether or not the test
        // passed.
        Runnable unbind = bind(ClientKeyBindings.OPEN_VEIN_FILTER_MENU, GLFW.GLFW_KEY_N);
        ServerPlayer other = null;
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            Minecraft mc = Minecraft.getInstance();
            mc.pressKey(GLFW.GLFW_KEY_N);
            TestGame.tick(1);
            // The iron entry's label while it is on; the same text finds the button to click.
            String iron = text("gui.sydaza.vein_filter_menu.entry", text("sydaza.vein_filter.family.iron"), CommonComponents.OPTION_ON);
            List<String> screen = TestGame.output();
            // The first output line names the screen just opened.
            assertEquals("[screen VeinFilterScreen]", screen.get(0));
            assertTrue(screen.contains("  " + iron), screen.toString());
            // One button per filterable family plus Done; the cast to Button below relies on every
            // child being a button.
            assertEquals(VeinFilterState.FILTERABLE_FAMILIES.size() + 1, mc.screen.children().size(), "one button a family, and Done");

            Button button = mc.screen.children().stream().map(Button.class::cast)
                    .filter(b -> b.getMessage().getString().equals(iron)).findFirst().orElseThrow();
            // A left click one pixel inside the button's top-left corner toggles iron for this
            // player only.
            mc.clickScreen(button.getX() + 1, button.getY() + 1, 0);
            assertTrue(VeinFilterState.isDisabled(player, "iron"));
            assertFalse(VeinFilterState.isDisabled(player, "gold"));
            // Closing and reopening shows the screen reading its labels back from the stored
            // state, now with iron off.
            mc.setScreen(null);
            mc.pressKey(GLFW.GLFW_KEY_N);
            TestGame.tick(1);
            assertTrue(mc.screen instanceof VeinFilterScreen);
            assertTrue(mc.renderFrame(0, 0).drawnText().contains(
                    text("gui.sydaza.vein_filter_menu.entry", text("sydaza.vein_filter.family.iron"), CommonComponents.OPTION_OFF)));

            // Another player's filters are his own, and a respawn keeps them.
            other = new ServerPlayer(player.server, player.serverLevel(),
                    new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Jb".getBytes()), "Jb"), ClientInformation.createDefault());
            // The second player has a name-based offline UUID and joins the same server and level.
            player.server.getPlayerList().placeNewPlayer(other);
            // A fresh player starts with no family off, unaffected by the first player's iron.
            assertFalse(VeinFilterState.isDisabled(other, "iron"));
            VeinFilterState.setEnabled(other, "wood", false);
            // respawn hands back a new player object, so other is reassigned; the checks and the
            // final removal must use the new one.
            other = player.server.getPlayerList().respawn(other, false, Entity.RemovalReason.KILLED);
            assertTrue(VeinFilterState.isDisabled(other, "wood"));
            assertFalse(VeinFilterState.isDisabled(other, "iron"));
        } finally {
            // Removes the extra player so later tests see only the shared one.
            if (other != null) other.server.getPlayerList().remove(other);
            unbind.run();
        }
    }
}

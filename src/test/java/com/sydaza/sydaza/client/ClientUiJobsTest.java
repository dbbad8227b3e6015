/*
 * Client UI tests in two scenes at separate x positions. hudAndTooltips checks, in turn, a colony
 * level-up toast, the situational music picked from nearby colonists, the custom boss bars drawn
 * in a rendered frame, and the food and armor-set tooltips; journal sets a faction state and
 * checks what the journal screen shows. Each check reads what the game produced: TestGame.output
 * lines, the GuiGraphics returned by mc.renderFrame, or tooltip lines turned into plain strings by
 * the tooltip helper.
 */
package com.sydaza.sydaza.client;

import static com.sydaza.sydaza.Scene.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.ModSounds;
import com.sydaza.sydaza.ui.ToastSender;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ClientUiJobsTest {

    private static List<String> tooltip(Scene scene, ItemStack stack) {
        // The tooltip is built with this level and player and the normal flag, not the advanced
        // one, then each line is turned into plain text with getString.
        return stack.getTooltipLines(Item.TooltipContext.of(scene.level), scene.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    @Test
    @DisplayName("V5 A colony's level-up toast, its people's music, the bosses' own bars and the food and set tooltips show")
    void hudAndTooltips() {
        try (Scene scene = new Scene()) {
            Minecraft mc = Minecraft.getInstance();
            BlockPos at = scene.watch(new BlockPos(200700, 64, 200000));
            scene.floor(at, 16, 5);
            scene.stand(at);

            ColonySavedData colonies = ColonySavedData.get(scene.level);
            ColonySavedData.Colony colony = new ColonySavedData.Colony(at.offset(20, 0, 0), "igneen", Long.MAX_VALUE);
            colony.faction = Faction.IGNEEN;
            colonies.add(colony);
            // Adding the prosperity that prosperityForLevel(2) returns raises the new colony to
            // level 2, and that level-up sends the COLONY_LEVEL toast.
            ColonyGrowth.add(scene.level, colonies, colony, ColonySavedData.prosperityForLevel(2));
            assertTrue(Scene.toasted(TestGame.output(), text(ToastSender.Kind.COLONY_LEVEL.key())));

            for (int i = 0; i < 3; i++) {
                // Three Mycilian merchants stand 4 blocks east, at z, z+1 and z+2, so the nearby
                // people are Mycilian.
                scene.spawn(ModEntities.colonist(Faction.MYCILIAN, ColonistRole.MERCHANT), at.getX() + 4, at.getY(), at.getZ() + i);
            }
            // Twenty ticks let the client see the merchants before the music is chosen.
            TestGame.tick(20);
            Music music = mc.getSituationalMusic();
            assertEquals(ModSounds.MUSIC_MYCILIAN.get(), music.getEvent().value());

            scene.spawn(ModEntities.CAVE_GUARDIAN.get(), at.getX() - 6, at.getY(), at.getZ());
            // The queen is spawned with MOB_SUMMONED through its entity type, not through
            // scene.spawn as the guardian is.
            ModEntities.SPORE_QUEEN.get().spawn(scene.level, at.offset(-6, 0, 6), MobSpawnType.MOB_SUMMONED);
            TestGame.tick(1);
            // The returned GuiGraphics records the text and textures drawn in this frame, and the
            // checks below read them.
            GuiGraphics frame = mc.renderFrame(0, 0);
            assertTrue(frame.drawnText().contains(text("entity.sydaza.gardien_de_caverne")), frame.drawnText().toString());
            assertTrue(frame.drawnText().contains(text("entity.sydaza.reine_fongique")), frame.drawnText().toString());
            assertTrue(frame.drawnTextures().contains(ResourceLocation.fromNamespaceAndPath("sydaza", "textures/gui/queen_bar.png")));
            // No texture path may start with "boss_bar/", so the bosses are drawn only with the
            // mod's own bars.
            assertFalse(frame.drawnTextures().stream().anyMatch(t -> t.getPath().startsWith("boss_bar/")), "no vanilla bar is drawn");

            Item donut = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("sydaza", "beignet_de_spores"));
            List<String> food = tooltip(scene, new ItemStack(donut));
            assertTrue(food.contains(text("tooltip.sydaza.food_effects")), food.toString());
            scene.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.MYCILIAN_HELMET.get()));
            // With the helmet and chestplate both worn, the helmet tooltip must show the set line
            // for 2 pieces followed by its bonus, joined by " : ".
            scene.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.MYCILIAN_CHESTPLATE.get()));
            List<String> helmet = tooltip(scene, new ItemStack(ModItems.MYCILIAN_HELMET.get()));
            assertTrue(helmet.contains(text("tooltip.sydaza.detail.set_mycilian", 2) + " : " + text("tooltip.sydaza.detail.set_mycilian_2")),
                    helmet.toString());
        }
    }

    @Test
    @DisplayName("V6 The journal key asks the server for the colony status and opens the journal: allegiance, reputation, the near village")
    void journal() {
        try (Scene scene = new Scene()) {
            Minecraft mc = Minecraft.getInstance();
            BlockPos at = scene.watch(new BlockPos(200800, 64, 200000));
            scene.floor(at, 2, 3);
            scene.stand(at);
            FactionData.setAllegiance(scene.player, Faction.IGNEEN);
            FactionData.setReputation(scene.player, Faction.IGNEEN, 40);
            // The colony is 60 blocks east at level 2, and the journal must report it as the near
            // village.
            ColonySavedData.Colony colony = new ColonySavedData.Colony(at.offset(60, 0, 0), "igneen", Long.MAX_VALUE);
            colony.faction = Faction.IGNEEN;
            colony.level = 2;
            ColonySavedData.get(scene.level).add(colony);

            mc.pressKey(InputConstants.KEY_I);
            TestGame.tick(1);
            List<String> journal = TestGame.output();
            // The screen marker must be the first output line after the key press and one tick.
            assertEquals("[screen ColonyJournalScreen]", journal.get(0));
            String igneen = text(Faction.IGNEEN.translationKey());
            assertTrue(Scene.shows(journal, text("journal.sydaza.allegiance", igneen)), journal.toString());
            // The expected standing text comes from the same levelOf(40) that sets the reputation
            // level, so the test follows whatever rank 40 maps to.
            String standing = text(MycilianReputation.levelOf(40).translationKey());
            assertTrue(Scene.shows(journal, text("journal.sydaza.reputation", igneen, standing, 40)), journal.toString());
            assertTrue(Scene.shows(journal, text("journal.sydaza.village", igneen, 2)), journal.toString());
        }
    }
}

/*
 * Client and server tests for the calendar. The first test records a truce through a command,
 * opens CalendarScreen with the item and with the J key, and checks the truce entry. The second
 * test covers how the server handles a CalendarRequestPayload: too soon, over another screen, and
 * over an open calendar. The server serves at most one request per 10 ticks, so each test runs
 * TestGame.tick(10) before any request it expects to be served. calendar() ends the truce and
 * clears its cooldown in finally, so the saved social data does not carry the truce into other
 * tests.
 */
package com.sydaza.sydaza.calendar;

import static com.sydaza.sydaza.Scene.shows;
import static com.sydaza.sydaza.Scene.text;
import static com.sydaza.sydaza.Scene.toasted;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.social.Diplomacy;
import com.sydaza.sydaza.calendar.client.CalendarScreen;
import com.sydaza.sydaza.colony.social.SocialSavedData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class CalendarJobTest {

    @Test
    @DisplayName("B5 The calendar item or key asks the server for the calendar, which opens with the entries events recorded")
    void calendar() {
        Minecraft mc = Minecraft.getInstance();
        try (Scene s = new Scene()) {
            // watch returns the position it was given, which is then passed to stand.
            s.stand(s.watch(new BlockPos(440500, 100, 440500)));
            try {
                // An event: a truce is recorded in the calendar and toasted to every player.
                List<String> out = TestGame.command("sydaza social truce start 1");
                // The expected line is built from the same translation keys and the same time text
                // that the calendar entry uses.
                String truce = text("calendar.sydaza.truce.signed", text("diplomacy.sydaza.the_elders"), Diplomacy.timeText(24000L));
                assertTrue(toasted(out, truce), out.toString());

                // The item, used on the client (held in both hands of the player, as the server syncs it).
                ItemStack calendar = new ItemStack(ModCalendar.item().get());
                s.player.setItemInHand(InteractionHand.MAIN_HAND, calendar);
                // The client gets a copy, so the server and client hands never share one
                // ItemStack.
                mc.player.setItemInHand(InteractionHand.MAIN_HAND, calendar.copy());
                TestGame.tick(10); // the server serves one request per 10 ticks
                // The use happens on the client, and the screen appears only after the server
                // answers the request.
                mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                out = TestGame.output();
                assertTrue(out.contains("[screen CalendarScreen]"), out.toString());
                assertTrue(shows(out, text(CalendarType.TRUCE.translationKey())), out.toString());
                // The row shows the entry's detail, cut to the row's width.
                assertTrue(out.stream().map(line -> line.strip().replace("…", "")).anyMatch(line -> line.length() > 8 && truce.startsWith(line)),
                        out.toString());

                // Its key closes it, and opens it again.
                mc.pressKey(InputConstants.KEY_J);
                // The same key that opens the calendar closes it when it is already open.
                assertNull(mc.screen);
                // Waiting 10 ticks keeps the reopening request from being dropped as too soon.
                TestGame.tick(10);
                mc.pressKey(InputConstants.KEY_J);
                TestGame.tick(1);
                assertTrue(TestGame.output().contains("[screen CalendarScreen]"));
            } finally {
                mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                Diplomacy.endTruce(s.level, null);
                // The cooldown goes back to 0 so a later truce command is not refused.
                SocialSavedData.get(s.level).truceCooldownUntil = 0L;
            }
        }
    }

    @Test
    @DisplayName("B5 rules: a request within 10 ticks of the last is dropped; the calendar never replaces another screen, and refreshes itself in place")
    void requests() {
        Minecraft mc = Minecraft.getInstance();
        try (Scene s = new Scene()) {
            // These 10 ticks clear the throttle window left by earlier requests.
            TestGame.tick(10);
            PacketDistributor.sendToServer(CalendarRequestPayload.INSTANCE);
            // The screen is checked right after sending, with no tick in between.
            Screen calendar = mc.screen;
            assertInstanceOf(CalendarScreen.class, calendar);
            mc.setScreen(null);
            // This second request is sent without waiting, inside the 10-tick window, so the
            // closed screen must stay closed.
            PacketDistributor.sendToServer(CalendarRequestPayload.INSTANCE);
            assertNull(mc.screen, "dropped: too soon");

            TestGame.tick(10);
            // An empty anonymous Screen stands for any screen that is not the calendar.
            Screen other = new Screen(Component.literal("other")) {};
            mc.setScreen(other);
            PacketDistributor.sendToServer(CalendarRequestPayload.INSTANCE);
            assertSame(other, mc.screen);

            mc.setScreen(calendar);
            TestGame.tick(10);
            PacketDistributor.sendToServer(CalendarRequestPayload.INSTANCE);
            // With the calendar already open, the answer refreshes that same instance and does not
            // open a new one.
            assertSame(calendar, mc.screen);
        }
    }
}

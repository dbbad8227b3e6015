package com.sydaza.sydaza.calendar.client;

import com.sydaza.sydaza.calendar.CalendarSyncPayload;
import com.sydaza.sydaza.calendar.CalendarToastPayload;
import com.sydaza.sydaza.calendar.CalendarType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side presentation of the calendar: opening the screen and keeping its contents
 * alive while open, showing toasts, and resolving the icon for an entry.
 */
public final class CalendarClient {

    private CalendarClient() {}

    /** Opens the calendar, or refreshes it in place if it is already open. */
    public static void open(CalendarSyncPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof CalendarScreen screen) {
            // An open calendar live-updates as the server pushes fresh entries.
            screen.update(payload);
        } else if (minecraft.screen == null) {
            // Never rip the player out of another screen just to show the calendar.
            minecraft.setScreen(new CalendarScreen(payload));
        }
    }

    public static void toast(CalendarToastPayload payload) {
        // An unknown kind yields null, so the toast is dropped and no sound plays.
        CalendarType type = CalendarType.byOrdinal(payload.kind());
        if (type == null) return;

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getToasts().addToast(new CalendarToast(type, payload.people(), payload.title(),
                payload.detail()));
        // Danger plays the bass note at pitch 0.7. Anything else plays the chime at pitch 1.4.
        // Both play at half volume.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                type.danger ? (SoundEvent) SoundEvents.NOTE_BLOCK_BASS.value() : (SoundEvent) SoundEvents.NOTE_BLOCK_CHIME.value(),
                type.danger ? 0.7f : 1.4f, 0.5f));
    }

    /**
     * Colonies, marriages and outposts swap icons by side. An unregistered id reads as air, so it
     * falls back to the type's fallback and then to paper; a stack is always returned.
     */
    public static ItemStack icon(CalendarType type, int people) {
        String id = type.icon;
        if (type == CalendarType.COLONY && people == 1) id = "sydaza:etendard_igneen";
        else if (type == CalendarType.MARRIAGE && people == 1) id = "sydaza:alliance_de_braise";
        else if (type == CalendarType.OUTPOST) {
            // For outposts, side 0 is cyan and side 1 is orange. Any other side keeps the type's
            // own icon.
            id = people == 0 ? "minecraft:cyan_banner" : people == 1 ? "minecraft:orange_banner" : id;
        }

        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == Items.AIR) item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(type.fallback));
        return new ItemStack(item == Items.AIR ? Items.PAPER : item);
    }

    /** Accent color for an entry, by the side it concerns. */
    static int accent(int people) {
        // Sides 0 and 1 have their own colors, and every other value shares the third. All are
        // opaque ARGB.
        return people == 0 ? 0xFF4FD6B5 : people == 1 ? 0xFFFF8A2A : 0xFFE9C46A;
    }

    /** A deep tint of the accent, for toast backgrounds. */
    static int dark(int people) {
        return people == 0 ? 0xFF0C1F1C : people == 1 ? 0xFF22110A : 0xFF1D1712;
    }
}

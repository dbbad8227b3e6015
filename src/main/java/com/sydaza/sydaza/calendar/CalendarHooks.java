package com.sydaza.sydaza.calendar;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.social.SocialNames;
import com.sydaza.sydaza.ui.ToastSender;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Small helpers that turn game happenings into calendar entries, so every hook is a one-liner at the call site.
 */
public final class CalendarHooks {

    private CalendarHooks() {}

    /** A boss just died: list it in the calendar as a one-shot note. */
    public static void bossDefeated(ServerLevel level, Entity boss, @Nullable Entity killer, @Nullable Faction people) {
        // Only a player killer is named; any other entity, or no killer at all, falls back to the
        // generic "someone" text.
        Component who = killer instanceof Player player ? player.getDisplayName()
                : Component.translatable("calendar.sydaza.boss.someone");
        Calendar.note(CalendarType.BOSS)
                .people(people)
                .title(boss.getDisplayName())
                .detail(Component.translatable("calendar.sydaza.boss.defeated", who))
                .at(level, boss.blockPosition())
                .record(level);
    }

    /** Stable campaign key. The dimension is part of it so two colonies sharing coordinates never fuse. */
    public static String colonyKey(ColonySavedData.Colony colony) {
        // Example: "minecraft:overworld|" followed by the packed center. asLong is deterministic,
        // so the same center always gives the same key.
        return colony.dimension.location() + "|" + colony.center.asLong();
    }

    public static String raidKey(ColonySavedData.Colony colony) {
        // The "raid:" prefix keeps raid keys apart from any other key built from the same colony.
        return "raid:" + colonyKey(colony);
    }

    /**
     * One raid beat / colony beat. The raid is ONE keyed event from its start — its waves update
     * the detail line of that same entry instead of adding separate lines.
     */
    public static void colony(ServerLevel level, ColonySavedData.Colony colony, ToastSender.Kind kind,
                              int wave, int waves) {
        // Does nothing when the colony belongs to another dimension, so entries are only recorded
        // in the colony's own level.
        if (!colony.isIn(level)) return;
        Component name = SocialNames.of(colony);
        Component attacker = Component.translatable(colony.faction.enemy().translationKey());
        switch (kind) {
            case RAID_START -> Calendar.event(CalendarType.RAID)
                    .key(raidKey(colony))
                    .people(colony.faction)
                    .detail(Component.translatable("calendar.sydaza.raid.start", name, attacker))
                    .at(level, colony.center)
                    .record(level);
            // Waves and endings reach the RAID_START entry only because raidKey gives the
            // identical string each time.
            case RAID_WAVE -> Calendar.update(level, raidKey(colony),
                    Component.translatable("calendar.sydaza.raid.wave", name, wave, waves));
            case RAID_VICTORY -> Calendar.finish(level, raidKey(colony),
                    Component.translatable("calendar.sydaza.raid.victory", name));
            case RAID_DEFEAT -> Calendar.finish(level, raidKey(colony),
                    Component.translatable("calendar.sydaza.raid.defeat", name));
            case COLONY_LEVEL -> Calendar.note(CalendarType.COLONY)
                    .people(colony.faction)
                    .detail(Component.translatable("calendar.sydaza.colony.level", name, colony.level))
                    .at(level, colony.center)
                    .record(level);
            // Any other kind writes nothing.
            default -> {}
        }
    }
}

package com.sydaza.sydaza.decor;

import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Once per game day, a standard adds growth to the nearest colony of its faction,
 * counting at most {@link #MAX_PER_COLONY} standards per colony each day.
 */
public final class StandardProsperity {

    /** Standards counted per colony per day. */
    public static final int MAX_PER_COLONY = 3;

    /** Growth points each counted standard adds. */
    public static final int POINTS = 1;

    /** Ticks in a game day. */
    private static final long DAY = 24000L;
    /** Ticks between checks. */
    private static final int CHECK_INTERVAL = 100;

    private StandardProsperity() {}

    private static long day(ServerLevel level) {
        // floorDiv keeps negative day times on earlier days. For example, -1 maps to day -1, 23999
        // to day 0, and 24000 to day 1.
        return Math.floorDiv(level.getDayTime(), DAY);
    }

    /** A newly placed standard waits for the next day before it counts. */
    static void onPlaced(ServerLevel level, StandardBlockEntity standard) {
        // Setting today here makes the first check skip, so the standard counts from the next day
        // on.
        standard.lastDay = day(level);
        standard.setChanged();
    }

    /** Tells the player whether a colony is in reach, and grants the advancement when one is. */
    static void announce(ServerLevel level, BlockPos pos, Faction faction,
                         net.minecraft.server.level.ServerPlayer player, boolean message) {
        var colonies = ColonySavedData.get(level);
        // Same 70-block reach and faction filter as tick, so the message matches what will count.
        var colony = colonies.nearest(level, pos, 70.0, faction);
        if (colony != null) {
            if (message) {
                player.displayClientMessage(Component.translatable("message.sydaza.etendard_raised"), true);
            }
            com.sydaza.sydaza.advancements.ModAdvancements.grant(player, "decor/porte_etendard");
        } else if (message) {
            player.displayClientMessage(Component.translatable("message.sydaza.etendard_no_colony",
                    Component.translatable(faction.translationKey())), true);
        }
    }

    /** Once per day, adds growth to the nearest colony if it still has room today. */
    static void tick(ServerLevel level, BlockPos pos, StandardBlockEntity standard, Faction faction) {
        // Offsetting by the position spreads standards over the 100-tick window. A negative sum
        // still reaches 0 once every 100 ticks, because it rises by one each tick.
        if ((level.getGameTime() + pos.asLong()) % CHECK_INTERVAL != 0) return;
        long today = day(level);
        // Only equality is tested, so a day set backwards counts again.
        if (standard.lastDay == today) return;
        // The day is spent before the colony lookup. A standard out of reach, or over the cap,
        // waits for the next day.
        standard.lastDay = today;
        standard.setChanged();

        var colonies = ColonySavedData.get(level);
        var colony = colonies.nearest(level, pos, 70.0, faction);
        if (colony == null) return;
        // The cap of three counts every standard of this colony together, not each one alone.
        if (!Counts.get(level).tryCount(level, colony, today)) return;

        ColonyGrowth.add(level, colonies, colony, POINTS);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                8, 0.4, 0.6, 0.4, 0.0);
        level.playSound(null, pos, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.BLOCKS, 0.6f, 1.2f);
    }

    /** Per-colony daily counts, kept in the overworld's data storage. */
    static final class Counts extends SavedData {
        private static final String DATA_ID = "sydaza_etendards";

        /** colony key → [day the count is for, standards counted that day] */
        private final java.util.Map<String, long[]> counts = new java.util.HashMap<>();

        static Counts get(ServerLevel level) {
            // Always the overworld's storage, so a single record serves all dimensions. The key
            // tells them apart.
            var storage = level.getServer().overworld().getDataStorage();
            synchronized (storage) {
                return storage.computeIfAbsent(new SavedData.Factory<>(Counts::new, Counts::load), DATA_ID);
            }
        }

        private static String key(ServerLevel level, com.sydaza.sydaza.colony.ColonySavedData.Colony colony) {
            // A colony is known by dimension and packed centre position. A different centre starts
            // a fresh record.
            return level.dimension().location() + "|" + colony.center.asLong();
        }

        boolean tryCount(ServerLevel level, com.sydaza.sydaza.colony.ColonySavedData.Colony colony, long today) {
            var record = counts.computeIfAbsent(key(level, colony), k -> new long[] { today, 0 });
            // A record from any other day, earlier or later, restarts at zero for today.
            if (record[0] != today) { record[0] = today; record[1] = 0; }
            if (record[1] >= MAX_PER_COLONY) return false;
            record[1]++;
            setDirty();
            return true;
        }

        static Counts load(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries) {
            var counts = new Counts();
            // Type 10 is the compound tag. Entries of another type are read as an empty list.
            var list = tag.getList("colonies", 10);
            for (int i = 0; i < list.size(); i++) {
                var entry = list.getCompound(i);
                counts.counts.put(entry.getString("key"), new long[] { entry.getLong("day"), entry.getLong("count") });
            }
            return counts;
        }

        @Override
        public net.minecraft.nbt.CompoundTag save(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registries) {
            // Every record is written each save. tryCount never removes one.
            var list = new net.minecraft.nbt.ListTag();
            for (var entry : counts.entrySet()) {
                var compound = new net.minecraft.nbt.CompoundTag();
                compound.putString("key", entry.getKey());
                compound.putLong("day", entry.getValue()[0]);
                compound.putLong("count", entry.getValue()[1]);
                list.add(compound);
            }
            tag.put("colonies", list);
            return tag;
        }
    }
}

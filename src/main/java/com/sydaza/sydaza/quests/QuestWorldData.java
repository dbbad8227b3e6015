/*
 * Holds world-wide quest state as saved data in the overworld's data storage under
 * "sydaza_quests", so every dimension sees one instance. Other code reads and changes the public
 * maps, sets and retry time directly. load rebuilds them from NBT and save writes them back, and
 * the two must keep the same keys and tag types. Because isDirty answers true, the whole object is
 * written each time the storage saves, with no need to mark changes.
 */
package com.sydaza.sydaza.quests;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * État de quêtes du monde, sur les données sauvegardées de l'overworld.
 */
public class QuestWorldData extends SavedData {
    private static final String DATA_ID = "sydaza_quests";

    /** Tirage en cours, par clé. */
    public final Map<String, Integer> sideDraw = new HashMap<>();

    /** Plateaux d'affichage des primes connus. */
    public final Set<String> boards = new HashSet<>();

    /** Événements en cours, état NBT par clé. */
    public final Map<String, CompoundTag> events = new HashMap<>();

    /** Recharge des événements, par clé. */
    public final Map<String, Long> eventCooldown = new HashMap<>();

    /** Assauts en cours, état NBT par clé. */
    public final Map<String, CompoundTag> assaults = new HashMap<>();

    /** Créatures de prime suivies. */
    public final Set<UUID> bountyMobs = new HashSet<>();

    /** PNJ en échec. */
    public final Set<UUID> failedNpcs = new HashSet<>();

    /** Cibles de prime tuées. */
    public final Set<UUID> bountyKilled = new HashSet<>();

    /** Moment de la prochaine recherche de donjon. */
    public long dungeonSearchRetry;

    /** Numéros de série des clés, par clé. */
    public final Map<String, Integer> keySerials = new HashMap<>();

    /** Boss invoqués, par clé. */
    public final Map<String, UUID> summonedBosses = new HashMap<>();

    @Nullable
    public static QuestWorldData get() {
        // getCurrentServer gives null when no server is running, such as on a client not hosting a
        // world, and this overload then returns null.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : get(server);
    }

    public static QuestWorldData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // Locking the storage makes calls through this method take turns, so concurrent callers
        // get the same instance rather than each creating one.
        synchronized (storage) {
            // The factory uses the no-argument constructor when no saved file exists and load when
            // one does.
            return storage.computeIfAbsent(
                    new SavedData.Factory<>(QuestWorldData::new, QuestWorldData::load), DATA_ID);
        }
    }

    private static QuestWorldData load(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        QuestWorldData data = new QuestWorldData();
        // getCompound and getList return empty tags for missing keys, so a save lacking a section
        // loads that collection as empty instead of failing.
        CompoundTag draw = tag.getCompound("side_draw");
        for (String key : draw.getAllKeys()) data.sideDraw.put(key, draw.getInt(key));
        ListTag boards = tag.getList("boards", Tag.TAG_STRING);
        for (Tag element : boards) data.boards.add(element.getAsString());
        CompoundTag events = tag.getCompound("events");
        for (String key : events.getAllKeys()) data.events.put(key, events.getCompound(key));
        CompoundTag cooldown = tag.getCompound("event_cooldown");
        for (String key : cooldown.getAllKeys()) data.eventCooldown.put(key, cooldown.getLong(key));
        CompoundTag assaults = tag.getCompound("assaults");
        for (String key : assaults.getAllKeys()) data.assaults.put(key, assaults.getCompound(key));
        // UUIDs are stored as int-array tags by NbtUtils.createUUID, so the list must be read with
        // TAG_INT_ARRAY or it comes back empty.
        for (Tag element : tag.getList("bounty_mobs", Tag.TAG_INT_ARRAY)) {
            data.bountyMobs.add(NbtUtils.loadUUID(element));
        }
        for (Tag element : tag.getList("failed_npcs", Tag.TAG_INT_ARRAY)) {
            data.failedNpcs.add(NbtUtils.loadUUID(element));
        }
        for (Tag element : tag.getList("bounty_killed", Tag.TAG_INT_ARRAY)) {
            data.bountyKilled.add(NbtUtils.loadUUID(element));
        }
        // Reads 0 when the key is absent.
        data.dungeonSearchRetry = tag.getLong("dungeon_search_retry");
        CompoundTag serials = tag.getCompound("key_serials");
        for (String key : serials.getAllKeys()) data.keySerials.put(key, serials.getInt(key));
        CompoundTag summoned = tag.getCompound("summoned_bosses");
        for (String key : summoned.getAllKeys()) {
            // hasUUID leaves out entries that are not stored as a four-int array.
            if (summoned.hasUUID(key)) data.summonedBosses.put(key, summoned.getUUID(key));
        }
        return data;
    }

    /** Toujours sauvegardé. */
    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public CompoundTag save(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        CompoundTag draw = new CompoundTag();
        // Each section is rebuilt from scratch into a fresh tag, so keys removed from the maps
        // since the last save do not linger in the file.
        sideDraw.forEach(draw::putInt);
        tag.put("side_draw", draw);
        ListTag boardList = new ListTag();
        for (String id : boards) boardList.add(StringTag.valueOf(id));
        tag.put("boards", boardList);
        CompoundTag events = new CompoundTag();
        // The event and assault compounds are put into the output as the same objects held in the
        // maps, not as copies.
        this.events.forEach(events::put);
        tag.put("events", events);
        CompoundTag cooldown = new CompoundTag();
        eventCooldown.forEach(cooldown::putLong);
        tag.put("event_cooldown", cooldown);
        CompoundTag assaults = new CompoundTag();
        this.assaults.forEach(assaults::put);
        tag.put("assaults", assaults);
        ListTag bounty = new ListTag();
        // Set iteration order is not fixed, so the list order in the file may vary; load only adds
        // entries to sets and does not depend on it.
        for (UUID uuid : bountyMobs) bounty.add(NbtUtils.createUUID(uuid));
        tag.put("bounty_mobs", bounty);
        ListTag failed = new ListTag();
        for (UUID uuid : failedNpcs) failed.add(NbtUtils.createUUID(uuid));
        tag.put("failed_npcs", failed);
        ListTag killed = new ListTag();
        for (UUID uuid : bountyKilled) killed.add(NbtUtils.createUUID(uuid));
        tag.put("bounty_killed", killed);
        tag.putLong("dungeon_search_retry", dungeonSearchRetry);
        CompoundTag serials = new CompoundTag();
        keySerials.forEach(serials::putInt);
        tag.put("key_serials", serials);
        CompoundTag summoned = new CompoundTag();
        // putUUID writes the same four-int array form that load checks with hasUUID.
        summonedBosses.forEach(summoned::putUUID);
        tag.put("summoned_bosses", summoned);
        return tag;
    }
}

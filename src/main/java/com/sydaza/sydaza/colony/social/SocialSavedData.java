/*
 * Holds the server-wide social memory of the colonies as a single SavedData: caravans, alliances,
 * per-colony states, the truce, festival and contest fields, and rewards and reputation still
 * waiting for players. Each nested type writes itself to a CompoundTag in save() and rebuilds
 * itself in a static load(). The outer load and save gather these into named lists or compounds.
 * Loading is lenient: a missing key falls back to a default such as -1, the overworld,
 * BlockPos.ZERO or MYCILIAN instead of failing. The public fields are changed directly by callers,
 * and SavedData only writes data that has been marked dirty.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * La mémoire sociale des colonies : caravanes, alliances, trêves et festivités.
 *
 * Les colonies y sont désignées par leur dimension et leur centre.
 */
public class SocialSavedData extends SavedData {

    /**
     * This is the file name used inside the overworld's data storage. A different name would load
     * as fresh, empty data.
     */
    private static final String DATA_ID = "sydaza_social";

    /** Rôles des membres d'une caravane. */
    public static final int LEADER = 0, PORTER = 1, GUARD = 2, PACK = 3;

    /** Un membre de la caravane. */
    public static final class Member {
        /**
         * Holds one of the role constants above, kept as a raw int, so load accepts any number
         * without checking it.
         */
        public int kind;
        /** Vie restante, 1 = intacte. */
        public float health = 1.0F;
        /**
         * Written only when set, and read back only when present, so a null entity stays null
         * after a reload.
         */
        public @Nullable UUID entity;

        /**
         * A new member always starts at full health, 1.0.
         */
        public Member(int kind) {
            this.kind = kind;
        }

        /**
         * Any positive health counts as alive, so a member at 0 or below is treated as dead.
         */
        public boolean alive() {
            return health > 0.0F;
        }

        /**
         * Every kind except GUARD counts as a carrier, including PACK and any unknown kind number.
         */
        public boolean carrier() {
            return kind != GUARD;
        }
    }

    /** Un convoi de réserves entre deux colonies. */
    public static final class Caravan {
        /**
         * A fresh random id is kept when the saved tag has no "id".
         */
        public UUID id = UUID.randomUUID();
        public Faction faction = Faction.MYCILIAN;
        public ResourceKey<Level> dimension = Level.OVERWORLD;
        public BlockPos from = BlockPos.ZERO;
        public BlockPos to = BlockPos.ZERO;
        /** Faction de la colonie d'arrivée — inter-peuples si elle diffère de {@link #faction}. */
        public Faction toFaction = Faction.MYCILIAN;
        public double length;
        public double progress;
        public long prepare;
        public boolean materialized;
        /** Dernier tic traité, en temps du jeu. */
        public long lastTick;
        /** Embuscades subies en route, et celles repoussées. */
        public int ambushes;
        public int ambushesRepelled;
        /** Prochaine vérification d'embuscade. */
        public long nextAmbushCheck;
        public final List<Member> members = new ArrayList<>();
        /** Les escortes du convoi. */
        public final List<UUID> escorts = new ArrayList<>();
        /** Secondes passées à escorter, par escorte. */
        public final Map<UUID, Integer> escortTime = new HashMap<>();

        /**
         * Enum identity comparison: true as soon as the destination faction differs from the
         * convoy's own faction.
         */
        public boolean interPeople() {
            return faction != toFaction;
        }

        /**
         * Compares resource keys, so only a caravan saved in the same dimension as the given level
         * matches.
         */
        public boolean inLevel(Level level) {
            return dimension.equals(level.dimension());
        }

        /**
         * Factions are stored by ordinal, so reordering the Faction constants would change which
         * faction saved caravans belong to.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("id", id);
            tag.putInt("faction", faction.ordinal());
            tag.putInt("to_faction", toFaction.ordinal());
            // The dimension is stored as its id string and parsed back by dimension() on load.
            tag.putString("dimension", dimension.location().toString());
            tag.put("from", NbtUtils.writeBlockPos(from));
            tag.put("to", NbtUtils.writeBlockPos(to));
            tag.putDouble("length", length);
            tag.putDouble("progress", progress);
            tag.putLong("prepare", prepare);
            tag.putBoolean("materialized", materialized);
            tag.putLong("last", lastTick);
            tag.putInt("ambushes", ambushes);
            tag.putInt("repelled", ambushesRepelled);
            tag.putLong("next_ambush", nextAmbushCheck);
            ListTag list = new ListTag();
            for (Member m : members) {
                CompoundTag t = new CompoundTag();
                t.putInt("kind", m.kind);
                t.putFloat("health", m.health);
                if (m.entity != null) {
                    t.putUUID("entity", m.entity);
                }
                list.add(t);
            }
            tag.put("members", list);
            ListTag escortList = new ListTag();
            // Each escort is stored as an int-array UUID tag, which is the element type that load
            // filters for.
            for (UUID id : escorts) {
                escortList.add(NbtUtils.createUUID(id));
            }
            tag.put("escorts", escortList);
            ListTag timeList = new ListTag();
            // Map entries have no fixed order, so the saved list order may differ between saves.
            escortTime.forEach((who, s) -> {
                CompoundTag t = new CompoundTag();
                t.putUUID("id", who);
                t.putInt("seconds", s);
                timeList.add(t);
            });
            tag.put("escort_time", timeList);
            return tag;
        }

        /**
         * Missing numeric or boolean keys read as 0 or false, because those are CompoundTag's
         * defaults for absent keys.
         */
        static Caravan load(CompoundTag tag) {
            Caravan c = new Caravan();
            if (tag.hasUUID("id")) {
                c.id = tag.getUUID("id");
            }
            // An unknown ordinal maps to MYCILIAN through faction().
            c.faction = faction(tag.getInt("faction"));
            // Sans faction d'arrivée enregistrée, la cible est de la faction du convoi.
            c.toFaction = tag.contains("to_faction") ? faction(tag.getInt("to_faction")) : c.faction;
            c.dimension = dimension(tag.getString("dimension"));
            // A missing or malformed position becomes BlockPos.ZERO.
            c.from = NbtUtils.readBlockPos(tag, "from").orElse(BlockPos.ZERO);
            c.to = NbtUtils.readBlockPos(tag, "to").orElse(BlockPos.ZERO);
            c.length = tag.getDouble("length");
            c.progress = tag.getDouble("progress");
            c.prepare = tag.getLong("prepare");
            c.materialized = tag.getBoolean("materialized");
            c.lastTick = tag.getLong("last");
            c.ambushes = tag.getInt("ambushes");
            c.ambushesRepelled = tag.getInt("repelled");
            c.nextAmbushCheck = tag.getLong("next_ambush");
            // getList returns an empty list when the key is missing or the stored list holds
            // another element type, so the caravan keeps no members.
            ListTag list = tag.getList("members", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                Member m = new Member(t.getInt("kind"));
                m.health = t.getFloat("health");
                if (t.hasUUID("entity")) {
                    m.entity = t.getUUID("entity");
                }
                c.members.add(m);
            }
            // Only int-array elements are accepted here, matching what save writes.
            for (Tag t : tag.getList("escorts", Tag.TAG_INT_ARRAY)) {
                c.escorts.add(NbtUtils.loadUUID(t));
            }
            ListTag timeList = tag.getList("escort_time", Tag.TAG_COMPOUND);
            for (int i = 0; i < timeList.size(); i++) {
                CompoundTag t = timeList.getCompound(i);
                c.escortTime.put(t.getUUID("id"), t.getInt("seconds"));
            }
            return c;
        }
    }

    /** Une alliance scellée entre une colonie mycilienne et une colonie ignée. */
    public static final class Alliance {
        /**
         * As with caravans, a stored id replaces this random default on load.
         */
        public UUID id = UUID.randomUUID();
        public ResourceKey<Level> dimension = Level.OVERWORLD;
        public BlockPos mycilian = BlockPos.ZERO;
        public BlockPos igneen = BlockPos.ZERO;
        /** Instant de la signature. */
        public long since;
        /** Qui a arrangé l'alliance, s'il est connu. */
        public @Nullable UUID arrangedBy;
        /** Instants des émissaires, par côté, en temps du jeu. */
        public long mycilianEnvoyAt;
        public long igneenEnvoyAt;
        /** L'ambassadeur posté chez chaque faction hôte. */
        public @Nullable UUID mycilianAmbassador;
        public @Nullable UUID igneenAmbassador;

        /**
         * Every faction other than MYCILIAN maps to the igneen side.
         */
        public BlockPos side(Faction faction) {
            return faction == Faction.MYCILIAN ? mycilian : igneen;
        }

        /**
         * Uses the same two-way split as side(): MYCILIAN versus everything else.
         */
        public @Nullable UUID ambassador(Faction host) {
            return host == Faction.MYCILIAN ? mycilianAmbassador : igneenAmbassador;
        }

        /**
         * Passing null clears that host's ambassador, and the matching key is then left out on
         * save.
         */
        public void setAmbassador(Faction host, @Nullable UUID id) {
            if (host == Faction.MYCILIAN) {
                mycilianAmbassador = id;
            } else {
                igneenAmbassador = id;
            }
        }

        /**
         * The colony's own faction picks the side to compare. Example: a Mycilian colony standing
         * at the igneen position gets false, because only the mycilian position is checked for it.
         */
        public boolean involves(ColonySavedData.Colony colony) {
            return colony.dimension.equals(dimension) && colony.center.equals(side(colony.faction));
        }

        /**
         * The three optional UUIDs are written only when present, and load uses hasUUID to restore
         * null for any that are missing.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("id", id);
            tag.putString("dimension", dimension.location().toString());
            tag.put("mycilian", NbtUtils.writeBlockPos(mycilian));
            tag.put("igneen", NbtUtils.writeBlockPos(igneen));
            tag.putLong("since", since);
            if (arrangedBy != null) {
                tag.putUUID("by", arrangedBy);
            }
            tag.putLong("m_envoy", mycilianEnvoyAt);
            tag.putLong("i_envoy", igneenEnvoyAt);
            if (mycilianAmbassador != null) {
                tag.putUUID("m_ambassador", mycilianAmbassador);
            }
            if (igneenAmbassador != null) {
                tag.putUUID("i_ambassador", igneenAmbassador);
            }
            return tag;
        }

        /**
         * A missing envoy time or "since" reads as 0.
         */
        static Alliance load(CompoundTag tag) {
            Alliance a = new Alliance();
            if (tag.hasUUID("id")) {
                a.id = tag.getUUID("id");
            }
            a.dimension = dimension(tag.getString("dimension"));
            a.mycilian = NbtUtils.readBlockPos(tag, "mycilian").orElse(BlockPos.ZERO);
            a.igneen = NbtUtils.readBlockPos(tag, "igneen").orElse(BlockPos.ZERO);
            a.since = tag.getLong("since");
            if (tag.hasUUID("by")) {
                a.arrangedBy = tag.getUUID("by");
            }
            a.mycilianEnvoyAt = tag.getLong("m_envoy");
            a.igneenEnvoyAt = tag.getLong("i_envoy");
            if (tag.hasUUID("m_ambassador")) {
                a.mycilianAmbassador = tag.getUUID("m_ambassador");
            }
            if (tag.hasUUID("i_ambassador")) {
                a.igneenAmbassador = tag.getUUID("i_ambassador");
            }
            return a;
        }
    }

    /** Une décoration posée par la colonie : sa place et l'identifiant du bloc. */
    public record Decoration(BlockPos pos, ResourceLocation block) {}

    /** L'état social d'une colonie. */
    public static final class ColonyState {
        /** Instant de la prochaine tentative de convoi. */
        public long nextCaravan;
        /** Jour pour lequel la colonie a été décorée (-1 : jamais). */
        public long decoratedFor = -1;
        /** Les décorations posées, pour pouvoir les retirer. */
        public final List<Decoration> decorations = new ArrayList<>();
        /** Jour pour lequel un marchand est venu (-1 : aucun). */
        public long merchantFor = -1;
        /** L'entité du marchand. */
        public @Nullable UUID merchant;

        /**
         * Decorations keep their list order, with the block id saved as its string form.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("next_caravan", nextCaravan);
            tag.putLong("decorated", decoratedFor);
            tag.putLong("merchant_for", merchantFor);
            if (merchant != null) {
                tag.putUUID("merchant", merchant);
            }
            ListTag list = new ListTag();
            for (Decoration d : decorations) {
                CompoundTag t = new CompoundTag();
                t.put("pos", NbtUtils.writeBlockPos(d.pos()));
                t.putString("block", d.block().toString());
                list.add(t);
            }
            tag.put("decorations", list);
            return tag;
        }

        /**
         * The contains checks make a missing "decorated" or "merchant_for" key read as -1
         * ("never") rather than 0.
         */
        static ColonyState load(CompoundTag tag) {
            ColonyState s = new ColonyState();
            s.nextCaravan = tag.getLong("next_caravan");
            s.decoratedFor = tag.contains("decorated") ? tag.getLong("decorated") : -1;
            s.merchantFor = tag.contains("merchant_for") ? tag.getLong("merchant_for") : -1L;
            if (tag.hasUUID("merchant")) {
                s.merchant = tag.getUUID("merchant");
            }
            ListTag list = tag.getList("decorations", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                // tryParse returns null for a malformed id.
                ResourceLocation block = ResourceLocation.tryParse(t.getString("block"));
                // A decoration is dropped when its position is missing or its block id did not
                // parse, so corrupt entries quietly disappear.
                NbtUtils.readBlockPos(t, "pos").ifPresent(pos -> {
                    if (block != null) {
                        s.decorations.add(new Decoration(pos, block));
                    }
                });
            }
            return s;
        }
    }

    /**
     * Both lists are final and public, so callers edit them in place.
     */
    public final List<Caravan> caravans = new ArrayList<>();
    public final List<Alliance> alliances = new ArrayList<>();
    /**
     * Kept private and keyed by key(), so the only way to reach an entry is through state().
     */
    private final Map<String, ColonyState> colonies = new HashMap<>();

    /** Fin de la trêve entre les deux peuples, en temps du jeu. */
    public long truceUntil;

    /** Jusqu'où une nouvelle trêve ne peut être négociée. */
    public long truceCooldownUntil;

    /** Qui a négocié la trêve. */
    public @Nullable UUID truceNegotiator;

    /** Fête en cours (-1 : aucune). */
    public int festival = -1;
    /** Jour de la fête en cours (-1 : aucun). */
    public long festivalKey = -1;

    /** Fête imposée (-1 = aucune). */
    public int forcedFestival = -1;
    /** Fin de l'imposition, en temps du jeu. */
    public long forcedUntil;

    /** Dernier jour pour lequel la veillée a été annoncée. */
    public long announcedEve = -1;

    /** Points du concours, par participant. */
    public final Map<UUID, Integer> contest = new HashMap<>();

    /** Récompenses en attente d'être remises, par joueur. */
    public final Map<UUID, List<ItemStack>> pendingRewards = new HashMap<>();

    /** Réputation en attente, par joueur : mycilienne puis ignée. */
    public final Map<UUID, int[]> pendingReputation = new HashMap<>();

    /** L'allégeance précédente de chaque joueur qui en a changé. */
    public final Map<UUID, Faction> formerAllegiance = new HashMap<>();

    /**
     * Example: center (0, 0, 0) packs to 0, so a colony there in the nether gets the key
     * "minecraft:the_nether|0". Keys from before a center moves no longer match the colony.
     */
    public static String key(ResourceKey<Level> dimension, BlockPos center) {
        return dimension.location() + "|" + center.asLong();
    }

    /**
     * Two colonies sharing a dimension and center share one key, and so one state.
     */
    public static String key(ColonySavedData.Colony colony) {
        return key(colony.dimension, colony.center);
    }

    /**
     * The first lookup creates and stores an empty state, which is then saved with the rest.
     * Creating it does not mark the data dirty.
     */
    public ColonyState state(ColonySavedData.Colony colony) {
        return colonies.computeIfAbsent(key(colony), k -> new ColonyState());
    }

    /**
     * Always reads the overworld's storage, whichever level is passed, so every dimension shares
     * one instance.
     */
    public static SocialSavedData get(ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        // Locking the storage object keeps two concurrent callers from both creating a fresh
        // instance.
        synchronized (storage) {
            // The factory builds an empty instance when no file exists, and calls load when one
            // does.
            return storage.computeIfAbsent(new SavedData.Factory<>(
                    SocialSavedData::new, SocialSavedData::load), DATA_ID);
        }
    }

    /**
     * A null result from Faction.byOrdinal, such as for an out-of-range ordinal, falls back to
     * MYCILIAN.
     */
    private static Faction faction(int ordinal) {
        Faction f = Faction.byOrdinal(ordinal);
        return f == null ? Faction.MYCILIAN : f;
    }

    // -------------------------------------------------------- persistance

    private static ResourceKey<Level> dimension(String id) {
        // An unparsable id falls back to the overworld rather than failing.
        ResourceLocation res = ResourceLocation.tryParse(id);
        return res == null ? Level.OVERWORLD : ResourceKey.create(Registries.DIMENSION, res);
    }

    private static SocialSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        SocialSavedData data = new SocialSavedData();
        ListTag list = tag.getList("caravans", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            data.caravans.add(Caravan.load(list.getCompound(i)));
        }
        ListTag allianceList = tag.getList("alliances", Tag.TAG_COMPOUND);
        for (int i = 0; i < allianceList.size(); i++) {
            data.alliances.add(Alliance.load(allianceList.getCompound(i)));
        }
        // Each key of this compound is a key() string, restored as-is.
        CompoundTag colonyTag = tag.getCompound("colonies");
        for (String key : colonyTag.getAllKeys()) {
            data.colonies.put(key, ColonyState.load(colonyTag.getCompound(key)));
        }
        data.truceUntil = tag.getLong("truce_until");
        data.truceCooldownUntil = tag.getLong("truce_cooldown");
        if (tag.hasUUID("truce_by")) {
            data.truceNegotiator = tag.getUUID("truce_by");
        }
        // The contains checks keep "no festival", "no forced festival" and "no eve" at -1 when the
        // key is absent.
        data.festival = tag.contains("festival") ? tag.getInt("festival") : -1;
        data.festivalKey = tag.contains("festival_key") ? tag.getLong("festival_key") : -1;
        data.forcedFestival = tag.contains("forced") ? tag.getInt("forced") : -1;
        // Absent end times read as 0.
        data.forcedUntil = tag.getLong("forced_until");
        data.announcedEve = tag.contains("eve") ? tag.getLong("eve") : -1L;
        ListTag contestList = tag.getList("contest", Tag.TAG_COMPOUND);
        for (int i = 0; i < contestList.size(); i++) {
            CompoundTag t = contestList.getCompound(i);
            data.contest.put(t.getUUID("id"), t.getInt("points"));
        }
        ListTag rewardList = tag.getList("rewards", Tag.TAG_COMPOUND);
        for (int i = 0; i < rewardList.size(); i++) {
            CompoundTag t = rewardList.getCompound(i);
            List<ItemStack> items = new ArrayList<>();
            ListTag itemList = t.getList("items", Tag.TAG_COMPOUND);
            for (int k = 0; k < itemList.size(); k++) {
                // ItemStack.parse returns an Optional, so a stack that fails to decode is skipped
                // and the rest of that player's list is kept.
                ItemStack.parse(registries, itemList.getCompound(k)).ifPresent(items::add);
            }
            data.pendingRewards.put(t.getUUID("id"), items);
        }
        ListTag repList = tag.getList("pending_rep", Tag.TAG_COMPOUND);
        for (int i = 0; i < repList.size(); i++) {
            CompoundTag t = repList.getCompound(i);
            // The array order is fixed: index 0 is the Mycilian value and index 1 the igneen one,
            // matching save.
            data.pendingReputation.put(t.getUUID("id"), new int[]{t.getInt("m"), t.getInt("i")});
        }
        ListTag former = tag.getList("former_allegiance", Tag.TAG_COMPOUND);
        for (int i = 0; i < former.size(); i++) {
            CompoundTag t = former.getCompound(i);
            Faction f = Faction.byOrdinal(t.getInt("faction"));
            // Unlike caravans, an entry with an unknown faction or no id is dropped rather than
            // given a default.
            if (t.hasUUID("id") && f != null) {
                data.formerAllegiance.put(t.getUUID("id"), f);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Caravan caravan : caravans) {
            list.add(caravan.save());
        }
        tag.put("caravans", list);
        ListTag allianceList = new ListTag();
        for (Alliance alliance : alliances) {
            allianceList.add(alliance.save());
        }
        tag.put("alliances", allianceList);
        CompoundTag colonyTag = new CompoundTag();
        // Each colony state becomes a child compound named by its key() string.
        colonies.forEach((k, v) -> colonyTag.put(k, v.save()));
        tag.put("colonies", colonyTag);
        tag.putLong("truce_until", truceUntil);
        tag.putLong("truce_cooldown", truceCooldownUntil);
        if (truceNegotiator != null) {
            tag.putUUID("truce_by", truceNegotiator);
        }
        // -1 is written as-is, and load reads it back unchanged.
        tag.putInt("festival", festival);
        tag.putLong("festival_key", festivalKey);
        tag.putInt("forced", forcedFestival);
        tag.putLong("forced_until", forcedUntil);
        tag.putLong("eve", announcedEve);
        ListTag contestList = new ListTag();
        contest.forEach((id, points) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            t.putInt("points", points);
            contestList.add(t);
        });
        tag.put("contest", contestList);
        ListTag rewardList = new ListTag();
        pendingRewards.forEach((id, items) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            ListTag itemList = new ListTag();
            for (ItemStack stack : items) {
                // Empty stacks are not written, so they are gone from a player's list after a
                // reload.
                if (!stack.isEmpty()) itemList.add(stack.save(registries));
            }
            t.put("items", itemList);
            rewardList.add(t);
        });
        tag.put("rewards", rewardList);
        ListTag repList = new ListTag();
        pendingReputation.forEach((id, rep) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            // Arrays are read by index, so each one must have at least two entries.
            t.putInt("m", rep[0]);
            t.putInt("i", rep[1]);
            repList.add(t);
        });
        tag.put("pending_rep", repList);
        ListTag formerList = new ListTag();
        formerAllegiance.forEach((id, f) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            t.putInt("faction", f.ordinal());
            formerList.add(t);
        });
        tag.put("former_allegiance", formerList);
        return tag;
    }

}

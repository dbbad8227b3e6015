package com.sydaza.sydaza.world.structure;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Registre des structures monde. Chaque structure construite y inscrit sa
 * position ; la découverte par les joueurs (advancements) s'y raccroche aussi.
 *
 * <p><strong>Anti-empilement :</strong> chaque entrée est indexée par cellule
 * (128 blocs) et dimension. Les requêtes de proximité ne scannent que les
 * cellules autour du point de recherche au lieu de toute la liste, et la pose
 * refuse un spot trop proche d'une structure du même type.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class WorldStructures extends SavedData {

    /**
     * The storage looks up saved data by this id. Changing it leaves existing saves' data unread.
     */
    private static final String DATA_ID = "sydaza_world_structures";

    /** Cellule d'indexation (7 → 128 blocs). */
    private static final int CELL_SHIFT = 7;

    // Types de structures : ce sont aussi les clés des advancements monde/<kind>.
    public static final String MYCILIAN_RUINS = "ruines_myciliennes";
    /**
     * Kinds are written as plain strings in NBT and reused as advancement keys. Renaming one
     * orphans saved entries of that kind.
     */
    public static final String IGNEEN_RUINS = "ruines_igneennes";
    public static final String MINE = "mine_abandonnee";
    public static final String OUTPOST = "avant_poste";
    public static final String METEOR_TEMPLE = "temple_meteorique";
    public static final String ROPE_BRIDGE = "pont_de_corde";
    public static final String GIANT_WELL = "puits_geant";
    /** Camps semi-nomades et leurs relais. */
    public static final String NOMAD_CAMP = "camp_de_nomades";
    public static final String NOMAD_RELAY = "relais_de_nomades";
    public static final String WORM_LABYRINTH = "labyrinthe_du_ver";
    public static final String ANCIENT_SANCTUM = "sanctuaire_de_l_ancien";

    /** Une structure enregistrée dans un monde donné. */
    public record Entry(String kind, ResourceKey<Level> dimension, BlockPos pos) {}

    /** Dimension → (cellule → entrées). Reconstruit depuis le NBT au chargement. */
    private final Map<ResourceKey<Level>, Long2ObjectMap<List<Entry>>> entries = new HashMap<>();
    /** Origines de sites déjà peuplés, clé {@code dimension|pos.asLong()}. */
    private final Set<String> populated = new HashSet<>();

    /** Marque un site peuplé. {@code true} si c'était la première fois. */
    public synchronized boolean markPopulated(ResourceKey<Level> dimension, BlockPos siteOrigin) {
        // setDirty is called only on the first mark, so repeated marks do not force a save.
        boolean first = populated.add(dimension.location() + "|" + siteOrigin.asLong());
        if (first) setDirty();
        return first;
    }

    public synchronized boolean isPopulated(ResourceKey<Level> dimension, BlockPos siteOrigin) {
        return populated.contains(dimension.location() + "|" + siteOrigin.asLong());
    }

    /** Instance mémoïsée, valide tant que le storage de l'overworld est le même ;
     *  remise à zéro à l'arrêt du serveur ({@link ServerStoppedEvent}). */
    private record Cached(DimensionDataStorage storage, WorldStructures data) {}
    /**
     * Read without the lock on the fast path. The storage is compared by identity, so a different
     * overworld storage gets a freshly loaded instance.
     */
    private static volatile Cached cached;

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        cached = null;
    }

    /** L'instance globale stockée sur l'overworld (l'index garde la dimension
     *  de chaque entrée). Créée à la demande. */
    public static WorldStructures get(final ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        final Cached known = cached;
        if (known != null && known.storage() == storage) return known.data();
        // The lock makes loading and filling the cache happen as one step per storage.
        synchronized (storage) { // atomicité de l'init paresseuse
            final WorldStructures data = storage.computeIfAbsent(
                    new SavedData.Factory<>(WorldStructures::new, WorldStructures::load), DATA_ID);
            cached = new Cached(storage, data);
            return data;
        }
    }

    private static long cell(final int x, final int z) {
        // Cellule de 128 blocs sur une clé 64 bits : (x >> 7) en haut, (z >> 7) en bas.
        return ((long) (x >> CELL_SHIFT) << 32) ^ ((z >> CELL_SHIFT) & 0xFFFFFFFFL);
    }

    private void insert(final Entry entry) {
        entries
                .computeIfAbsent(entry.dimension(), dim -> new Long2ObjectOpenHashMap<>())
                .computeIfAbsent(cell(entry.pos().getX(), entry.pos().getZ()), key -> new ArrayList<>())
                .add(entry);
    }

    // --- Inscription ------------------------------------------------------

    public synchronized void add(final ResourceKey<Level> dimension, final String kind, final BlockPos pos) {
        // Stored positions are immutable copies, so a caller's mutable BlockPos cannot move an
        // entry after the fact.
        insert(new Entry(kind, dimension, pos.immutable()));
        setDirty();
    }

    /** Raccourci : la structure naît dans le niveau courant. */
    public void add(final ServerLevel level, final String kind, final BlockPos pos) {
        add(level.dimension(), kind, pos);
    }

    /**
     * Anti-empilement à la pose : si l'origine tombe à moins de
     * {@code spacing} blocs (horizontalement) d'une structure du même type,
     * on refuse. Sinon on l'enregistre. Tout sous le verrou : atomique face à
     * deux poses concurrentes.
     *
     * @return vrai si posée, faux si trop proche d'une déjà bâtie
     */
    public synchronized boolean addIfClear(final ResourceKey<Level> dimension, final String kind,
                                           final BlockPos pos, final int spacing) {
        // Spacing is horizontal only (threeD false), so a same-kind structure at any height still
        // blocks. The check and the insert share one lock.
        if (nearestUnsync(dimension, kind, pos, spacing, false) != null) return false;
        insert(new Entry(kind, dimension, pos.immutable()));
        setDirty();
        return true;
    }

    // --- Recherche spatiale -----------------------------------------------

    /** La position de la structure {@code kind} la plus proche, ou null. */
    @Nullable
    public synchronized BlockPos nearest(final Level level, final String kind, final BlockPos from,
                                         final double maxDistance) {
        return nearestUnsync(level.dimension(), kind, from, maxDistance, false);
    }

    /**
     * Cœur de la recherche. Rayons ≤ 512 blocs : on ne scanne que les cellules
     * englobant le rayon, avec 1 cellule de marge ; le filtre fin se fait sur
     * la distance au carré.
     */
    @Nullable
    private BlockPos nearestUnsync(final ResourceKey<Level> dimension, final String kind,
                                   final BlockPos from, final double maxDistance, final boolean threeD) {
        final Long2ObjectMap<List<Entry>> cells = entries.get(dimension);
        if (cells == null) return null;
        BlockPos best = null;
        // Only entries within maxDistance can become best. An entry at equal distance found later
        // replaces the earlier one.
        double bestSq = maxDistance * maxDistance;
        if (maxDistance > 512) { // au-delà de 512 : scan total
            for (final List<Entry> list : cells.values()) {
                for (final Entry e : list) {
                    final double d = distance(e.pos(), from, threeD);
                    if (e.kind().equals(kind) && d <= bestSq) { bestSq = d; best = e.pos(); }
                }
            }
            return best;
        }
        // reach floors to whole cells, and the loops add one more ring. For example, 48 gives
        // reach 0 and a 3x3 scan; 200 gives reach 1 and a 5x5 scan.
        final int reach = ((int) Math.ceil(maxDistance)) >> CELL_SHIFT;
        final int cx = from.getX() >> CELL_SHIFT, cz = from.getZ() >> CELL_SHIFT;
        for (int x = cx - reach - 1; x <= cx + reach + 1; x++) {
            for (int z = cz - reach - 1; z <= cz + reach + 1; z++) {
                // This key must match cell(), which does the same packing on coordinates that are
                // already shifted.
                final List<Entry> list = cells.get(((long) x << 32) ^ (z & 0xFFFFFFFFL));
                if (list == null) continue;
                for (final Entry e : list) {
                    final double d = distance(e.pos(), from, threeD);
                    if (e.kind().equals(kind) && d <= bestSq) { bestSq = d; best = e.pos(); }
                }
            }
        }
        return best;
    }

    private static double distance(final BlockPos a, final BlockPos b, final boolean threeD) {
        final double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        final double dy = threeD ? a.getY() - b.getY() : 0;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Les entrées à moins de {@code radius} blocs (distance 3D). Balayage par
     * cellules, mêmes garanties que {@code nearestUnsync}. Retourne une copie :
     * l'appelant itère hors verrou sans risque.
     */
    public synchronized java.util.List<Entry> within(final Level level, final BlockPos center,
                                                     final double radius) {
        // A fresh list is returned, so the caller may iterate it after the lock is released.
        final java.util.List<Entry> found = new java.util.ArrayList<>();
        final Long2ObjectMap<List<Entry>> cells = entries.get(level.dimension());
        if (cells == null) return found;
        final double r2 = radius * radius;
        if (radius > 512) {
            for (final List<Entry> list : cells.values())
                for (final Entry e : list)
                    if (distance(e.pos(), center, true) <= r2) found.add(e);
            return found;
        }
        // A negative radius is clamped to 0 for the cell reach only.
        final int reach = ((int) Math.ceil(Math.max(0, radius))) >> CELL_SHIFT;
        final int cx = center.getX() >> CELL_SHIFT, cz = center.getZ() >> CELL_SHIFT;
        for (int x = cx - reach - 1; x <= cx + reach + 1; x++)
            for (int z = cz - reach - 1; z <= cz + reach + 1; z++) {
                final List<Entry> list = cells.get(((long) x << 32) ^ (z & 0xFFFFFFFFL));
                if (list == null) continue;
                for (final Entry e : list)
                    if (distance(e.pos(), center, true) <= r2) found.add(e);
            }
        return found;
    }

    /** Toutes les positions d'un type, dans une dimension donnée. */
    public synchronized List<BlockPos> all(final Level level, final String kind) {
        // This walks every cell of the dimension, with no spatial limit.
        final List<BlockPos> found = new ArrayList<>();
        final Long2ObjectMap<List<Entry>> cells = entries.get(level.dimension());
        if (cells != null) {
            for (final List<Entry> list : cells.values()) {
                for (final Entry e : list) {
                    if (e.kind().equals(kind)) found.add(e.pos());
                }
            }
        }
        return found;
    }

    // --- Sérialisation ----------------------------------------------------

    private static WorldStructures load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final WorldStructures data = new WorldStructures();
        final ListTag list = tag.getList("structures", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag t = list.getCompound(i);
            final ResourceLocation dimId = ResourceLocation.tryParse(t.getString("dimension"));
            // Entries with an unparsable dimension or without a readable pos are dropped on load.
            if (dimId == null) continue;
            final ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimId);
            NbtUtils.readBlockPos(t, "pos").ifPresent(p ->
                    data.insert(new Entry(t.getString("kind"), dimension, p)));
        }
        final ListTag done = tag.getList("populated", Tag.TAG_STRING);
        // Populated keys are read back verbatim, so their format must stay the one markPopulated
        // builds.
        for (int i = 0; i < done.size(); i++) data.populated.add(done.getString(i));
        return data;
    }

    @Override
    public synchronized CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ListTag list = new ListTag();
        // Cells are not saved. Each entry keeps its own dimension and pos, and load() rebuilds the
        // index from them.
        for (final Long2ObjectMap<List<Entry>> cells : entries.values()) {
            for (final List<Entry> entries : cells.values()) {
                for (final Entry entry : entries) {
                    final CompoundTag t = new CompoundTag();
                    t.putString("kind", entry.kind());
                    t.putString("dimension", entry.dimension().location().toString());
                    t.put("pos", NbtUtils.writeBlockPos(entry.pos()));
                    list.add(t);
                }
            }
        }
        tag.put("structures", list);
        final ListTag done = new ListTag();
        for (final String s : populated) done.add(StringTag.valueOf(s));
        tag.put("populated", done);
        return tag;
    }
}

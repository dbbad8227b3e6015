package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.decor.StandardBlock;
import com.sydaza.sydaza.decor.TwoTallBlock;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The persistent registry of faction outposts, their garrisons and who holds them.
 *
 * <p>The registry is kept in the overworld's data storage and covers every dimension; each
 * outpost remembers the dimension it stands in.
 */
public final class Outposts extends SavedData {

    private static final String DATA_ID = "sydaza_outposts";

    /** Tag carried by every garrison member spawned for an outpost. */
    public static final String GUARD_TAG = "sydaza_outpost_guard";

    /** Ticks an outpost must stand without a garrison before a fresh one is raised. */
    public static final long REINFORCE_DELAY = 72000L;

    /** Reputation granted to the player who captures an outpost. */
    public static final int CAPTURE_REPUTATION = 15;

    /** Horizontal reach around the tower top that counts as its roof. */
    public static final int TOP_REACH = 3;

    /** Persistent-data flag set once a player has received the outpost journal. */
    private static final String JOURNAL_KEY = "sydaza_outpost_journal";

    /** All outposts in the level's dimension. */
    public static List<Outpost> allOutposts(ServerLevel level) {
        return get(level).all(level);
    }

    /** Position of the nearest outpost held by the given faction within range, or null. */
    @Nullable
    public static BlockPos nearestHeldBy(ServerLevel level, BlockPos from, Faction owner, double range) {
        Outpost outpost = get(level).nearest(level, from, range, owner);
        return outpost == null ? null : outpost.pos;
    }

    /** The outpost within 8 blocks of a spot, if any. */
    @Nullable
    public static Outpost outpostAt(ServerLevel level, BlockPos pos) {
        return get(level).at(level, pos, 8.0);
    }

    /** Whose outpost stands here, if anyone's. */
    @Nullable
    public static Faction ownerOf(ServerLevel level, BlockPos pos) {
        Outpost outpost = outpostAt(level, pos);
        return outpost == null ? null : outpost.owner();
    }

    public static boolean capture(ServerLevel level, BlockPos pos, Faction people) {
        Outpost outpost = outpostAt(level, pos);
        return outpost != null && capture(level, outpost, people, null);
    }

    public static boolean captureBy(ServerLevel level, BlockPos pos, ServerPlayer player, Faction people) {
        Outpost outpost = outpostAt(level, pos);
        return outpost != null && capture(level, outpost, people, player);
    }

    public static boolean lose(ServerLevel level, BlockPos pos) {
        Outpost outpost = outpostAt(level, pos);
        return outpost != null && lose(level, outpost);
    }

    /** How many of an outpost's guards still stand, or -1 if no outpost stands there. */
    public static int garrisonAt(ServerLevel level, BlockPos pos) {
        Outpost outpost = outpostAt(level, pos);
        return outpost == null ? -1 : garrisonAlive(level, outpost);
    }

    public static final class Outpost {
        private final BlockPos pos;
        private final BlockPos top;
        private final ResourceKey<Level> dimension;
        private final Faction founder;
        private Faction owner;
        private final List<UUID> garrison = new ArrayList<>();
        private long fallenAt;
        @Nullable private UUID capturedBy;
        private long capturedAt;

        /** The player who last captured it, or null if no player did. */
        @Nullable
        public UUID capturedBy() { return capturedBy; }

        public long capturedAt() { return capturedAt; }

        Outpost(BlockPos pos, BlockPos top, ResourceKey<Level> dim, Faction founder) {
            this.pos = pos.immutable(); this.top = top.immutable();
            this.dimension = dim; this.founder = founder; this.owner = founder;
        }

        public BlockPos pos() { return pos; }
        public BlockPos top() { return top; }
        public ResourceKey<Level> dimension() { return dimension; }
        public Faction founder() { return founder; }
        public Faction owner() { return owner; }
        public boolean isIn(Level level) { return dimension.equals(level.dimension()); }
    }

    private final List<Outpost> outposts = new ArrayList<>();

    private static final int GARRISON_SIZE = 3;

    public static Outposts get(ServerLevel level) {
        // Every dimension shares the one instance kept in the overworld's storage. The lock on
        // storage makes concurrent first calls to get see the same instance.
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        synchronized (storage) {
            return storage.computeIfAbsent(
                    new SavedData.Factory<>(Outposts::new, Outposts::load), DATA_ID);
        }
    }

    /** Snapshot of the outposts in this level's dimension. */
    public synchronized List<Outpost> all(Level level) {
        // The list is new, but the Outpost objects in it are the live, mutable ones.
        List<Outpost> out = new ArrayList<>();
        for (Outpost outpost : outposts) {
            if (outpost.isIn(level)) out.add(outpost);
        }
        return out;
    }

    /** Nearest outpost in this dimension within range, held by the owner if one is given, or null. */
    @Nullable
    public synchronized Outpost nearest(Level level, BlockPos from, double range, @Nullable Faction owner) {
        Outpost best = null;
        // Distances are compared squared: a range of 8 gives a limit of 64, and an outpost exactly
        // 8 blocks away still counts. A later outpost at an equal distance replaces an earlier
        // one.
        double bestDist = range * range;
        for (Outpost outpost : outposts) {
            double d = outpost.pos.distSqr(from);
            if (!outpost.isIn(level)) continue;
            if (owner != null && outpost.owner != owner) continue;
            if (d > bestDist) continue;
            bestDist = d;
            best = outpost;
        }
        return best;
    }

    /** The outpost standing at this position, if any. */
    @Nullable
    public Outpost at(Level level, BlockPos pos, double radius) {
        return nearest(level, pos, radius, null);
    }

    @Nullable
    public Faction owner(Level level, BlockPos outpostPos) {
        // This radius of 2 is tighter than the 8 outpostAt uses.
        Outpost outpost = at(level, outpostPos, 2.0);
        return outpost == null ? null : outpost.owner;
    }

    /** The outpost a given garrison member belongs to, loaded or not. */
    @Nullable
    synchronized Outpost byGuard(UUID guard) {
        for (Outpost outpost : outposts) {
            if (outpost.garrison.contains(guard)) return outpost;
        }
        return null;
    }

    synchronized void register(ResourceKey<Level> dim, BlockPos base, BlockPos top, Faction founder,
                               List<UUID> garrison) {
        Outpost outpost = new Outpost(base, top, dim, founder);
        outpost.garrison.addAll(garrison);
        outposts.add(outpost);
        setDirty();
    }

    /** Counts the living garrison, dropping the dead and replacing members that vanished. */
    public static int garrisonAlive(ServerLevel level, Outpost outpost) {
        Outposts all = get(level);
        int gone = 0;
        Faction owner;
        synchronized (all) {
            // Only account where the entities are loaded, so unloaded guards are not taken for
            // dead. Members missing from a loaded area are dropped and replaced only when the
            // outpost can be reinforced.
            if (!entitiesLoaded(level, outpost.pos)) {
                // While any of the 3x3 chunks has its entities unloaded, every listed member is
                // counted as alive.
                return outpost.garrison.size();
            }
            boolean raised = capturable(level) && level.isLoaded(outpost.pos) && level.isLoaded(outpost.top);
            boolean changed = false;
            var it = outpost.garrison.iterator();
            while (it.hasNext()) {
                Entity entity = level.getEntity(it.next());
                // A member whose entity is found but dead is dropped without replacement. One that
                // is not found counts as vanished: it is dropped and replaced only when `raised`
                // holds, and otherwise stays listed.
                if (entity != null && entity.isAlive()) continue;
                if (entity == null) {
                    if (!raised) continue;
                    gone++; // vanished members are replaced below
                }
                it.remove();
                changed = true;
            }
            if (changed) {
                if (outpost.garrison.isEmpty() && gone == 0 && outpost.fallenAt == 0L) {
                    // A fallenAt of 0 means the outpost stands; the clamp to 1 keeps a fall at
                    // game time 0 from reading as no fall. The mark is set only when every member
                    // died and none vanished, since vanished members are refilled below.
                    outpost.fallenAt = Math.max(1L, level.getGameTime());
                }
                all.setDirty();
            }
            if (gone == 0) return outpost.garrison.size();
            owner = outpost.owner;
        }
        // Spawn the replacements outside the lock, then commit their ids.
        List<UUID> refill = spawnGarrison(level, level.random, outpost.pos, outpost.top, owner, gone);
        // Between the two locked blocks another caller may change this garrison; the new ids are
        // added regardless.
        synchronized (all) {
            outpost.garrison.addAll(refill);
            // If every replacement failed to spawn and the list is empty, the outpost is marked
            // fallen so maybeReinforce can raise it later.
            if (!outpost.garrison.isEmpty()) outpost.fallenAt = 0L;
            else if (outpost.fallenAt == 0L) outpost.fallenAt = Math.max(1L, level.getGameTime());
            all.setDirty();
            return outpost.garrison.size();
        }
    }

    /** Whether the entities in the 3x3 chunks around a position are loaded. */
    static boolean entitiesLoaded(ServerLevel level, BlockPos pos) {
        // The shift by 4 maps blocks to chunks and floors for negatives: x = 37 gives chunk 2, and
        // x = -1 gives chunk -1.
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                if (!level.areEntitiesLoaded(ChunkPos.asLong(x, z))) return false;
            }
        }
        return true;
    }

    /** Returns the outpost whose garrison this member belonged to, if it just fell. */
    @Nullable
    synchronized Outpost onGuardDied(ServerLevel level, UUID guard) {
        Outpost outpost = byGuard(guard);
        // A UUID in no garrison leaves the data unchanged.
        if (outpost == null) return null;
        outpost.garrison.remove(guard);
        // The outpost is returned only for the death that empties it; earlier deaths just shrink
        // the list.
        if (outpost.garrison.isEmpty()) {
            outpost.fallenAt = Math.max(1L, level.getGameTime());
            setDirty();
            return outpost;
        }
        setDirty();
        return null;
    }

    // --- garrisons and captures --------------------------------------------------------------

    /** Spawns a full garrison for `people`. */
    static List<UUID> spawnGarrison(ServerLevelAccessor level, RandomSource random, BlockPos base, BlockPos top,
                                    Faction people) {
        return spawnGarrison(level, random, base, top, people, GARRISON_SIZE);
    }

    /** Spawns up to that many guards, at most GARRISON_SIZE. */
    static List<UUID> spawnGarrison(ServerLevelAccessor level, RandomSource random, BlockPos base, BlockPos top,
                                    Faction people, int missing) {
        List<UUID> out = new ArrayList<>();
        // Two posts on the ground in front of the tower; the third guard is a ranged lookout on top.
        BlockPos[] spots = {base.offset(-3, 0, 4), base.offset(3, 0, 4)};
        // Guards are placed by index, not by which member was lost. A count of 1 or 2 fills only
        // the ground posts at indices 0 and 1. The rooftop lookout comes only as the third of a
        // count of 3 or more. A count of 0 or less spawns nothing.
        for (int i = 0; i < Math.min(missing, GARRISON_SIZE); i++) {
            boolean lookout = i == spots.length;
            Mob guard = guard(level, random, people, lookout, lookout ? top.offset(1, 0, -1) : spots[i], base);
            // A guard whose entity could not be created is skipped, so the list may be shorter
            // than asked.
            if (guard != null) out.add(guard.getUUID());
        }
        return out;
    }

    @Nullable
    private static Mob guard(ServerLevelAccessor level, RandomSource random, Faction people,
                             boolean lookout, BlockPos at, BlockPos base) {
        Mob guard;
        // Every faction other than MYCILIAN gets an Igneen guard.
        if (people == Faction.MYCILIAN) {
            MycilianEntity m = (MycilianEntity) ModEntities.colonist(Faction.MYCILIAN,
                    lookout ? ColonistRole.MAGE : ColonistRole.GUARD).create(level.getLevel());
            if (m == null) return null;
            m.setWild(true);
            m.setHome(base);
            guard = m;
        } else {
            IgneenEntity ig = ModEntities.IGNEENS.get(lookout ? IgneenRole.ARCHER : IgneenRole.SOLDIER).get()
                    .create(level.getLevel());
            if (ig == null) return null;
            ig.setHome(base, 14);
            guard = ig;
        }
        // The half-block offsets centre the guard on its block; the facing is random.
        guard.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
        guard.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        // Persistence keeps the guard from despawning, so its id stays a member of the garrison.
        guard.setPersistenceRequired();
        guard.addTag(GUARD_TAG);
        level.addFreshEntity(guard);
        return guard;
    }

    /**
     * Raises a fresh garrison for the current holder once an outpost has stood empty for
     * REINFORCE_DELAY ticks.
     */
    void maybeReinforce(ServerLevel level, Outpost outpost) {
        if (!capturable(level) || !entitiesLoaded(level, outpost.pos)) return;
        // Update the garrison count first.
        garrisonAlive(level, outpost);
        synchronized (this) {
            // A zero fallenAt means no fall is recorded, so only an empty garrison with a recorded
            // fall is reinforced.
            if (!outpost.garrison.isEmpty() || outpost.fallenAt == 0L) return;
            // 72000 ticks is one hour of play at 20 ticks per second.
            if (level.getGameTime() - outpost.fallenAt < REINFORCE_DELAY) return;
        }
        // Only spawn when both the base and the top are loaded.
        if (!level.isLoaded(outpost.pos) || !level.isLoaded(outpost.top)) return;
        List<UUID> refill = spawnGarrison(level, level.random, outpost.pos, outpost.top, outpost.owner);
        // The lock is released while spawning; the new ids are added to whatever the garrison
        // holds by then.
        synchronized (this) {
            outpost.garrison.addAll(refill);
            outpost.fallenAt = 0L;
            setDirty();
        }
    }

    /** Flip an outpost to `taker`, replace its garrison, and reward the player if one did the taking. */
    public static boolean capture(ServerLevel level, Outpost outpost, Faction taker, @Nullable ServerPlayer by) {
        Outposts all = get(level);
        List<UUID> old;
        synchronized (all) {
            // Capturing an outpost the taker already holds changes nothing and grants no reward.
            if (outpost.owner == taker) return false;
            outpost.owner = taker;
            // A capture without a player clears any earlier player's capturedBy.
            outpost.capturedBy = by == null ? null : by.getUUID();
            outpost.capturedAt = level.getGameTime();
            // The old garrison is removed; the new holder's is spawned below.
            old = new ArrayList<>(outpost.garrison);
            outpost.garrison.clear();
            outpost.fallenAt = 0L;
            all.setDirty();
        }
        // Only old guards that are loaded and alive are discarded; any others are simply no longer
        // listed.
        for (UUID id : old) {
            Entity guard = level.getEntity(id);
            if (guard != null && guard.isAlive()) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                        guard.getX(), guard.getY() + 1.0, guard.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
                guard.discard();
            }
        }
        if (level.isLoaded(outpost.top)) {
            // The loser's standards come down; without a player, the new holder's goes up.
            dropStandards(level, outpost, taker.enemy());
            // Only a capture without a player places the new holder's standard.
            if (by == null) raiseStandard(level, outpost, taker);
        }
        // Spawn the new garrison if the base is loaded; otherwise mark the outpost as fallen long
        // enough ago to be reinforced as soon as it can be.
        List<UUID> fresh = level.isLoaded(outpost.pos)
                ? spawnGarrison(level, level.random, outpost.pos, outpost.top, taker) : List.of();
        synchronized (all) {
            outpost.garrison.addAll(fresh);
            // Backdating by REINFORCE_DELAY lets maybeReinforce raise a garrison on its first pass
            // once the base loads. At tick 100000 this stores 28000, and 100000 - 28000 meets the
            // delay. Early in a world the clamp to 1 keeps the marker nonzero, so a capture at
            // tick 1000 still waits until tick 72001.
            if (fresh.isEmpty()) outpost.fallenAt = Math.max(1L, level.getGameTime() - REINFORCE_DELAY);
            all.setDirty();
        }
        level.playSound(null, outpost.top, SoundEvents.RAID_HORN.value(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 2.0f, 1.0f);
        level.sendParticles(taker == Faction.MYCILIAN
                        ? net.minecraft.core.particles.ParticleTypes.SPORE_BLOSSOM_AIR
                        : net.minecraft.core.particles.ParticleTypes.FLAME,
                outpost.top.getX() + 0.5, outpost.top.getY() + 1.5, outpost.top.getZ() + 0.5,
                40, 1.5, 1.0, 1.5, 0.02);
        // Every capture is recorded in the calendar and shown to players within 96 blocks.
        Component name = Component.translatable(taker.translationKey());
        com.sydaza.sydaza.calendar.Calendar.Event event =
                com.sydaza.sydaza.calendar.Calendar.note(com.sydaza.sydaza.calendar.CalendarType.OUTPOST)
                        .people(taker)
                        .detail(Component.translatable("message.sydaza.outpost_captured", name))
                        .at(level, outpost.pos).record(level);
        for (ServerPlayer player : level.players()) {
            // closerThan is strict, so a player exactly 96 blocks away gets no toast.
            if (player.blockPosition().closerThan(outpost.pos, 96.0)) event.toast(player);
        }
        if (by != null) reward(level, outpost, taker, by);
        return true;
    }

    /** Hand an outpost over to its holder's enemy. */
    public static boolean lose(ServerLevel level, Outpost outpost) {
        return capture(level, outpost, outpost.owner().enemy(), null);
    }

    /**
     * Reputation for the capturing player, a map to the nearest enemy outpost, and — on their
     * first capture — a journal listing the outposts.
     */
    private static void reward(ServerLevel level, Outpost captured, Faction people, ServerPlayer by) {
        com.sydaza.sydaza.colony.MycilianReputation.add(by, people, CAPTURE_REPUTATION);
        com.sydaza.sydaza.advancements.ModAdvancements.grant(by, "monde/conquerant");
        by.sendSystemMessage(Component.translatable("message.sydaza.outpost_reward",
                Component.translatable(people.translationKey()), CAPTURE_REPUTATION));
        // The map points to the nearest outpost in this dimension held by the capturer's enemy,
        // within 4000 blocks; with none, no map is given. A full inventory drops the item at the
        // player.
        Outpost next = get(level).nearest(level, captured.pos, 4000.0, people.enemy());
        if (next != null) {
            ItemStack map = com.sydaza.sydaza.colony.MapHelper.make(level, next.pos,
                    Component.translatable("map.sydaza.outpost_enemy"), net.minecraft.world.level.saveddata.maps.MapDecorationTypes.RED_X);
            if (!by.getInventory().add(map)) by.drop(map, false);
        }
        net.minecraft.nbt.CompoundTag data = by.getPersistentData();
        // The flag lives in the player's persistent data and is set before the journal is handed
        // over, so each player receives it once.
        if (!data.getBoolean(JOURNAL_KEY)) {
            data.putBoolean(JOURNAL_KEY, true);
            ItemStack journal = journal(level, by);
            if (!by.getInventory().add(journal)) by.drop(journal, false);
        }
    }

    /** The journal — where the outposts stand, and who holds each of them. */
    public static ItemStack journal(ServerLevel level, ServerPlayer by) {
        List<net.minecraft.server.network.Filterable<Component>> pages = new ArrayList<>();
        pages.add(net.minecraft.server.network.Filterable.passThrough(
                Component.translatable("book.sydaza.outposts.intro")));
        net.minecraft.network.chat.MutableComponent page = Component.empty();
        int lines = 0;
        // Only outposts in the given level's dimension are listed.
        for (Outpost outpost : get(level).all(level)) {
            // A page is flushed when a sixth entry arrives, and the last partial page is flushed
            // after the loop. Twelve outposts give the intro, then pages of 5, 5 and 2. With no
            // outposts only the intro page exists.
            if (lines == 5) { // five entries to a page
                pages.add(net.minecraft.server.network.Filterable.passThrough(page));
                page = Component.empty();
                lines = 0;
            }
            page.append(Component.translatable("book.sydaza.outposts.entry",
                    Component.translatable(outpost.owner.translationKey()),
                    outpost.pos.getX(), outpost.pos.getY(), outpost.pos.getZ())).append("\n\n");
            lines++;
        }
        if (lines > 0) pages.add(net.minecraft.server.network.Filterable.passThrough(page));
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new net.minecraft.world.item.component.WrittenBookContent(
                net.minecraft.server.network.Filterable.passThrough("Journal"),
                by.getGameProfile().getName(), 0, pages, true));
        book.set(DataComponents.CUSTOM_NAME,
                Component.translatable("book.sydaza.outposts.title")
                        .withStyle(style -> style.withItalic(false)));
        return book;
    }

    /** Breaks every standard of one faction around the tower top, by its lower half. */
    private static void dropStandards(ServerLevel level, Outpost outpost, Faction people) {
        // The box spans one block below to two above the top and TOP_REACH each way. Only the
        // lower half matches, so each two-tall standard is broken once, and destroyBlock is called
        // with drops off.
        for (BlockPos pos : BlockPos.betweenClosed(outpost.top.offset(-TOP_REACH, -1, -TOP_REACH),
                outpost.top.offset(TOP_REACH, 2, TOP_REACH))) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof StandardBlock standard
                    && standard.faction() == people
                    && state.getValue(TwoTallBlock.HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER) {
                // betweenClosed reuses one mutable position, so it is copied before being passed
                // on.
                level.destroyBlock(pos.immutable(), false);
            }
        }
    }

    /** Places the faction's standard, facing south, next to the tower top if both blocks are free. */
    private static void raiseStandard(ServerLevel level, Outpost outpost, Faction people) {
        BlockPos base = outpost.top.offset(0, 0, 1);
        // Both halves must be air, or no standard is placed.
        if (!level.getBlockState(base).isAir() || !level.getBlockState(base.above()).isAir()) return;
        BlockState state = PeopleStyle.of(people).standard().defaultBlockState()
                .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, Direction.SOUTH);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(base, state.setValue(TwoTallBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER), 3);
        level.setBlock(base.above(), state.setValue(TwoTallBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER), 3);
    }

    /** Whether a position is on this outpost's roof. */
    static boolean onTop(Outpost outpost, BlockPos pos) {
        // The roof is an inclusive box of 7x7 columns and three layers, from one below to one
        // above the top. It is one layer lower than the box dropStandards clears.
        return Math.abs(pos.getX() - outpost.top.getX()) <= TOP_REACH
                && Math.abs(pos.getZ() - outpost.top.getZ()) <= TOP_REACH
                && pos.getY() >= outpost.top.getY() - 1 && pos.getY() <= outpost.top.getY() + 1;
    }

    /** Whether outposts can be captured and reinforced in this level: not on Peaceful. */
    static boolean capturable(ServerLevel level) {
        return level.getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL;
    }

    /** The people a player has sided with, if they have chosen one. */
    @Nullable
    static Faction allegiance(ServerPlayer player) {
        return FactionData.allegiance(player);
    }

    // --- persistence -------------------------------------------------------------------------

    private static Outposts load(CompoundTag root, HolderLookup.Provider lookup) {
        Outposts data = new Outposts();
        // 10 is the NBT compound type; 11 below is the int array type UUIDs are stored as.
        ListTag list = root.getList("outposts", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            BlockPos pos = NbtUtils.readBlockPos(tag, "pos").orElse(null);
            BlockPos top = NbtUtils.readBlockPos(tag, "top").orElse(null);
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("dimension"));
            // Factions are stored by ordinal, so reordering the Faction constants changes what
            // saved outposts load as.
            Faction founder = Faction.byOrdinal(tag.getInt("founder"));
            Faction owner = Faction.byOrdinal(tag.getInt("owner"));
            // An entry missing its position, top, dimension or founder is skipped. An unreadable
            // owner falls back to the founder. A missing fallen_at reads as 0, meaning standing.
            if (pos == null || top == null || dim == null || founder == null) continue;
            Outpost outpost = new Outpost(pos, top, ResourceKey.create(Registries.DIMENSION, dim), founder);
            outpost.owner = owner == null ? founder : owner;
            outpost.fallenAt = tag.getLong("fallen_at");
            outpost.capturedAt = tag.getLong("captured_at");
            if (tag.hasUUID("captured_by")) outpost.capturedBy = tag.getUUID("captured_by");
            for (Tag uuid : tag.getList("garrison", 11)) {
                outpost.garrison.add(NbtUtils.loadUUID(uuid));
            }
            data.outposts.add(outpost);
        }
        return data;
    }

    @Override
    public synchronized CompoundTag save(CompoundTag root, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Outpost outpost : outposts) {
            CompoundTag tag = new CompoundTag();
            tag.put("pos", NbtUtils.writeBlockPos(outpost.pos));
            tag.put("top", NbtUtils.writeBlockPos(outpost.top));
            tag.putString("dimension", outpost.dimension.location().toString());
            tag.putInt("founder", outpost.founder.ordinal());
            tag.putInt("owner", outpost.owner.ordinal());
            // A fallenAt of 0 is saved as is and loads back as standing.
            tag.putLong("fallen_at", outpost.fallenAt);
            tag.putLong("captured_at", outpost.capturedAt);
            if (outpost.capturedBy != null) tag.putUUID("captured_by", outpost.capturedBy);
            ListTag garrison = new ListTag();
            for (UUID uuid : outpost.garrison) garrison.add(NbtUtils.createUUID(uuid));
            tag.put("garrison", garrison);
            list.add(tag);
        }
        root.put("outposts", list);
        return root;
    }
}

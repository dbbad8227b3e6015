package com.sydaza.sydaza.skills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Per player: each category's level and banked XP, prestige stars, the ultimate
 * cooldown, plus the unlocked node set. The skill tree works on points — a node
 * costs points in its category, you earn one point per level, and each prestige
 * star grants bonus points in its category.
 *
 * <p>Stored in the overworld's data storage.
 */
public class SkillData extends SavedData {

    /**
     * Key in the overworld data storage. Renaming it orphans existing saved progress.
     */
    private static final String DATA_ID = "sydaza_skills";

    /** Highest prestige tier a category can reach. */
    public static final int MAX_STARS = 5;
    /** Skill points granted per prestige star. */
    public static final int POINTS_PER_STAR = 2;

    /**
     * The arrays are indexed by SkillCategory ordinal. Saves key each value by the category's
     * id(), so reordering the enum keeps the data intact.
     */
    private static final class Progress {
        final int[] level = new int[SkillCategory.values().length];
        final int[] xp = new int[SkillCategory.values().length];
        final Set<String> unlocked = new HashSet<>();
        final int[] stars = new int[SkillCategory.values().length];
        long ultimateReadyAt;
    }

    private final Map<UUID, Progress> players = new HashMap<>();

    /**
     * Locking the storage means concurrent callers get a single shared instance instead of each
     * creating one.
     */
    public static SkillData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        synchronized (storage) {
            return storage.computeIfAbsent(new SavedData.Factory<>(SkillData::new, SkillData::load), DATA_ID);
        }
    }

    /**
     * Missing keys read as 0, so a category or field absent from the save starts at zero and the
     * ultimate reads as ready.
     */
    private static SkillData load(CompoundTag tag, HolderLookup.Provider registries) {
        SkillData data = new SkillData();
        ListTag list = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Progress progress = new Progress();
            for (SkillCategory category : SkillCategory.values()) {
                progress.level[category.ordinal()] = entry.getInt("level_" + category.id());
                progress.xp[category.ordinal()] = entry.getInt("xp_" + category.id());
                // Stars are clamped into range, for example 9 becomes 5 and -1 becomes 0. Levels
                // and XP are taken as stored.
                progress.stars[category.ordinal()] = Math.max(0, Math.min(MAX_STARS, entry.getInt("stars_" + category.id())));
            }
            progress.ultimateReadyAt = entry.getLong("ultimate_ready");
            ListTag unlocked = entry.getList("unlocked", Tag.TAG_STRING);
            for (int u = 0; u < unlocked.size(); u++) {
                // Ids that are no longer in SkillTree are dropped, so removed nodes vanish from
                // the save on the next write.
                if (SkillTree.get(unlocked.getString(u)) != null) {
                    progress.unlocked.add(unlocked.getString(u));
                }
            }
            // If a UUID appears twice, the later entry wins.
            data.players.put(entry.getUUID("uuid"), progress);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Snapshot under the instance lock; the mutators hold the same lock.
        synchronized (this) {
            for (Map.Entry<UUID, Progress> entry : players.entrySet()) {
                CompoundTag c = new CompoundTag();
                c.putUUID("uuid", entry.getKey());
                for (SkillCategory category : SkillCategory.values()) {
                    c.putInt("level_" + category.id(), entry.getValue().level[category.ordinal()]);
                    c.putInt("xp_" + category.id(), entry.getValue().xp[category.ordinal()]);
                    // Stars and the ultimate time are written only when non-zero. The zero default
                    // on load restores the others.
                    if (entry.getValue().stars[category.ordinal()] > 0) {
                        c.putInt("stars_" + category.id(), entry.getValue().stars[category.ordinal()]);
                    }
                }
                if (entry.getValue().ultimateReadyAt > 0L) {
                    c.putLong("ultimate_ready", entry.getValue().ultimateReadyAt);
                }
                ListTag unlocked = new ListTag();
                for (String id : entry.getValue().unlocked) {
                    unlocked.add(StringTag.valueOf(id));
                }
                c.put("unlocked", unlocked);
                list.add(c);
            }
        }
        tag.put("players", list);
        return tag;
    }

    /**
     * of() creates an entry and is for writes only. peek() hands back the shared EMPTY for unknown
     * players so reads never add entries, which means EMPTY must never be modified.
     */
    private Progress of(UUID id) {
        return players.computeIfAbsent(id, k -> new Progress());
    }

    private Progress peek(UUID id) {
        Progress p = players.get(id);
        return p == null ? EMPTY : p;
    }

    private static final Progress EMPTY = new Progress();

    public synchronized int level(UUID id, SkillCategory category) {
        return peek(id).level[category.ordinal()];
    }

    public synchronized int xp(UUID id, SkillCategory category) {
        return peek(id).xp[category.ordinal()];
    }

    /**
     * An id missing from SkillTree counts as not held, even if it is in the set.
     */
    public synchronized boolean has(UUID id, String nodeId) {
        // Zero-cost nodes count as always held.
        SkillTree.Node node = SkillTree.get(nodeId);
        return node != null && (node.cost() == 0 || peek(id).unlocked.contains(nodeId));
    }

    public synchronized List<String> unlocked(UUID id) {
        return new ArrayList<>(peek(id).unlocked);
    }

    /** Points spent on the category's unlocked nodes. */
    public synchronized int spent(UUID id, SkillCategory category) {
        int total = 0;
        for (String nodeId : peek(id).unlocked) {
            SkillTree.Node node = SkillTree.get(nodeId);
            if (node != null && node.category() == category) total += node.cost();
        }
        return total;
    }

    /** Skill points available in a category: level, plus the star bonus, minus spent. */
    public synchronized int points(UUID id, SkillCategory category) {
        // Example: level 10 with 2 stars gives a budget of 10 + 4 = 14, and with 12 spent this
        // returns 2. The result can be negative after forceUnlock.
        return level(id, category) + bonusPoints(id, category) - spent(id, category);
    }

    /** Prestige stars in a category, 0..{@link #MAX_STARS}. */
    public synchronized int stars(UUID id, SkillCategory category) {
        return peek(id).stars[category.ordinal()];
    }

    /** Bonus skill points granted by the category's stars. */
    public synchronized int bonusPoints(UUID id, SkillCategory category) {
        return stars(id, category) * POINTS_PER_STAR;
    }

    /** Total stars across every category. */
    public synchronized int totalStars(UUID id) {
        int total = 0;
        for (int s : peek(id).stars) total += s;
        return total;
    }

    /** True once any category is maxed out or already carries a prestige star. */
    public synchronized boolean hasMastery(UUID id) {
        Progress p = peek(id);
        for (SkillCategory category : SkillCategory.values()) {
            if (p.level[category.ordinal()] >= 50 || p.stars[category.ordinal()] > 0) return true;
        }
        return false;
    }

    /** Game time (ticks) at which the power ultimate is next available; 0 = ready. */
    public synchronized long ultimateReadyAt(UUID id) {
        return peek(id).ultimateReadyAt;
    }

    public synchronized void setUltimateReadyAt(UUID id, long gameTime) {
        of(id).ultimateReadyAt = gameTime;
        setDirty();
    }

    /**
     * Burns a maxed category to earn a star: level and XP back to zero, the
     * category's unlocked nodes removed, and one more star. Returns false if the
     * category wasn't at the cap or already at {@link #MAX_STARS}.
     */
    public synchronized boolean prestige(UUID id, SkillCategory category) {
        // Uses players.get so that a player with no record gets no entry. Removing the category's
        // nodes brings its spent back to 0 before the star is added.
        Progress p = players.get(id);
        int i = category.ordinal();
        if (p == null || p.level[i] < 50 || p.stars[i] >= MAX_STARS) return false;
        p.level[i] = 0;
        p.xp[i] = 0;
        p.unlocked.removeIf(nodeId -> {
            SkillTree.Node n = SkillTree.get(nodeId);
            return n != null && n.category() == category;
        });
        p.stars[i]++;
        setDirty();
        return true;
    }

    /** Sets the star count directly — an admin counterpart of {@link #setLevel}. */
    public synchronized void setStars(UUID id, SkillCategory category, int stars) {
        // Clamped, so 7 becomes 5. This does not revoke nodes, so callers follow it with
        // revokeOverspent.
        of(id).stars[category.ordinal()] = Math.max(0, Math.min(MAX_STARS, stars));
        setDirty();
    }

    /**
     * Banks XP into a category's curve.
     * @return the level-ups crossed, in order.
     */
    public synchronized List<Integer> addXp(UUID id, SkillCategory category, int amount) {
        // A single call can cross several levels, and the leftover XP carries over. Example: level
        // 3 holding 40 XP gains 100; if 120 is needed for level 4, the result is level 4 with 20
        // XP and returns [4].
        Progress p = of(id);
        int i = category.ordinal();
        List<Integer> gained = new ArrayList<>();
        int level = p.level[i];
        int xp = p.xp[i] + amount;
        while (level < 50) {
            int needed = SkillManager.xpToReach(category, level + 1);
            if (xp < needed) {
                break;
            }
            xp -= needed;
            gained.add(++level);
        }
        // At the cap, extra XP is discarded instead of banked.
        if (level >= 50) {
            xp = 0;
        }
        p.level[i] = level;
        p.xp[i] = xp;
        setDirty();
        return gained;
    }

    /** Sets a category's level directly; banked XP is cleared. */
    public synchronized void setLevel(UUID id, SkillCategory category, int level) {
        Progress p = of(id);
        // Clamped, so -3 becomes 0 and 60 becomes 50. Nodes are not revoked here.
        p.level[category.ordinal()] = Math.max(0, Math.min(level, 50));
        p.xp[category.ordinal()] = 0;
        setDirty();
    }

    /** No requirement checks — used by '/skill unlockall'. */
    public synchronized void forceUnlock(UUID id, String nodeId) {
        // Unknown ids are ignored. There are no parent or point checks, so spent may exceed the
        // budget.
        if (SkillTree.get(nodeId) != null) {
            of(id).unlocked.add(nodeId);
            setDirty();
        }
    }

    /**
     * Drops unlocked nodes, from the end of the category's node list backwards,
     * until the category's allocation fits the points its level + stars grant.
     * Returns how many nodes were removed.
     */
    public synchronized int revokeOverspent(UUID id, SkillCategory category) {
        // Returns 0 without creating an entry for an unknown player.
        Progress p = players.get(id);
        if (p == null) {
            return 0;
        }
        List<SkillTree.Node> nodes = SkillTree.nodes(category);
        int removed = 0;
        int budget = p.level[category.ordinal()] + bonusPoints(id, category);
        // Spent is recomputed after each removal and the loop stops once it fits. Example: budget
        // 5, spent 8, and the last two nodes held cost 2 and 3. Removing the 2 leaves 6, still
        // over, and removing the 3 leaves 3, so 2 is returned.
        for (int i = nodes.size() - 1; i >= 0 && spent(id, category) > budget; i--) {
            if (p.unlocked.remove(nodes.get(i).id())) removed++;
        }
        if (removed > 0) setDirty();
        return removed;
    }

    /** Wipes one player's progress entirely. */
    public synchronized void reset(UUID id) {
        players.remove(id);
        setDirty();
    }

    /** Unlocks a node if allowed: prerequisite held, enough points. */
    public synchronized boolean unlock(UUID id, String nodeId) {
        SkillTree.Node node = SkillTree.get(nodeId);
        // Free nodes are always held and are never unlocked manually.
        if (node == null || node.cost() == 0 || peek(id).unlocked.contains(nodeId)) return false;
        // The parent is checked with has(), so a zero-cost parent counts as held.
        if (node.parent() != null && !has(id, node.parent())) return false;
        if (points(id, node.category()) < node.cost()) return false;
        of(id).unlocked.add(nodeId);
        setDirty();
        return true;
    }
}

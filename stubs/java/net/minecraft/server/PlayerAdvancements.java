// Stand-in for Minecraft 1.21.1's PlayerAdvancements: one player's progress; awarding a criterion records it and
// notes the advancements completed.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks one player's progress per advancement and records completions, with no rewards, messages
 * or packets as in the game.
 */
public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final Set<AdvancementHolder> completed = new LinkedHashSet<>();

    public PlayerAdvancements(ServerAdvancementManager manager, ServerPlayer player) {
        this.manager = manager;
        this.player = player;
    }

    public void setPlayer(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(a.value().requirements());
            return p;
        });
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        if (!wasDone && p.isDone()) completed.add(advancement);
        return true;
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.revokeProgress(criterion)) return false;
        if (wasDone && !p.isDone()) completed.remove(advancement);
        return true;
    }

    // Stand-in: the advancements this player has completed, in order.
    public Set<AdvancementHolder> getCompleted() { return java.util.Collections.unmodifiableSet(new LinkedHashSet<>(completed)); }

    public void stopListening() {}
}

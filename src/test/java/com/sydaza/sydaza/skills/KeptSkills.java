package com.sydaza.sydaza.skills;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** A test's change to a player's skills: on close his progress is put back as it was. */
public final class KeptSkills implements AutoCloseable {
    private final ServerPlayer player;
    private final SkillData data;
    private final int[] level = new int[SkillCategory.values().length];
    private final int[] xp = new int[SkillCategory.values().length];
    private final int[] stars = new int[SkillCategory.values().length];
    private final List<String> unlocked;
    private final long ultimateReadyAt;

    /** Keeps the player's progress, then clears it so the test starts from nothing. */
    public KeptSkills(ServerPlayer player) {
        this.player = player;
        this.data = SkillData.get(player.server);
        UUID id = player.getUUID();
        for (SkillCategory c : SkillCategory.values()) {
            level[c.ordinal()] = data.level(id, c);
            xp[c.ordinal()] = data.xp(id, c);
            stars[c.ordinal()] = data.stars(id, c);
        }
        unlocked = List.copyOf(data.unlocked(id));
        ultimateReadyAt = data.ultimateReadyAt(id);
        data.reset(id);
    }

    @Override
    public void close() {
        UUID id = player.getUUID();
        data.reset(id);
        for (SkillCategory c : SkillCategory.values()) {
            data.setLevel(id, c, level[c.ordinal()]);
            data.addXp(id, c, xp[c.ordinal()]);
            data.setStars(id, c, stars[c.ordinal()]);
        }
        unlocked.forEach(node -> data.forceUnlock(id, node));
        data.setUltimateReadyAt(id, ultimateReadyAt);
        SkillManager.applyPerks(player);
    }
}

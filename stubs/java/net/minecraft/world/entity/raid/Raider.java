// Stand-in for Minecraft 1.21.1's Raider: plain, only what Sydaza calls.
package net.minecraft.world.entity.raid;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.Level;

public abstract class Raider extends PatrollingMonster {
    @Nullable
    protected Raid raid;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    // The stand-in runs no raids of its own, so a raider only has a raid if one was set.
    @Nullable
    public Raid getCurrentRaid() {
        return raid;
    }

    public void setCurrentRaid(@Nullable Raid raid) {
        this.raid = raid;
    }
}

// Stand-in for Minecraft 1.21.1's LightningBolt: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

// Plain: strikes the entities around it once (thunderHit), lights no fires.
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private float damage = 5.0F;
    @Nullable
    private ServerPlayer cause;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noCulling = true;
    }

    public boolean noCulling;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public void setCause(@Nullable ServerPlayer cause) {
        this.cause = cause;
    }

    @Nullable
    public ServerPlayer getCause() {
        return cause;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }

    @Override
    public void tick() {
        super.tick();
        if (!visualOnly && level() instanceof ServerLevel server) {
            for (Entity e : server.getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) {
                if (hitEntities.add(e)) e.thunderHit(server, this);
            }
        }
        // The bolt is gone after its third tick; the game may instead reset its life for a random
        // number of extra flashes.
        if (--life < 0) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}

// Stand-in for Minecraft 1.21.1's AreaEffectCloud: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

// Every 5 ticks the cloud applies its effects to the living entities within its radius (each at most once per 20 ticks).
public class AreaEffectCloud extends Entity implements TraceableEntity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private PotionContents potionContents = PotionContents.EMPTY;
    private final Map<Entity, Integer> victims = new HashMap<>();
    private ParticleOptions particle = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, -1);
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private int durationOnUse;
    private float radiusOnUse;
    private float radiusPerTick;
    @Nullable
    private LivingEntity owner;
    @Nullable
    private UUID ownerUUID;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setRadius(float radius) {
        // The game clamps the radius to 0..32; this stub keeps any value.
        this.radius = radius;
        setBoundingBox(getType().getDimensions().scale(radius * 2.0F / getType().getWidth(), 1.0F).makeBoundingBox(position()));
    }

    public float getRadius() {
        return radius;
    }

    public void setPotionContents(PotionContents contents) {
        this.potionContents = contents;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    public ParticleOptions getParticle() {
        return particle;
    }

    public void setParticle(ParticleOptions particle) {
        this.particle = particle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setRadiusOnUse(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void setDurationOnUse(int durationOnUse) {
        this.durationOnUse = durationOnUse;
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        // The game looks the owner up by ownerUUID when this field is empty, so there an owner
        // comes back after loading, unlike here.
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        // The game spawns the cloud's particles on the client; here the client side does nothing.
        if (level().isClientSide()) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        if (radiusPerTick != 0.0F) {
            setRadius(radius + radiusPerTick);
            if (radius < 0.5F) {
                discard();
                return;
            }
        }
        if (tickCount % 5 != 0) return;
        victims.entrySet().removeIf(e -> tickCount >= e.getValue());
        List<MobEffectInstance> all = new ArrayList<>(effects);
        // The game adds the potion's effects at a quarter of their duration; here they keep their
        // full duration.
        potionContents.forEachEffect(all::add);
        if (all.isEmpty()) {
            victims.clear();
            return;
        }
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0, 1, 0))) {
            if (victims.containsKey(living) || !living.isAffectedByPotions()) continue;
            double dx = living.getX() - getX();
            double dz = living.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            victims.put(living, tickCount + reapplicationDelay);
            for (MobEffectInstance effect : all) {
                MobEffect e = effect.getEffect().value();
                if (e.isInstantenous()) e.applyInstantenousEffect(this, getOwner(), living, effect.getAmplifier(), 0.5);
                else living.addEffect(new MobEffectInstance(effect), this);
            }
            if (radiusOnUse != 0.0F) {
                setRadius(radius + radiusOnUse);
                if (radius < 0.5F) {
                    discard();
                    return;
                }
            }
            if (durationOnUse != 0) {
                duration += durationOnUse;
                if (duration <= 0) {
                    discard();
                    return;
                }
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Unlike the game, ReapplicationDelay, DurationOnUse, RadiusOnUse, the particle and the
        // effects are not saved, so they fall back to their defaults on load.
        tag.putInt("Age", tickCount);
        tag.putInt("Duration", duration);
        tag.putInt("WaitTime", waitTime);
        tag.putFloat("Radius", radius);
        tag.putFloat("RadiusPerTick", radiusPerTick);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        tickCount = tag.getInt("Age");
        duration = tag.getInt("Duration");
        waitTime = tag.getInt("WaitTime");
        setRadius(tag.getFloat("Radius"));
        radiusPerTick = tag.getFloat("RadiusPerTick");
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}

/*
 * Status-effect rules attached to NeoForge events through static handlers. Applying an effect is
 * blocked when a matching ward or protection is present, and adding a cure effect removes the
 * maladies it answers. The damage handlers let Inner Burn cancel freezing damage, raise the damage
 * from attackers who carry Inner Burn or Spores, and spread fire or Fungal Fatigue on direct hits.
 * A per-entity tick handler runs Inner Burn melting, Bewilderment wandering and biome breathing,
 * and the break-speed handler offsets mining slowdowns for players who have Miner's Drunkenness.
 */
package com.sydaza.sydaza.food;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Fungal / heat status rules handled in code: effect immunities, wards that
 * clear the maladies they answer, context-dependent damage amps, upkeep ticks
 * (melt, stagger, biome air), and the Miner's Drunkenness break-speed warp.
 */
@EventBusSubscriber(modid = "sydaza")
public final class EffectEvents {

    /** Inner Burn melts powder snow one block around the victim. */
    private static final int INNERBURN_MELT_RADIUS = 1;
    /**
     * Extra damage fraction per amp level: level 1 multiplies damage by 1.25, level 3 by 1.75.
     */
    private static final float SEARING_DAMAGE_BONUS = 0.25f;

    private EffectEvents() {}

    /** Protected entities don't get the effect; everything else takes hold. */
    @SubscribeEvent
    public static void onApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        boolean warded = false;
        if (effect.is(ModEffects.FUNGAL_FATIGUE.getKey())) {
            // Each malady has its own test: Fungal Fatigue uses SporeFog, Searing Suffocation uses
            // HeatHaze, Bewilderment uses Spore Ward, and Mining Fatigue uses Miner's Drunkenness.
            warded = SporeFog.isProtected(entity);
        } else if (effect.is(ModEffects.SEARING_SUFFOCATION.getKey())) {
            warded = HeatHaze.isProtected(entity);
        } else if (effect.is(ModEffects.BEWILDERMENT.getKey())) {
            warded = entity.hasEffect(ModEffects.SPORE_WARD);
        } else if (effect.is(MobEffects.DIG_SLOWDOWN)) {
            warded = entity.hasEffect(ModEffects.MINER_DRUNK);
        }
        if (warded) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** A newly added effect removes the maladies it answers. */
    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        if (effect.is(ModEffects.SPORES.getKey())) {
            entity.removeEffect(ModEffects.FUNGAL_FATIGUE);
        } else if (effect.is(ModEffects.INNER_BURN.getKey())) {
            entity.removeEffect(ModEffects.SEARING_SUFFOCATION);
        } else if (effect.is(ModEffects.SPORE_WARD.getKey())) {
            entity.removeEffect(ModEffects.FUNGAL_FATIGUE);
            entity.removeEffect(ModEffects.BEWILDERMENT);
        } else if (effect.is(ModEffects.HEAT_WARD.getKey())) {
            entity.removeEffect(ModEffects.SEARING_SUFFOCATION);
            entity.clearFire();
        } else if (effect.is(ModEffects.MINER_DRUNK.getKey())) {
            // Together with the block in onApplicable, Miner's Drunkenness removes any Mining
            // Fatigue already present and keeps new Mining Fatigue out while it lasts.
            entity.removeEffect(MobEffects.DIG_SLOWDOWN);
        }
    }

    /** Inner Burn cancels freezing damage; the attacker's Inner Burn or Spores
     *  amplify damage against burning or fatigued targets. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();

        if (source.is(DamageTypeTags.IS_FREEZING) && target.hasEffect(ModEffects.INNER_BURN)) {
            // A cancelled freezing hit skips the amp logic below.
            event.setCanceled(true);
            return;
        }
        // getEntity gives the responsible entity, so the living shooter of a projectile also
        // counts as the attacker.
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;

        // The stronger of the two amps applies.
        int firebornLevel = 0;
        MobEffectInstance burn = attacker.getEffect(ModEffects.INNER_BURN);
        if (burn != null && (source.is(DamageTypeTags.IS_FIRE) || target.isOnFire())) {
            firebornLevel = burn.getAmplifier() + 1;
        }
        MobEffectInstance spores = attacker.getEffect(ModEffects.SPORES);
        if (spores != null && target.hasEffect(ModEffects.FUNGAL_FATIGUE)) {
            // The amps are not added together: with Inner Burn at amplifier 0 (level 1) and Spores
            // at amplifier 2 (level 3) against a fatigued, burning target, level 3 wins and 8
            // damage becomes 8 * 1.75 = 14.
            firebornLevel = Math.max(firebornLevel, spores.getAmplifier() + 1);
        }
        if (firebornLevel > 0) {
            event.setAmount(event.getAmount() * (1f + SEARING_DAMAGE_BONUS * firebornLevel));
        }
    }

    /** Direct hits ignite the victim (fire is set, never shortened) and spread
     *  Fungal Fatigue from a spore-carrying attacker. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        LivingEntity target = event.getEntity();
        if (event.getNewDamage() <= 0 || !target.isAlive()) return;
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || source.getDirectEntity() != attacker) return;

        MobEffectInstance burn = attacker.getEffect(ModEffects.INNER_BURN);
        if (burn != null && !target.fireImmune()) {
            // Amplifier 0 gives 60 ticks and amplifier 1 gives 100; a fire that is already burning
            // longer is left as it is.
            int ticks = 60 + 40 * burn.getAmplifier();
            if (target.getRemainingFireTicks() < ticks) {
                target.setRemainingFireTicks(ticks);
            }
        }
        MobEffectInstance spores = attacker.getEffect(ModEffects.SPORES);
        if (spores != null) {
            // Fatigue is always at amplifier 0 and lasts as long as the fire formula gives, with
            // the attacker as its source.
            target.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE,
                    60 + 40 * spores.getAmplifier(), 0), attacker);
        }
    }

    /** Per-tick upkeep: Inner Burn, bewilderment stagger, biome air effects. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living) || living.level().isClientSide) return;

        if (living.hasEffect(ModEffects.INNER_BURN)) {
            innerBurn(living);
        }
        // Players are never staggered; mobs are checked once every 20 ticks.
        if (!(living instanceof Player) && living.hasEffect(ModEffects.BEWILDERMENT)
                && living.tickCount % 20 == 0) {
            stagger(living);
        }
        // Players breathe the biome air every 10 ticks, other entities every 40.
        int terrainPeriod = living instanceof Player ? 10 : 40;
        if (living.tickCount % terrainPeriod == 0) {
            Holder<Biome> biome = living.level().getBiome(living.blockPosition());
            if (biome.is(SporeFog.SPONGY_MARSH)) {
                SporeFog.breathe(living);
            } else if (biome.is(HeatHaze.EMBER_DELTA)) {
                HeatHaze.breathe(living);
            }
        }
    }

    /** Inner Burn: freezing is cleared, and powder snow melts around the
     *  victim while they are in it. */
    private static void innerBurn(LivingEntity living) {
        // Freeze buildup is wiped every tick while Inner Burn lasts, even outside powder snow.
        if (living.getTicksFrozen() > 0) {
            living.setTicksFrozen(0);
        }
        // Melting runs only while the entity is in powder snow or was in it on the previous tick.
        if (!living.isInPowderSnow && !living.wasInPowderSnow) return;
        ServerLevel level = (ServerLevel) living.level();
        boolean melted = false;
        AABB box = living.getBoundingBox();
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        // Players need build rights and other entities need to pass the mob-griefing check;
        // without them nothing melts.
        if (!(living instanceof Player player ? player.mayBuild()
                : EventHooks.canEntityGrief(level, living))) {
            return;
        }
        // The scan covers the bounding box widened by 1 block on x and z but not in height, and
        // each block must also pass mayInteract.
        for (BlockPos pos : BlockPos.betweenClosed(min.offset(-INNERBURN_MELT_RADIUS, 0, -INNERBURN_MELT_RADIUS),
                max.offset(INNERBURN_MELT_RADIUS, 0, INNERBURN_MELT_RADIUS))) {
            if (level.getBlockState(pos).is(Blocks.POWDER_SNOW) && living.mayInteract(level, pos)) {
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        3, 0.3, 0.3, 0.3, 0.01);
                melted = true;
            }
        }
        // One sound plays per tick however many blocks melted; a null player means no one is left
        // out from hearing it.
        if (melted) {
            level.playSound(null, living.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 0.5f, 1.4f);
        }
    }

    private static void stagger(LivingEntity living) {
        // Each call goes ahead only 1 time in 3, so with calls every 20 ticks a bewildered mob
        // wanders about once per 60 ticks on average.
        if (!(living instanceof PathfinderMob mob) || mob.getRandom().nextInt(3) != 0) return;
        // The destination is 4 blocks either way on x and z at the same height; stopping first
        // drops the current path.
        Vec3 drift = mob.position().add(mob.getRandom().nextInt(9) - 4, 0, mob.getRandom().nextInt(9) - 4);
        mob.getNavigation().stop();
        mob.getNavigation().moveTo(drift.x, drift.y, drift.z, 1.0);
    }

    /**
     * Miner's Drunkenness: divides the break speed back up against Fungal
     * Fatigue, Searing Suffocation and vanilla Mining Fatigue.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (!player.hasEffect(ModEffects.MINER_DRUNK)) return;
        float speed = event.getNewSpeed();

        MobEffectInstance fatigue = player.getEffect(ModEffects.FUNGAL_FATIGUE);
        if (fatigue != null) {
            // Dividing by the fatigue factor: amplifier 0 gives 0.8, so speed rises by 1.25 times,
            // and the 0.05 floor limits the boost to 20 times once the amplifier reaches 4.
            speed /= Math.max(0.05f, 1f - 0.2f * (fatigue.getAmplifier() + 1));
        }
        MobEffectInstance heat = player.getEffect(ModEffects.SEARING_SUFFOCATION);
        if (heat != null) {
            // Works the same way at 0.1 per level: amplifier 0 divides by 0.9, and the floor is
            // reached from amplifier 9.
            speed /= Math.max(0.05f, 1f - 0.1f * (heat.getAmplifier() + 1));
        }
        MobEffectInstance dig = player.getEffect(MobEffects.DIG_SLOWDOWN);
        if (dig != null) {
            // Undo vanilla's Mining Fatigue multiplier for the amplifier.
            speed /= switch (dig.getAmplifier()) {
                // Amplifier 1 divides by 0.09, which multiplies speed by about 11.
                case 0 -> 0.3f;
                case 1 -> 0.09f;
                case 2 -> 0.0027f;
                default -> 0.00081f;
            };
        }
        event.setNewSpeed(speed);
    }
}

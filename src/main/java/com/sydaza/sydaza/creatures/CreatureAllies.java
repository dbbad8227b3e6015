package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.RawAnimation;

/** Shared creature rules: who a friendly creature counts as "one of mine". */
public final class CreatureAllies {
    private CreatureAllies() {
    }

    /**
     * Whether the tameable creature should treat {@code entity} as an ally:
     * itself, its owner, other creatures of the same owner, non-spectator
     * players allied with the owner or sharing the owner's faction allegiance,
     * and Mycilians of the given faction. Always false for untamed creatures
     * and dead entities (other than itself).
     */
    public static boolean isAlly(TamableAnimal pet, LivingEntity entity, Faction people) {
        // This is checked before the owner and alive tests, so the pet counts itself even when
        // untamed or dead.
        if (entity == pet) {
            return true;
        }
        LivingEntity owner = pet.getOwner();
        if (owner == null || !entity.isAlive()) {
            return false;
        }
        if (entity == owner) {
            return true;
        }
        // Same-owner pets never skirmish.
        if (entity instanceof OwnableEntity other && owner.getUUID().equals(other.getOwnerUUID())) {
            return true;
        }
        if (entity instanceof Player other) {
            if (other.isSpectator()) {
                return false;
            }
            if (owner.isAlliedTo(other)) {
                return true;
            }
            // Players sharing the owner's faction allegiance count as allies.
            Faction ownerSide = owner instanceof Player ownerPlayer ? FactionData.allegiance(ownerPlayer) : null;
            return ownerSide != null && ownerSide == FactionData.allegiance(other);
        }
        if (entity instanceof MycilianEntity mycilian) {
            // Mycilians are judged by faction alone, whoever the owner is.
            return mycilian.getFaction() == people;
        }
        return false;
    }

    /** Allies within {@code radius} blocks of the creature's bounding box. */
    public static List<LivingEntity> alliesAround(TamableAnimal pet, double radius, Faction people) {
        // The radius is measured from the box edges, and the result includes the pet itself.
        return pet.level().getEntitiesOfClass(LivingEntity.class, pet.getBoundingBox().inflate(radius),
                entity -> isAlly(pet, entity, people));
    }

    /** (Re)applies an effect only when it is missing or about to expire, so repeated calls don't keep resetting it. */
    public static void renew(LivingEntity entity, Holder<MobEffect> effect, int duration) {
        MobEffectInstance current = entity.getEffect(effect);
        // With duration 200, a call re-applies the effect only once fewer than 180 ticks remain,
        // so per-tick calls refresh it about every 20 ticks.
        if (current == null || current.getDuration() < duration - 20) {
            entity.addEffect(new MobEffectInstance(effect, duration, 0, true, false, true));
        }
    }

    /**
     * A companion's answer to the player's hand, or null to leave it to the animal: its treat tames
     * an untamed adult one time in three, and the owner's hand without a treat sits it down or
     * stands it up.
     */
    @Nullable
    public static InteractionResult tameOrSit(TamableAnimal pet, Player player, ItemStack held) {
        if (!pet.isTame() && pet.isFood(held) && !pet.isBaby()) {
            if (pet.level() instanceof ServerLevel level) {
                held.consume(1, player);
                // Une chance sur trois, comme le loup ; sinon un peu de fumée.
                if (pet.getRandom().nextInt(3) == 0) {
                    pet.tame(player);
                    pet.getNavigation().stop();
                    pet.setOrderedToSit(true);
                    level.sendParticles(ParticleTypes.HEART, pet.getX(), pet.getY() + 0.5, pet.getZ(), 5, 0.3, 0.3, 0.3, 0.0);
                } else {
                    level.sendParticles(ParticleTypes.SMOKE, pet.getX(), pet.getY() + 0.5, pet.getZ(), 5, 0.3, 0.3, 0.3, 0.0);
                }
            }
            return InteractionResult.sidedSuccess(pet.level().isClientSide);
        }
        if (pet.isTame() && pet.isOwnedBy(player) && !pet.isFood(held)) {
            if (!pet.level().isClientSide) {
                pet.setOrderedToSit(!pet.isOrderedToSit());
                pet.getNavigation().stop();
            }
            return InteractionResult.sidedSuccess(pet.level().isClientSide);
        }
        return null;
    }

    /** Looping {@code animation.id.name} animation. */
    public static RawAnimation loop(String id, String name) {
        // Keys take the form animation.<id>.<name> and must match the model's animation file.
        return RawAnimation.begin().thenLoop("animation." + id + "." + name);
    }

    /** Play-once {@code animation.id.name} animation. */
    public static RawAnimation once(String id, String name) {
        return RawAnimation.begin().thenPlay("animation." + id + "." + name);
    }
}

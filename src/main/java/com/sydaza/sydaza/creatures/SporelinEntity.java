/*
 * Defines a small tameable GeckoLib animal tied to the MYCILIAN faction. It never attacks: its
 * goals sit, flee, breed, follow and wander, and it has no target goals. Interaction tries
 * CreatureAllies.tameOrSit first and falls back to vanilla when that returns null. Once tamed,
 * aiStep refreshes SPORE_WARD each second on allies of that faction nearby. canBeAffected blocks
 * two fungal effects before vanilla's own rules apply. Breeding passes the owner on to the young.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.food.ModEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Sporelin — petite créature des cavernes lumineuses, alliée des Myciliens. Sa friandise
 * (tag {@code sydaza:sporelin_food}) l'attire, la fait se reproduire et, une fois sur trois,
 * l'apprivoise. Apprivoisé, il suit son maître, s'assoit sur ordre et entretient
 * l'Immunité sporale de ses alliés proches.
 */
public class SporelinEntity extends TamableAnimal implements GeoEntity {

    /**
     * ID is shared by all three loop calls below.
     */
    private static final String ID = "sporelin";
    private static final RawAnimation IDLE = CreatureAllies.loop(ID, "idle");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");
    private static final RawAnimation SIT = CreatureAllies.loop(ID, "sit");
    /** Portée de l'aura, mesurée depuis les bords de sa boîte. */
    private static final double AURA_RADIUS = 6.0D;

    /**
     * One cache per instance, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public SporelinEntity(EntityType<? extends SporelinEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // There is no attack damage or armor: 10 health and speed 0.28 suit a creature that flees
        // and never fights.
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Sitting outranks panic, so a seated sporelin stays put even when hurt.
        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        // Panic takes the slot the salamander gives to melee: when hurt, it flees at 1.4 times its
        // base speed.
        this.goalSelector.addGoal(2, new PanicGoal(this, 1.4D));
        this.goalSelector.addGoal(3, new BreedGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LivestockTemptGoal(this, 1.1D, this::isFood));
        // It follows the owner from beyond 8 blocks until within 3, the same values the salamander
        // uses.
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.1D, 8.0F, 3.0F));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // This predicate is shared by breeding, the tempt goal and tameOrSit's handling of the
        // held stack.
        return stack.is(CreatureTags.SPORELIN_FOOD);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A null result hands the interaction to TamableAnimal, so feeding for breeding still
        // works there.
        InteractionResult result = CreatureAllies.tameOrSit(this, player, player.getItemInHand(hand));
        return result != null ? result : super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Une fois par seconde ; renew ne relance l'effet que s'il va s'éteindre.
        if (isTame() && tickCount % 20 == 0 && level() instanceof ServerLevel) {
            for (LivingEntity ally : CreatureAllies.alliesAround(this, AURA_RADIUS, Faction.MYCILIAN)) {
                // Each pass renews a 200-tick, 10-second effect. Allies stay warded for up to
                // about 10 seconds after leaving the 6-block range.
                CreatureAllies.renew(ally, ModEffects.SPORE_WARD, 200);
            }
        }
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // The null check keeps the owner copy off a child that could not be created.
        SporelinEntity child = CreatureEntities.SPORELIN.get().create(level);
        // Le petit d'un sporelin apprivoisé appartient au même maître.
        if (child != null && getOwnerUUID() != null) {
            // Only this parent's owner is copied; otherParent's owner is never looked at.
            child.setOwnerUUID(getOwnerUUID());
            // The second true runs vanilla's taming side effects on the young, not only the tame
            // flag.
            child.setTame(true, true);
        }
        return child;
    }

    /** Les spores lui sont familières : ni Épuisement fongique ni spores ne le touchent. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Blocked effects are refused before super is asked, so the other effects still follow
        // vanilla's rules. For example, a SPORES instance returns false at once, while a vanilla
        // poison instance falls through to super.canBeAffected.
        return !effect.is(ModEffects.FUNGAL_FATIGUE) && !effect.is(ModEffects.SPORES) && super.canBeAffected(effect);
    }

    @Override
    public float getVoicePitch() {
        // The pitch falls between 1.4 and 1.6, the highest of these creatures.
        return (random.nextFloat() - random.nextFloat()) * 0.1F + 1.5F;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.FROG_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FROG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FROG_DEATH;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The sitting pose wins over movement, so a seated sporelin shows SIT even while being
        // pushed.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> state.setAndContinue(
                isInSittingPose() ? SIT : state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the per-instance cache created when the entity was constructed.
        return geoCache;
    }
}

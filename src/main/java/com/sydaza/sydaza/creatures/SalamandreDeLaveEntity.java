/*
 * Defines a tameable GeckoLib animal tied to the IGNEEN faction. Interaction first goes through
 * CreatureAllies.tameOrSit and falls back to vanilla TamableAnimal handling only when that returns
 * null. Once tamed, aiStep refreshes HEAT_WARD once per second on allies of that faction within
 * AURA_RADIUS. Breeding passes the owner on to the young. Each landed bite triggers the attack
 * animation and sets the target on fire. The sitting flag drives both SitWhenOrderedToGoal and the
 * choice of locomotion animation.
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
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Salamandre de lave — créature des profondeurs brûlantes, alliée des Ignéens. Elle se défend
 * d'une morsure qui enflamme. Sa friandise (tag {@code sydaza:salamandre_food}) l'attire, la
 * fait se reproduire et, une fois sur trois, l'apprivoise. Apprivoisée, elle suit son maître,
 * s'assoit sur ordre, attaque ce qui le frappe et entretient l'Immunité thermique de ses
 * alliés proches. L'eau la blesse.
 */
public class SalamandreDeLaveEntity extends TamableAnimal implements GeoEntity {

    /**
     * ID is shared by all the loop and once calls below.
     */
    private static final String ID = "salamandre_de_lave";
    private static final RawAnimation IDLE = CreatureAllies.loop(ID, "idle");
    private static final RawAnimation WALK = CreatureAllies.loop(ID, "walk");
    private static final RawAnimation SIT = CreatureAllies.loop(ID, "sit");
    /** Portée de l'aura, mesurée depuis les bords de sa boîte. */
    private static final double AURA_RADIUS = 6.0D;

    /**
     * One cache per instance, returned to GeckoLib by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public SalamandreDeLaveEntity(EntityType<? extends SalamandreDeLaveEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attack damage 3 is what MeleeAttackGoal deals through doHurtTarget before the fire is
        // added.
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 16.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.26D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Sitting ranks just below swimming, so an ordered sit takes precedence over attacking,
        // breeding, following and wandering.
        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        // A speed factor of 1.2 makes it close in faster than its 0.8 stroll. The true flag keeps
        // the chase going without sight of the target.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(3, new BreedGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LivestockTemptGoal(this, 1.1D, this::isFood));
        // Following starts when the owner is more than 8 blocks away and stops within 3 blocks, at
        // 1.1 times base speed.
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.1D, 8.0F, 3.0F));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Riposte ; un maître frappé par elle-même n'est jamais visé (canAttack).
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Défend son maître contre ce qui le frappe.
        this.targetSelector.addGoal(2, new OwnerHurtByTargetGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // The same predicate feeds the tempt goal and breeding, and it is passed to tameOrSit
        // through the held stack.
        return stack.is(CreatureTags.SALAMANDRE_FOOD);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A null result means the stack and situation were not handled there. Vanilla interaction,
        // such as feeding for breeding, then gets its turn.
        InteractionResult result = CreatureAllies.tameOrSit(this, player, player.getItemInHand(hand));
        return result != null ? result : super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Une fois par seconde ; renew ne relance l'effet que s'il va s'éteindre.
        if (isTame() && tickCount % 20 == 0 && level() instanceof ServerLevel) {
            for (LivingEntity ally : CreatureAllies.alliesAround(this, AURA_RADIUS, Faction.IGNEEN)) {
                // The 200-tick effect lasts 10 seconds and is refreshed every 20 ticks. An ally
                // keeps the ward until it has been out of range for about 10 seconds.
                CreatureAllies.renew(ally, ModEffects.HEAT_WARD, 200);
            }
        }
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // create may return null, so the owner is only copied onto a child that actually exists.
        SalamandreDeLaveEntity child = CreatureEntities.SALAMANDRE_DE_LAVE.get().create(level);
        // Le petit d'une salamandre apprivoisée appartient au même maître.
        if (child != null && getOwnerUUID() != null) {
            // Only this parent's owner is checked and otherParent is ignored, so the young take
            // the owner of whichever parent this method runs on.
            child.setOwnerUUID(getOwnerUUID());
            // The second true applies vanilla's taming side effects, so the young are set up like
            // any tamed animal and not merely flagged.
            child.setTame(true, true);
        }
        return child;
    }

    /** Sa morsure enflamme la cible. */
    @Override
    public boolean doHurtTarget(Entity target) {
        if (!level().isClientSide) {
            // The animation is triggered before damage is tried, so it plays even when the bite
            // misses.
            triggerAnim("action", "attack");
        }
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            // Fire lasts 3 seconds and is applied only when super.doHurtTarget reports a hit.
            target.igniteForSeconds(3.0F);
        }
        return hit;
    }

    /** L'eau la blesse, comme les Ignéens. */
    @Override
    public boolean isSensitiveToWater() {
        return true;
    }

    @Override
    public float getVoicePitch() {
        // The pitch falls between 1.1 and 1.3, higher than the golem's.
        return (random.nextFloat() - random.nextFloat()) * 0.1F + 1.2F;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.STRIDER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.STRIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.STRIDER_DEATH;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The sitting pose is checked first, so a seated salamander that is being pushed still
        // shows SIT and not WALK.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> state.setAndContinue(
                isInSittingPose() ? SIT : state.isMoving() ? WALK : IDLE)));
        // This controller stays stopped until doHurtTarget triggers "attack" on it.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", CreatureAllies.once(ID, "attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}

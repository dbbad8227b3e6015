/*
 * Hostile fire mob whose behaviour is chosen by the IgneenRole given at construction. The role
 * fixes its attributes, experience reward, attack goal, starting weapon, burn length and which
 * GeckoLib action animation plays. Melee hits and archer fireballs both set the target on fire for
 * burnSeconds, and a Warsmith adds lava particles and knockback. Targeting combines retaliation
 * with players of low Ignéen reputation and MYCILIAN-faction Mycilians. setHome limits movement
 * around a point and is saved and reloaded with the entity, while server-side triggerAnim calls
 * drive the "action" controller registered in registerControllers.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Ignéen hostile, animé par GeckoLib ; ses stats, son arme et ses attaques dépendent de son rôle. */
public class IgneenEntity extends Monster implements GeoEntity, RangedAttackMob {

    /**
     * Looped animations that the locomotion controller picks each frame, depending on whether the
     * entity is moving.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.igneen.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.igneen.walk");

    /**
     * Assigned only after the Monster constructor returns, so it is still null while the parent
     * constructor runs; see the constructor.
     */
    private final IgneenRole role;

    /**
     * Stays null until setHome runs; only a non-null home is written to the save data.
     */
    @Nullable private BlockPos home;

    /**
     * Role-dependent attack goals are added here rather than in registerGoals, because the Mob
     * constructor calls registerGoals before role is assigned. A Warsmith gives 25 experience, and
     * every other role gives 10.
     */
    public IgneenEntity(EntityType<? extends IgneenEntity> type, Level level, IgneenRole role) {
        super(type, level);
        this.role = role;
        this.xpReward = role == IgneenRole.WARSMITH ? 25 : 10;
        switch (role) {
            // An Archer moves at speed 1.0 and fires through performRangedAttack every 40 to 55
            // ticks, at up to 16 blocks.
            case ARCHER -> this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0D, 40, 55, 16.0F));
            case RAIDER -> {
                this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
                // IgneenRaiderGoal sits at priority 3, a lower priority than the melee goal at 2.
                this.goalSelector.addGoal(3, new IgneenRaiderGoal(this));
            }
            // Soldier and Warsmith land here, and so would any new role without its own case.
            default -> this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
        }
    }

    public IgneenRole getRole() { return role; }

    /** Fixe le point d'attache et restreint les déplacements au rayon donné. */
    public void setHome(BlockPos pos, int radius) {
        this.home = pos;
        // MoveTowardsRestrictionGoal at priority 4 uses this restriction to pull the mob back
        // toward the home when it strays outside the radius.
        this.restrictTo(pos, radius);
    }

    // ---- stats par rôle ----

    public static AttributeSupplier.Builder createAttributes(IgneenRole role) {
        // The first four switches have no default, so the compiler requires every role to be
        // covered; a new role fails to compile until each value is added. Example: a Warsmith gets
        // 50 health, 0.22 speed, 2 damage and 6 armor.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, switch (role) {
                    case SOLDIER -> 30.0D;
                    case ARCHER -> 24.0D;
                    case RAIDER -> 26.0D;
                    case WARSMITH -> 50.0D;
                })
                .add(Attributes.MOVEMENT_SPEED, switch (role) {
                    case SOLDIER -> 0.25D;
                    case ARCHER -> 0.27D;
                    case RAIDER -> 0.27D;
                    case WARSMITH -> 0.22D;
                })
                .add(Attributes.ATTACK_DAMAGE, switch (role) {
                    case SOLDIER -> 1.0D;
                    case ARCHER -> 1.0D;
                    case RAIDER -> 2.0D;
                    case WARSMITH -> 2.0D;
                })
                .add(Attributes.ARMOR, switch (role) {
                    case SOLDIER -> 3.0D;
                    case ARCHER -> 1.0D;
                    case RAIDER -> 2.0D;
                    case WARSMITH -> 6.0D;
                })
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, switch (role) {
                    // Only this attribute switch has a default, so Archer, Raider and any new role
                    // get 0.1.
                    case WARSMITH -> 0.7D;
                    case SOLDIER -> 0.3D;
                    default -> 0.1D;
                });
    }

    /**
     * Fire length shared by melee hits in doHurtTarget and the archer fireball: 4 s for a
     * Warsmith, 3 for an Archer and 2 otherwise.
     */
    private float burnSeconds() {
        return switch (role) {
            case WARSMITH -> 4.0F;
            case ARCHER -> 3.0F;
            default -> 2.0F;
        };
    }

    @Override
    protected void registerGoals() {
        // Goals common to every role. The constructor's attack goals at priorities 2 and 3 fit
        // between FloatGoal at 0 and the restriction goal at 4.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.0D));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Passing IgneenEntity.class makes it ignore damage from other Ignéens, and setAlertOthers
        // sends nearby mobs of the same class after the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, IgneenEntity.class).setAlertOthers());
        // Joueurs dont la réputation auprès des Ignéens est inférieure à 20.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (p) -> p instanceof Player pl && MycilianReputation.get(pl, Faction.IGNEEN) < 20));
        // Myciliens de la faction MYCILIAN.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, MycilianEntity.class, 10, true, false,
                (m) -> m instanceof MycilianEntity my && my.getFaction() == Faction.MYCILIAN));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Fire and Warsmith effects apply only when the parent attack landed; a failed hit is
        // returned unchanged.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            target.igniteForSeconds(burnSeconds());
            // Forgeron de guerre : éclats de lave et recul de la cible.
            if (role == IgneenRole.WARSMITH && level() instanceof ServerLevel sl) {
                // Particles go through the server level so clients see them; on a client level
                // this whole block is skipped.
                sl.sendParticles(ParticleTypes.LAVA, target.getX(), target.getY() + 1.0D, target.getZ(),
                        14, 0.5D, 0.4D, 0.5D, 0.1D);
                if (target instanceof LivingEntity living) {
                    // Passing the Ignéen's position minus the target's pushes the target away from
                    // the Ignéen with strength 0.9, reduced by the target's knockback resistance.
                    living.knockback(0.9D, this.getX() - target.getX(), this.getZ() - target.getZ());
                }
            }
        }
        return hit;
    }

    /* L'eau blesse les Ignéens */
    @Override
    public boolean isSensitiveToWater() {
        return true;
    }

    // ---- tir : petite boule de feu qui incendie (archer) ----

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Unit vector from eye to eye. The power argument is not used, so launch speed is always
        // 0.9 along this vector.
        Vec3 dir = new Vec3(target.getX() - this.getX(),
                target.getEyeY() - this.getEyeY(),
                target.getZ() - this.getZ()).normalize();
        // Read into a local so the anonymous fireball below can capture it.
        float burn = burnSeconds();
        SmallFireball fb = new SmallFireball(level(), this, dir.scale(0.9D)) {
            @Override
            protected void onHitEntity(EntityHitResult result) {
                // Inside this anonymous class, level(), damageSources() and this refer to the
                // fireball, and getOwner() is the Ignéen that fired it.
                if (!(level() instanceof ServerLevel sl)) return;
                Entity e = result.getEntity();
                // Enflamme la cible, mais rétablit son feu d'origine si le coup ne la blesse pas.
                int before = e.getRemainingFireTicks();
                e.igniteForSeconds(burn);
                var src = damageSources().fireball(this, this.getOwner());
                // Fixed 4 damage; enchantment post-attack effects run only when the hurt call
                // succeeds.
                if (e.hurt(src, 4.0F)) {
                    EnchantmentHelper.doPostAttackEffects(sl, e, src);
                } else {
                    e.setRemainingFireTicks(before);
                }
            }

            @Override
            protected void onHitBlock(BlockHitResult result) {
                // aucun feu posé sur les blocs
            }
        };
        // Spawned one block out horizontally along the aim and 0.2 below eye level, so it does not
        // start inside the shooter. Example: a target due east gives dir (1,0,0), so the fireball
        // starts at x + 1.
        fb.setPos(this.getX() + dir.x, this.getEyeY() - 0.2D, this.getZ() + dir.z);
        level().addFreshEntity(fb);
        playSound(SoundEvents.BLAZE_SHOOT, 1.0F, 0.8F);
        // Must match the "shoot" name registered on the action controller.
        triggerAnim("action", "shoot");
    }

    /* Équipement de base : une arme selon le rôle, jamais lâchée à la mort */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Exhaustive switch with no default: a new role must add its weapon here.
        ItemStack weapon = switch (role) {
            case SOLDIER -> new ItemStack(Items.IRON_SWORD);
            case ARCHER -> new ItemStack(Items.BOW);
            case RAIDER -> new ItemStack(Items.IRON_PICKAXE);
            case WARSMITH -> new ItemStack(Items.IRON_AXE);
        };
        this.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // Gives the role weapon before the parent spawn logic runs, using the level's random
        // source.
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    // ---- GeckoLib ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 4 ticks between walk and idle, depending on whether the entity moves.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Its predicate always returns STOP, so this controller plays only triggered animations.
        // The names here must match those passed to triggerAnim in swing and performRangedAttack.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.igneen.attack"))
                .triggerableAnim("shoot", RawAnimation.begin().thenPlay("animation.igneen.shoot"))
                .triggerableAnim("slam", RawAnimation.begin().thenPlay("animation.igneen.slam"))
                .triggerableAnim("mine", RawAnimation.begin().thenPlay("animation.igneen.mine")));
    }

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /* Déclenche l'animation d'action du rôle au « swing » */
    @Override
    public void swing(InteractionHand hand, boolean updateSelf) {
        super.swing(hand, updateSelf);
        // Triggered only on the server side, like the shoot trigger. Archers and Soldiers reach
        // the default case and play "attack".
        if (!level().isClientSide) {
            String anim = switch (role) {
                case WARSMITH -> "slam";
                case RAIDER -> "mine";
                default -> "attack";
            };
            triggerAnim("action", anim);
        }
    }

    // ---- persistance ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (home != null) {
            // The radius is stored as an int cast from the current restriction radius.
            tag.put("Home", NbtUtils.writeBlockPos(home));
            tag.putInt("HomeRadius", (int) this.getRestrictRadius());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a Home tag no restriction is set. The radius is raised to at least 8, so a
        // missing HomeRadius (read as 0) or a saved 5 both reload as 8.
        NbtUtils.readBlockPos(tag, "Home")
                .ifPresent(pos -> setHome(pos, Math.max(8, tag.getInt("HomeRadius"))));
    }

    // ---- sons ----

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.IGNEEN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.IGNEEN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.IGNEEN_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Step sound at 0.4 volume and normal pitch.
        playSound(ModSounds.IGNEEN_STEP.get(), 0.4F, 1.0F);
    }
}

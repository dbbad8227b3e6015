/*
 * Runs the server-side fight of a colossus boss that uses timed attacks, all driven from bossTick
 * by countdown fields. Each attack fires when its counter reaches zero and its distance and state
 * checks pass, and then resets the counter; the resets are shorter once the boss is enraged. The
 * slam holds the boss still for a windup, then sends out a ground ring that grows each tick.
 * Crystal spikes are queued with addStrike and are drawn and resolved in the strikeWarning and
 * strikeHit overrides. While the shell is up, hurt changes incoming damage, and a synced flag lets
 * clients draw the shell.
 */
package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.food.ModEffects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * <b>Le Colosse de Sporite</b>:
 * <ul>
 *   <li>la <b>poigne</b> (mêlée lourde) ;</li>
 *   <li>l'<b>onde de choc</b>: après une courte préparation immobile, un anneau
 *       part de ses pieds et s'élargit, à franchir d'un bond ;</li>
 *   <li>les <b>générateurs de cristal</b>: des pics annoncés qui jaillissent sous
 *       la cible et autour d'elle ;</li>
 *   <li>le <b>bouclier de Sporite</b>: une carapace temporaire qui bloque les
 *       projectiles, réduit les autres dégâts et pique l'attaquant ;</li>
 *   <li>le <b>rugissement</b>, sous la moitié des PV: recul, couronne de cristaux,
 *       démarche accélérée et attaques plus fréquentes.</li>
 * </ul>
 */
public class SporiteColossusEntity extends AbstractBossEntity {

    /**
     * Fixed modifier id, so roar can check hasModifier before adding the speed bonus and the bonus
     * never stacks.
     */
    private static final ResourceLocation ENRAGE_ID =
            ResourceLocation.fromNamespaceAndPath("sydaza", "colossus_enrage");

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.colosse_de_sporite.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.colosse_de_sporite.walk");
    private static final DustParticleOptions CYAN =
            new DustParticleOptions(new Vector3f(0.30f, 0.92f, 0.90f), 1.4f);

    /**
     * Strike kind passed to addStrike. strikeHit never reads the kind, so every strike this class
     * queues resolves as a crystal spike.
     */
    private static final int CRYSTAL = 0;

    /**
     * Client-visible copy of the shell state, used only by isCarapaced and aiStep. Server rules in
     * hurt and bossTick read carapaceTicks instead.
     */
    private static final EntityDataAccessor<Boolean> DATA_CARAPACE =
            SynchedEntityData.defineId(SporiteColossusEntity.class, EntityDataSerializers.BOOLEAN);

    // ---- État de combat (serveur) ------------------------------------------
    private int slamCooldown = 100;
    /**
     * Ticks left in the slam windup. While it is non-zero, melee swings (canStartSwing) and
     * crystal casts are held back. The wave launches on the tick it reaches zero.
     */
    private int slamWindup;

    // ---- Onde de choc: un anneau qui s'élargit depuis ses pieds ------------
    @Nullable private Vec3 waveCenter;
    /**
     * Negative means no wave is running. Both tickWave and the slam trigger test for this.
     */
    private double waveRadius = -1;
    /**
     * Foes already struck by the current wave. startWave clears it, so each foe can be hit at most
     * once per wave.
     */
    private final Set<UUID> waveHit = new HashSet<>();

    /**
     * Starts at 140, so the first crystal cast comes at least 140 ticks after a target is found.
     */
    private int crystalCooldown = 140;
    private int reachCooldown;

    /**
     * Shell ticks left. Any value above zero makes hurt block projectiles and quarter other
     * damage.
     */
    private int carapaceTicks;
    /**
     * Counts down only while the shell is down, so the real gap between two shells is the shell
     * length plus this value.
     */
    private int carapaceCooldown = 120;

    // ---- Phase 2 du combat (sous la moitié des PV) -------------------------
    private boolean enraged;

    public SporiteColossusEntity(EntityType<? extends SporiteColossusEntity> type, Level level) {
        // The boss bar is blue with ten notches.
        super(type, level, BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10, 10.0);
        xpReward = 120;
    }

    /**
     * Base speed is 0.24. After the roar's flat +0.05 modifier it becomes 0.29. Knockback
     * resistance 1.0 cancels normal knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ATTACK_DAMAGE, 13.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Melee is handled by SwingMeleeGoal. For targets, retaliating against whoever hurt it
     * (priority 1) comes before the nearest player (priority 2).
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new SwingMeleeGoal(this, 1.0, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * DATA_CARAPACE must be registered here before isCarapaced can read it. It starts false.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CARAPACE, false);
    }

    /**
     * Reads the synced flag, so it gives the right answer on the client as well.
     */
    public boolean isCarapaced() {
        return entityData.get(DATA_CARAPACE);
    }

    // =====================================================================
    // Combat
    // =====================================================================

    @Override
    protected void bossTick(ServerLevel level, @Nullable LivingEntity target) {
        // Carapace: décompte avec un anneau de cristal régulier, puis elle se
        // brise à la fin.
        if (carapaceTicks > 0) {
            // The counter drops before it is checked, so the shell lasts exactly 80 boss ticks. A
            // ring is drawn on every tick where the count is a multiple of 4.
            carapaceTicks--;
            if (carapaceTicks % 4 == 0) {
                // Because the count is a multiple of 4 here, count % 16 is 0, 4, 8 or 12, so the
                // last argument cycles through 0.2, 1.0, 1.8 and 2.6.
                ring(level, CYAN, position(), 1.6, 14, 0.2 + carapaceTicks % 16 * 0.2);
            }
            // The shell ends on the same tick the counter reaches zero. The cooldown only starts
            // falling on the next tick, through the else branch.
            if (carapaceTicks == 0) {
                entityData.set(DATA_CARAPACE, false);
                sound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1.0f, 0.6f);
            }
        } else if (carapaceCooldown > 0) {
            // Paused while the shell is up, because this runs only in the else branch.
            carapaceCooldown--;
        }

        // Préparation de l'onde: il reste immobile, le sol se soulève à ses
        // pieds, puis l'onde part.
        if (slamWindup > 0) {
            slamWindup--;
            // Called on every windup tick, so the boss cannot drift while the ground debris is
            // shown.
            holdStill();
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floorState(level, blockPosition())),
                    getX(), getY() + 0.1, getZ(), 6, 1.2, 0.05, 1.2, 0.05);
            if (slamWindup == 0) {
                // startWave runs just before tickWave on the same tick, so the ring grows straight
                // away to radius 1.95.
                startWave(level);
            }
        }
        // Runs even without a target, so a launched wave keeps spreading after the target is lost.
        tickWave(level);

        if (reachCooldown > 0) reachCooldown--;
        // Without a target, the slam, crystal, shell and roar checks below are skipped and their
        // cooldowns freeze. The wave, windup and shell counters above keep running.
        if (target == null) return;

        // L'onde de choc: lancée au sol quand la cible est à moins de 8 blocs
        // et qu'aucune onde n'est en cours.
        if (slamCooldown > 0) slamCooldown--;
        else if (slamWindup == 0 && !isSwinging() && waveRadius < 0
                && onGround() && distanceTo(target) < 8.0f) {
            // Set after this tick's windup step, so the 16 ticks fall on the next 16 ticks and the
            // wave starts on the 16th. The slam cooldown is counted from this trigger, so it
            // includes the windup and the wave.
            slamWindup = 16;
            slamCooldown = enraged ? 100 : 150;
            playAction("slam");
            sound(SoundEvents.IRON_GOLEM_ATTACK, 1.6f, 0.45f);
        }

        // Générateurs de cristal: quand la cible est à distance moyenne.
        if (crystalCooldown > 0) crystalCooldown--;
        else if (distanceTo(target) < 22.0f && distanceTo(target) > 3.5f
                && slamWindup == 0 && !isSwinging()) {
            // Only fires when the target is between 3.5 and 22 blocks away. This leaves close
            // range to the melee and the slam.
            crystalsAround(level, target, enraged ? 5 : 3);
            crystalCooldown = enraged ? 110 : 170;
        }

        // Bouclier de Sporite: quand il vient d'être blessé sous 85 % des PV.
        if (carapaceTicks == 0 && carapaceCooldown <= 0 && hurtTime > 0
                && getHealth() < getMaxHealth() * 0.85f) {
            // hurtTime > 0 means it was hit recently. With 220 max health the threshold is 187 HP.
            raiseCarapace();
        }

        // Phase 2: sous la moitié des PV, il rugit une seule fois.
        if (!enraged && getHealth() <= getMaxHealth() * 0.5f) {
            // With 220 max health this fires at 110 HP or less. enraged is set inside roar and
            // saved, so the roar happens only once, even after a reload.
            roar(level);
        }
    }

    /** Cible hors d'atteinte: des cristaux jaillissent sous elle, puis, si cela
     *  dure, il fracasse le passage vers elle ou bondit sur elle. */
    @Override
    protected void onUnreachable(ServerLevel level, LivingEntity target, int ticks) {
        // ticks is how long the target has been out of reach. From 50 ticks on, crystals fall
        // every 75 ticks, or every 60 when enraged.
        if (ticks >= 50 && reachCooldown <= 0) {
            crystalsAround(level, target, enraged ? 3 : 2);
            reachCooldown = enraged ? 60 : 75;
        }
        // 140 % 40 is 20, so the first smash or leap comes at 160 ticks, then at 200, 240 and so
        // on. leapAt is used only when smashTowards returns false.
        if (ticks >= 140 && ticks % 40 == 0) {
            playAction("attack");
            if (!smashTowards(target)) {
                leapAt(target);
            }
        }
    }

    /** Bouclier de Sporite: 80 ticks de carapace (projectiles bloqués, autres
     *  dégâts réduits, riposte sur l'attaquant). */
    private void raiseCarapace() {
        // With 80 shell ticks and a 340-tick cooldown that only runs after the shell ends, shells
        // come at least 420 ticks apart, or 340 when enraged.
        carapaceTicks = 80;
        carapaceCooldown = enraged ? 260 : 340;
        entityData.set(DATA_CARAPACE, true);
        playAction("roar");
        sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.6f, 0.5f);
        announce("message.sydaza.colossus_carapace", 12, true);
    }

    /** Pose l'onde à ses pieds. */
    private void startWave(ServerLevel level) {
        // The center is fixed when the wave starts, so the ring does not follow the boss if it
        // moves.
        waveCenter = position();
        waveRadius = 1.4;
        waveHit.clear();
        sound(SoundEvents.GENERIC_EXPLODE.value(), 1.3f, 0.55f);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.3, getZ(),
                3, 1.0, 0.1, 1.0, 0.0);
    }

    /** Élargit l'anneau de l'onde et frappe une fois chaque ennemi au sol sur
     *  son front; l'onde s'éteint au-delà de 9 blocs. */
    private void tickWave(ServerLevel level) {
        // Also stops a second call in the same tick after the wave has ended.
        if (waveCenter == null || waveRadius < 0) return;
        // The radius grows 0.55 per tick from 1.4 and the wave ends once it passes 9.0. That is 14
        // ticks, and the last one, at radius 9.1, can still hit.
        waveRadius += 0.55;
        // About seven points per block of radius keeps the ring evenly dense, since the
        // circumference is about 6.3 times the radius. That gives 13 points at radius 1.95 and 63
        // at 9.1.
        int points = (int) (waveRadius * 7);
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2 * i / points;
            double x = waveCenter.x + Math.cos(angle) * waveRadius;
            double z = waveCenter.z + Math.sin(angle) * waveRadius;
            BlockPos at = BlockPos.containing(x, waveCenter.y, z);
            // Le bourrelet de terre et les éclats de cristal sur le front.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floorState(level, at)),
                    x, waveCenter.y + 0.15, z, 1, 0.05, 0.1, 0.05, 0.1);
            if (i % 3 == 0) {
                level.sendParticles(CYAN, x, waveCenter.y + 0.3, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // Ne touche que le front de l'onde, au sol, au même niveau, une fois.
        Vec3 center = waveCenter;
        double radius = waveRadius;
        // The box is only a coarse first filter. Every foe in it still has to pass the distance,
        // ground and height checks below.
        for (LivingEntity e : foesIn(new net.minecraft.world.phys.AABB(center, center)
                .inflate(radius + 1, 2, radius + 1))) {
            double dx = e.getX() - center.x;
            double dz = e.getZ() - center.z;
            double d = Math.sqrt(dx * dx + dz * dz);
            // The band is 1.4 blocks wide, more than the 0.55 growth per tick, so a foe standing
            // still cannot fall between two steps of the ring.
            if (d < radius - 0.9 || d > radius + 0.5) continue;     // le front seul
            if (!e.onGround()) continue;                    // un saut l'évite
            if (Math.abs(e.getY() - center.y) > 1.6) continue;      // pas à l'autre étage
            // The UUID is recorded before hurt runs, so a foe whose damage is refused is not tried
            // again by this wave.
            if (!waveHit.add(e.getUUID())) continue;        // une seule fois par onde
            // The throw and the 40 ticks of Slowness II only apply when hurt accepts the damage.
            if (e.hurt(damageSources().mobAttack(this), 8f)) {
                fling(e, center, 0.9, 0.65);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            }
        }
        // Clearing both fields lets the slam trigger in bossTick fire again.
        if (waveRadius > 9.0) {
            waveRadius = -1;
            waveCenter = null;
        }
    }

    /** Générateurs de cristal: la cible + autour, pré-avertis. */
    private void crystalsAround(ServerLevel level, LivingEntity target, int count) {
        // The first spike (i = 0) has radius 0 and lands right under the target. The others land
        // 1.8 to 4.0 blocks away at random angles. Their delays are staggered as 24, 27, 30 and so
        // on.
        playAction("slam");
        sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.6f, 0.6f);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double radius = i == 0 ? 0.0 : 1.8 + random.nextDouble() * 2.2;
            Vec3 spot = BossFx.floorBelow(level,
                    new Vec3(target.getX() + Math.cos(angle) * radius, target.getY() + 0.5,
                            target.getZ() + Math.sin(angle) * radius), 4);
            addStrike(spot, CRYSTAL, 24 + i * 3);
        }
    }

    /**
     * Debris and the warning ring appear on every other tick. The chime plays once, on the tick
     * where s.ticks equals 10.
     */
    @Override
    protected void strikeWarning(ServerLevel level, Strike s) {
        if (s.ticks % 2 == 0) {
            ring(level, CYAN, s.pos, 1.0, 8, 0.1);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            floorState(level, BlockPos.containing(s.pos))),
                    s.pos.x, s.pos.y + 0.1, s.pos.z, 3, 0.5, 0.0, 0.5, 0.05);
        }
        if (s.ticks == 10) soundAt(level, s.pos, SoundEvents.AMETHYST_BLOCK_CHIME, 1.4f, 0.6f);
    }

    /**
     * The hit box is 2.6 blocks wide and runs from 0.5 below the spot to 2.8 above it, matching
     * the size of the spike. Foes it damages are thrown and get 60 ticks of Slowness II.
     */
    @Override
    protected void strikeHit(ServerLevel level, Strike s) {
        // Les générateurs: un pic de cristal large et haut qui jaillit du sol.
        Vec3 at = s.pos;
        BossFx.crystal(level, at, 1.3f, 2.6f, 34);
        level.sendParticles(ParticleTypes.GLOW, at.x, at.y + 1.2, at.z, 20, 0.5, 1.0, 0.5, 0.05);
        level.sendParticles(CYAN, at.x, at.y + 1.0, at.z, 16, 0.6, 1.0, 0.6, 0.0);
        soundAt(level, at, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.6f, 0.6f);
        hurtFoes(new net.minecraft.world.phys.AABB(at.x - 1.3, at.y - 0.5, at.z - 1.3,
                        at.x + 1.3, at.y + 2.8, at.z + 1.3), 7.0f, false, e -> {
            fling(e, at, 0.3, 0.8);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        });
    }

    /**
     * enraged is set first, so the check in bossTick cannot call roar again.
     */
    private void roar(ServerLevel level) {
        enraged = true;
        playAction("roar");
        sound(SoundEvents.RAVAGER_ROAR, 2.0f, 0.7f);
        announce("message.sydaza.colossus_roars", 24, true);
        // Pushes back every foe within 5 blocks horizontally and 2 vertically of the boss's box.
        for (LivingEntity e : foesIn(getBoundingBox().inflate(5.0, 2.0, 5.0))) {
            fling(e, position(), 1.4, 0.5);
        }
        // Une couronne de six cristaux autour de lui.
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI * 2 * i / 6.0;
            addStrike(BossFx.floorBelow(level, new Vec3(getX() + Math.cos(angle) * 4.0,
                    getY() + 1.0, getZ() + Math.sin(angle) * 4.0), 4), CRYSTAL, 26);
        }
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && !speed.hasModifier(ENRAGE_ID)) {
            speed.addPermanentModifier(new AttributeModifier(ENRAGE_ID, 0.05, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Le bloc du sol sous la position (repli pierre si c'est de l'air). */
    private static net.minecraft.world.level.block.state.BlockState floorState(ServerLevel level, BlockPos at) {
        // Reads the block under the given position. If it is air, stone is used so the block
        // particles always have a texture.
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(at.below());
        return state.isAir() ? net.minecraft.world.level.block.Blocks.STONE.defaultBlockState() : state;
    }

    // =====================================================================
    // Règles de combat
    // =====================================================================

    /** Carapacé: les projectiles sont bloqués, les autres coups ne font qu'un
     *  quart des dégâts. */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Runs on the server only. Damage that bypasses invulnerability goes straight to
        // super.hurt unchanged.
        if (carapaceTicks > 0 && !isDormant()
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !level().isClientSide) {
            if (source.is(DamageTypeTags.IS_PROJECTILE)) {
                sound(SoundEvents.AMETHYST_BLOCK_HIT, 0.8f, 1.6f);
                // Returning false before super.hurt means a blocked projectile does no damage at
                // all.
                return false;
            }
            // The damage is cut to a quarter, so 20 becomes 5.
            amount *= 0.25f;
            sound(SoundEvents.AMETHYST_BLOCK_HIT, 0.9f, 0.8f);
            // La riposte: un attaquant proche est piqué et empoisonné.
            if (source.getDirectEntity() instanceof LivingEntity attacker
                    && attacker.distanceToSqr(this) < 25 && isFoe(attacker)) {
                attacker.hurt(damageSources().thorns(this), 2.0f);
                attacker.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Only starts a swing through startSwing. It returns false for non-living targets and when
        // no swing can start.
        return target instanceof LivingEntity le && startSwing(le);
    }

    @Override
    protected boolean canStartSwing() {
        // Stops melee swings during the slam windup.
        return super.canStartSwing() && slamWindup == 0;
    }

    @Override
    protected void onSwingHit(LivingEntity target) {
        // Adds a small upward push on top of the swing's own hit.
        target.push(0, 0.25, 0);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Refuses poison, confusion and fungal fatigue before the usual rules are checked.
        if (effect.is(MobEffects.POISON) || effect.is(ModEffects.FUNGAL_FATIGUE)
                || effect.is(MobEffects.CONFUSION)) return false;
        return super.canBeAffected(effect);
    }

    @Override
    protected String victoryAdvancement() {
        // Advancement id passed to the superclass's victory handling.
        return "colosse_terrasse";
    }

    @Override
    protected void onVictory(ServerLevel level, net.minecraft.server.level.ServerPlayer player) {
        // Called with each player to be rewarded, along with the two ids.
        BossAdvancements.award(player, "chasseur_de_titans", "colosse");
    }

    // =====================================================================
    // Particules, sons, animations
    // =====================================================================

    @Override
    public void aiStep() {
        // Only draws effects on the client. A glow particle appears on about one tick in three.
        super.aiStep();
        if (level().isClientSide) {
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.GLOW, getRandomX(0.9),
                        getY() + 1.5 + random.nextDouble() * 1.8, getRandomZ(0.9), 0, 0.02, 0);
            }
            // Shell particles appear on about half of the ticks, on a 1.5-block circle from foot
            // height up to 3.4 blocks.
            if (isCarapaced() && random.nextInt(2) == 0) {
                double angle = random.nextDouble() * Math.PI * 2;
                level().addParticle(CYAN, getX() + Math.cos(angle) * 1.5,
                        getY() + random.nextDouble() * 3.4, getZ() + Math.sin(angle) * 1.5, 0, 0.03, 0);
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The locomotion controller blends between walk and idle over 5 ticks. The action
        // controller returns STOP, so it only plays animations triggered by name, and these names
        // must match the strings passed to playAction.
        controllers.add(new AnimationController<>(this, "locomotion", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.colosse_de_sporite.attack"))
                .triggerableAnim("slam", RawAnimation.begin().thenPlay("animation.colosse_de_sporite.slam"))
                .triggerableAnim("roar", RawAnimation.begin().thenPlay("animation.colosse_de_sporite.roar")));
    }

    // ---- Sons spécifiques ----

    // Voix grave.
    public float getVoicePitch() { return 0.6F; }
    @Override
    protected @Nullable net.minecraft.sounds.SoundEvent getAmbientSound() { return com.sydaza.sydaza.entity.ModSounds.COLOSSUS_AMBIENT.get(); }
    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) { return com.sydaza.sydaza.entity.ModSounds.COLOSSUS_HURT.get(); }
    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() { return com.sydaza.sydaza.entity.ModSounds.COLOSSUS_DEATH.get(); }
    /**
     * Always the same golem step sound, whatever block is underfoot.
     */
    @Override
    protected void playStepSound(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        playSound(net.minecraft.sounds.SoundEvents.IRON_GOLEM_STEP, 1.0f, 0.6f);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // enraged is the only combat state saved here. The timers, the wave and the shell go back
        // to their field defaults on reload, and the synced flag starts false.
        tag.putBoolean("Enraged", enraged);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as false, so older saves load as not enraged.
        enraged = tag.getBoolean("Enraged");
    }
}

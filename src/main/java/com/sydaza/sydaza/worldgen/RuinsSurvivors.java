/*
 * Spawns faction survivors in ruins during world generation, then runs their rescue on the server
 * through two event handlers. spawn tags each survivor and keeps it near its spawn point.
 * onInteract stores the clicking player's UUID under LEADER_KEY in the survivor's persistent data
 * and lifts that restriction. Every INTERVAL ticks, onPlayerTick finds that player's tagged
 * followers within SEARCH blocks, keeps them following, and calls rescued once one stands near a
 * colony of its own faction. The tag and the stored leader UUID are the only state the handlers
 * share, so a survivor must be recruited before the tick handler ever moves it.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.quests.QuestNpcs;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Survivors placed in ruins: farmers, miners or cooks of a faction. A player
 * {@linkplain #isSurvivor recruits one} with a right-click; the survivor then
 * follows that player, and bringing them {@linkplain ColonySavedData.Colony near
 * one of their faction's colonies} grants reputation, the "sauveteur" advancement
 * and a message. Spawned survivors are persistent.
 */
@EventBusSubscriber(modid = "sydaza")
public final class RuinsSurvivors {

    /** Entity tag marking a ruins survivor. */
    public static final String TAG = "sydaza_ruins_survivor";
    /**
     * Persistent-data key holding the UUID of the player a survivor follows; it is written only by
     * onInteract and read by both handlers.
     */
    private static final String LEADER_KEY = "sydaza_survivor_leader";

    /**
     * Reputation the rescuing player gains with the survivor's faction, paid once per rescued
     * survivor.
     */
    public static final int REPUTATION = 10;
    /**
     * The tick handler works only when the player's tickCount is a multiple of this, so a scan
     * runs once every 10 ticks.
     */
    private static final int INTERVAL = 10;
    /**
     * A follower that falls farther behind than this is not passed to QuestNpcs.follow or checked
     * for rescue until the player comes back within range.
     */
    private static final double SEARCH = 40.0;
    /**
     * Distance given to the colony lookup when testing whether a follower has reached a colony of
     * its faction.
     */
    private static final double HOME_REACH = 16.0;

    private RuinsSurvivors() {}

    /** Spawns one survivor of {@code people} at {@code at}, kept close to that spot. */
    public static void spawn(WorldGenLevel level, RandomSource random, BlockPos at, Faction people) {
        // Each role has equal odds: 0 gives a farmer, 1 a miner and 2 a cook.
        ColonistRole role = switch (random.nextInt(3)) {
            case 0 -> ColonistRole.FARMER;
            case 1 -> ColonistRole.MINER;
            default -> ColonistRole.COOK;
        };
        MycilianEntity survivor = ModEntities.colonist(people, role)
                .create(level.getLevel());
        // If create returns null, nothing is spawned and no error is raised.
        if (survivor == null) return;
        // Centres the survivor on the block and gives it a random facing from 0 to 360 degrees.
        survivor.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        survivor.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        // Keeps the survivor within 2 blocks of its spawn point until it is recruited; onInteract
        // clears this restriction.
        survivor.restrictTo(at, 2);
        // isSurvivor checks this tag, so it is how both handlers recognise the entity.
        survivor.addTag(TAG);
        survivor.setCustomName(Component.translatable("entity.sydaza.survivant_" + people.id));
        // Without this the survivor could despawn before any player finds it.
        survivor.setPersistenceRequired();
        level.addFreshEntity(survivor);
    }

    /** True if this colonist is a ruins survivor. */
    public static boolean isSurvivor(MycilianEntity entity) {
        return entity.getTags().contains(TAG);
    }

    /** Recruit a survivor: they follow the player until brought to one of their colonies. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Colonists without the tag fall through to their normal interaction.
        if (!(event.getTarget() instanceof MycilianEntity survivor) || !isSurvivor(survivor)) return;
        // Cancelling on both sides stops the usual colonist interaction; sidedSuccess reports
        // SUCCESS on the client and CONSUME on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        // Only the server records the leader; the client stops here after cancelling.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A survivor that currently has an attack target can't be recruited.
        if (survivor.getTarget() != null) return;
        // If the current leader clicks again, only an action-bar reminder is shown. A click from a
        // different player takes the survivor over, because the key is overwritten below.
        if (survivor.getPersistentData().hasUUID(LEADER_KEY)
                && player.getUUID().equals(survivor.getPersistentData().getUUID(LEADER_KEY))) {
            player.displayClientMessage(Component.translatable("message.sydaza.survivor.following"), true);
            return;
        }
        survivor.getPersistentData().putUUID(LEADER_KEY, player.getUUID());
        survivor.clearRestriction();
        survivor.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 12_000, 0));
        player.sendSystemMessage(Component.translatable("message.sydaza.survivor.found",
                Component.translatable(survivor.getFaction().translationKey())).withStyle(ChatFormatting.GREEN));
        survivor.level().playSound(null, survivor.blockPosition(), SoundEvents.VILLAGER_YES,
                SoundSource.NEUTRAL, 1.0F, 1.1F);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The tick event fires on both sides; only server players are handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % INTERVAL != 0 || player.isSpectator()) return;
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();
        // The box starts as the player's single block and grows 40 blocks each way, so it is 81
        // blocks wide on every axis.
        List<MycilianEntity> followers = level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(player.blockPosition()).inflate(SEARCH),
                m -> m.isAlive() && isSurvivor(m) && m.getPersistentData().hasUUID(LEADER_KEY)
                        && id.equals(m.getPersistentData().getUUID(LEADER_KEY)));
        for (MycilianEntity s : followers) {
            QuestNpcs.follow(s, player);
            // Looks up the nearest colony of the follower's own faction within HOME_REACH. The
            // colony centre's Y must also be within 10 blocks of the follower's, so passing far
            // above or below a colony doesn't count.
            ColonySavedData.Colony colony = ColonySavedData.get(level).nearest(
                    level, s.blockPosition(), HOME_REACH, s.getFaction());
            if (colony != null && Math.abs(s.getBlockY() - colony.center.getY()) <= 10) rescued(level, player, s);
        }
    }

    /**
     * Gives the reward, then discards the survivor so later scans can't find it again. Each
     * survivor therefore pays out only once.
     */
    private static void rescued(ServerLevel level, ServerPlayer player, MycilianEntity survivor) {
        Faction people = survivor.getFaction();
        MycilianReputation.add(player, people, REPUTATION);
        ModAdvancements.grant(player, "quetes/sauveteur");
        QuestNpcs.puff(level, survivor, ParticleTypes.HEART);
        level.playSound(null, survivor.blockPosition(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1.0F, 1.0F);
        survivor.discard();
        player.sendSystemMessage(Component.translatable("message.sydaza.survivor.rescued",
                Component.translatable(people.translationKey())).withStyle(ChatFormatting.GREEN));
    }
}

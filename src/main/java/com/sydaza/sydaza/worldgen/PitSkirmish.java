package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.IgneenRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.quests.QuestNpcs;
import com.sydaza.sydaza.world.structure.WorldStructures;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A skirmish at an open pit: when a player comes near an unpopulated pit, a wild Mycilian prospector
 * and an Igneen raider are spawned there and set on each other. Killing one of them earns reputation
 * with the other side.
 */
@EventBusSubscriber(modid = "sydaza")
public final class PitSkirmish {

    private PitSkirmish() {}

    /**
     * onDeath only credits mobs carrying this tag. It is added in place() and stripped from nearby
     * combatants after the first kill.
     */
    public static final String TAG = "sydaza_pit_skirmish";
    public static final int REPUTATION = 5;

    /** The survey kind the open pits are recorded under. */
    private static final String KIND = "fosse_ciel_ouvert";

    /** Ticks between checks for each player. */
    private static final int INTERVAL = 40;
    /** How close a player has to get to a pit to start a skirmish there. */
    private static final double REACH = 28.0;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The tick event fires on both logical sides; this check keeps the work on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The check is keyed to each player's own tickCount, so it runs every 40 ticks (2 s at 20
        // ticks/s) per player, not in step across players.
        if (player.tickCount % INTERVAL != 0) return;
        if (player.isSpectator()) return;
        ServerLevel level = player.serverLevel();
        // No skirmishes on peaceful.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;

        // The nearest pit, from the survey data.
        Optional<BlockPos> spot = GiantOreSphereSavedData.get(level)
                .findNearestWithin(level.dimension(), KIND, player.blockPosition(), REACH);
        // Nothing is spawned at a pit whose position is not loaded.
        if (spot.isEmpty() || !level.isLoaded(spot.get())) return;
        // A pit only ever gets one skirmish.
        if (WorldStructures.get(level).isPopulated(level.dimension(), spot.get())) return;

        // Standing spots for both combatants, the second one apart from the first.
        BlockPos miner = QuestNpcs.standingSpot(level, spot.get(), 0, 4, 8, 4, 16);
        // The raider's spot is searched around the miner's spot, not around the pit. It is not
        // searched at all if the miner has none.
        BlockPos raider = miner == null ? null
                : QuestNpcs.standingSpot(level, miner, 3, 5, 3, 3, 16);
        // Leaving here marks nothing, so the pit is tried again at the next check.
        if (miner == null || raider == null) return;

        // Claim the pit before spawning so it is populated only once.
        if (!WorldStructures.get(level).markPopulated(level.dimension(), spot.get())) return;

        MycilianEntity prospector = (MycilianEntity) ModEntities.colonist(Faction.MYCILIAN, ColonistRole.MINER).create(level);
        IgneenEntity watcher = ((EntityType<IgneenEntity>) ModEntities.IGNEENS.get(IgneenRole.RAIDER).get()).create(level);
        // Leaving here comes after markPopulated, so the pit stays claimed with no combatants.
        if (prospector == null || watcher == null) return;

        prospector.setWild(true);
        place(level, prospector, miner);
        // Leash to the pit itself.
        prospector.setHome(spot.get());
        prospector.setCustomName(Component.translatable("entity.sydaza.prospecteur_sauvage"));
        // Resistance I (amplifier 0) for 900 ticks, which is 45 s at 20 ticks/s.
        prospector.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 900, 0));

        place(level, watcher, raider);
        // The raider gets an explicit leash range of 16; the prospector uses the one-argument
        // setHome.
        watcher.setHome(spot.get(), 16);

        // Set them on each other right away.
        prospector.setTarget(watcher);
        watcher.setTarget(prospector);
    }

    private static void place(ServerLevel level, Mob mob, BlockPos at) {
        // The mob is centred on the block and given a random yaw.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0);
        // Spawn setup runs before addFreshEntity, so the mob enters the world already initialised.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
        // Persistence keeps the combatants from despawning when the player walks off.
        mob.setPersistenceRequired();
        mob.addTag(TAG);
        level.addFreshEntity(mob);
    }

    /**
     * A player who kills a skirmish combatant gains reputation with the other side; the remaining
     * combatants nearby lose their skirmish tag.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (!victim.getTags().contains(TAG)) return;
        // getEntity() is the causing entity, so a kill by a player's projectile counts too.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        // Any other victim type, or a Mycilian whose faction is null, gives no reputation.
        Faction side = victim instanceof IgneenEntity ? Faction.IGNEEN
                : victim instanceof MycilianEntity m ? m.getFaction() : null;
        if (side == null) return;

        // Untag the rest of the skirmish so only one kill counts.
        for (Mob other : level.getEntitiesOfClass(Mob.class,
                new AABB(victim.blockPosition()).inflate(32.0), m -> m.getTags().contains(TAG))) {
            // Every tagged mob within 32 blocks is untagged, including combatants of a second
            // skirmish in that range.
            other.removeTag(TAG);
        }

        // Reputation goes to the side opposed to the victim's.
        Faction backed = side.enemy();
        MycilianReputation.add(player, backed, REPUTATION);
        // The message key ends with the backed faction's id, so each faction needs its own
        // translation entry.
        player.sendSystemMessage(Component.translatable("message.sydaza.pit_skirmish." + backed.id)
                .withStyle(ChatFormatting.GREEN));
    }
}

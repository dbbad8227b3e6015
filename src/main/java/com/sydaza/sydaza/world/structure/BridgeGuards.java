package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Bridge guard NPCs — Mycilian toll-keepers stationed on bridges.
 *
 * <p>Each guard stores the bridge it holds (midpoint, axis and reach) on itself. Interacting with
 * a guard:</p>
 * <ul>
 *   <li><b>friend</b> — reputation of 20 or more with the guard's people: passes free;</li>
 *   <li><b>enemy</b> — allegiance to their enemy, or reputation of -20 or below: turned away, and
 *       coming within {@link #SIGHT} blocks of a guard angers the guards of that bridge;</li>
 *   <li><b>neutral</b> — pay one coin of the people's currency for a {@link #TOLL_PASS} of free
 *       passage over that bridge.</li>
 * </ul>
 * <p>A non-friendly player stepping onto the deck without a valid pass angers the guards.
 * Passes are kept in the player's persistent data, keyed by the bridge midpoint.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class BridgeGuards {

    /**
     * Static holder for event handlers and helpers; never instantiated.
     */
    private BridgeGuards() {}

    /** How long a paid toll lasts, in ticks — one full day. */
    public static final long TOLL_PASS = 24000L;

    /** Ticks between patrol checks. */
    private static final int INTERVAL = 10;

    /** Radius around the player searched for guards. */
    private static final double SEARCH = 24.0;

    /** Distance to a guard at which the player counts as near it. */
    private static final double SIGHT = 10.0;

    /** Ticks a guard stays angry at a player. */
    private static final long ANGER_TICKS = 600L;

    public static final String TAG = "sydaza_bridge_guard";
    private static final String BRIDGE_KEY = "sydaza_bridge";
    private static final String TOLLS_KEY = "sydaza_bridge_tolls";

    /** A bridge a guard holds — everything needed to judge whether a player is on its deck. */
    public record Bridge(BlockPos mid, Direction axis, int back, int ahead) {

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // Packed as one long, the same form paid() and pay() use as the pass key, so a pass
            // binds to this exact midpoint.
            tag.putLong("mid", mid.asLong());
            tag.putInt("axis", axis.get3DDataValue());
            tag.putInt("back", back);
            tag.putInt("ahead", ahead);
            return tag;
        }

        /**
         * Round-trips save(); a missing tag reads as zeros, giving a bridge with no length.
         */
        static Bridge load(CompoundTag tag) {
            return new Bridge(
                    BlockPos.of(tag.getLong("mid")),
                    Direction.from3DDataValue(tag.getInt("axis")),
                    tag.getInt("back"), tag.getInt("ahead"));
        }

        /** On this deck, within its length and up to three blocks above it. */
        boolean onDeck(BlockPos pos) {
            int dx = pos.getX() - mid.getX();
            int dz = pos.getZ() - mid.getZ();
            // Along the bridge is the axis; across it must be within the deck half-width (1, so 3
            // blocks).
            int along = dx * axis.getStepX() + dz * axis.getStepZ();
            // across is the offset perpendicular to the axis: dz for an east-west bridge, dx
            // otherwise.
            int across = Math.abs(axis.getAxis() == Direction.Axis.X ? dz : dx);
            int dy = pos.getY() - mid.getY();
            // Both ends are exclusive: back 5 and ahead 5 allow along -4 to 4, nine blocks. dy 0
            // to 3 covers the deck layer and three above.
            return along > -back && along < ahead && across <= 1 && dy >= 0 && dy <= 3;
        }
    }

    // ==================== Spawning ====================

    /**
     * Place a guard of the given people at {@code at}, homed there and bound to the bridge it holds.
     */
    static void spawnGuard(WorldGenLevel level, RandomSource rng, Faction who,
                           BlockPos at, Bridge bridge) {
        // create can return null, and then no guard is placed.
        MycilianEntity guard = (MycilianEntity) ModEntities.colonist(who, ColonistRole.GUARD).create(level.getLevel());
        if (guard == null) return;
        guard.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                rng.nextFloat() * 360.0F, 0.0F);
        guard.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        guard.setHome(at);
        // Keeps the guard within 4 blocks of its post.
        guard.restrictTo(at, 4);
        guard.addTag(TAG);
        guard.getPersistentData().put(BRIDGE_KEY, bridge.save());
        guard.setCustomName(Component.translatable(
                "entity.sydaza.garde_du_pont_" + who.id));
        // Without this the guard could despawn and leave the bridge unguarded.
        guard.setPersistenceRequired();
        level.addFreshEntity(guard);
    }

    // ==================== Judgement ====================

    /** Is this one of our bridge guards — tagged and with a held bridge attached. */
    private static boolean isGuard(MycilianEntity mob) {
        // Both marks are needed. onInteract cancels on the tag alone, but judges only full guards.
        return mob.getTags().contains(TAG) && mob.getPersistentData().contains(BRIDGE_KEY);
    }

    private static boolean friend(ServerPlayer player, Faction who) {
        // Reputation from -19 to 19 counts as neutral and owes the toll.
        return MycilianReputation.get(player, who) >= 20;
    }

    private static boolean swornEnemy(ServerPlayer player, Faction who) {
        return FactionData.allegiance(player) == who.enemy()
                || MycilianReputation.get(player, who) <= -20;
    }

    private static boolean paid(ServerPlayer player, Bridge bridge, long now) {
        CompoundTag tolls = player.getPersistentData().getCompound(TOLLS_KEY);
        String key = Long.toString(bridge.mid().asLong());
        // A pass holds while its stored expiry is after the current tick; at the expiry tick it
        // lapses.
        return tolls.contains(key) && tolls.getLong(key) > now;
    }

    private static void pay(ServerPlayer player, Bridge bridge, long now) {
        CompoundTag data = player.getPersistentData();
        CompoundTag tolls = data.getCompound(TOLLS_KEY);
        // Drop lapsed passes so the stored receipts cannot grow without end.
        for (String key : List.copyOf(tolls.getAllKeys())) {
            if (tolls.getLong(key) <= now) tolls.remove(key);
        }
        // Paying at tick 1000 stores 25000, so the pass covers ticks 1000 to 24999.
        tolls.putLong(Long.toString(bridge.mid().asLong()), now + TOLL_PASS);
        // Stored back explicitly so a compound created fresh for an absent key is kept.
        data.put(TOLLS_KEY, tolls);
    }

    // ==================== Interaction: the toll ====================

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof MycilianEntity guard)
                || !guard.getTags().contains(TAG)) return;
        // Stop the normal colonist interaction — talking to a guard is about the toll.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A guard already attacking this player ignores them; the click is still consumed.
        if (!isGuard(guard) || guard.getTarget() == player) return;

        Faction who = guard.getFaction();
        Bridge bridge = Bridge.load(guard.getPersistentData().getCompound(BRIDGE_KEY));
        long now = player.level().getGameTime();

        // Enemy is checked before friend, so allegiance to the enemy outweighs high reputation
        // here.
        if (swornEnemy(player, who)) {
            player.displayClientMessage(Component.translatable(
                    "message.sydaza.bridge.enemy").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (friend(player, who)) {
            player.displayClientMessage(Component.translatable(
                    "message.sydaza.bridge.friend"), true);
            return;
        }
        if (paid(player, bridge, now)) {
            player.displayClientMessage(Component.translatable(
                    "message.sydaza.bridge.paid"), true);
            return;
        }
        // Neutral: one coin buys a pass over this bridge.
        if (!Currency.take(player, who, 1)) {
            player.displayClientMessage(Component.translatable(
                    "message.sydaza.bridge.toll", Currency.amount(who, 1))
                    .withStyle(ChatFormatting.GOLD), true);
            return;
        }
        pay(player, bridge, now);
        guard.level().playSound(null, guard.blockPosition(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 0.9F);
        player.displayClientMessage(Component.translatable(
                "message.sydaza.bridge.thanks").withStyle(ChatFormatting.GREEN), true);
    }

    // ==================== Patrol: trespass ====================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs once per 10 ticks per player; creative and spectator players are never judged.
        if (player.tickCount % INTERVAL != 0 || player.isSpectator() || player.isCreative()) return;
        ServerLevel level = player.serverLevel();
        List<MycilianEntity> guards = level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(player.blockPosition()).inflate(SEARCH), mob -> mob.isAlive() && isGuard(mob));
        if (guards.isEmpty()) return;
        long now = level.getGameTime();

        for (MycilianEntity guard : guards) {
            Faction who = guard.getFaction();
            // Friends and players this guard already targets are skipped per guard. Unlike
            // onInteract, friendship is tested before enemy status here.
            if (guard.getTarget() == player || friend(player, who)) continue;
            Bridge bridge = Bridge.load(guard.getPersistentData().getCompound(BRIDGE_KEY));
            // Squared distances avoid a root: within 10 blocks means at most 100.
            boolean near = guard.distanceToSqr(player) <= SIGHT * SIGHT;

            // A sworn enemy close to a guard is attacked, whatever they have paid before.
            if (near && swornEnemy(player, who)) {
                anger(guards, bridge, player, now);
                // One anger per check is enough, since anger() reaches every found guard of that
                // bridge.
                return;
            }
            // A valid pass lets the player cross this bridge.
            if (paid(player, bridge, now)) continue;

            if (bridge.onDeck(player.blockPosition())) {
                player.displayClientMessage(Component.translatable(
                        "message.sydaza.bridge.trespass").withStyle(ChatFormatting.RED), true);
                anger(guards, bridge, player, now);
                return;
            }
            // Otherwise just a reminder of the toll when close enough to be heard.
            if (near && player.tickCount % 60 == 0) {
                player.displayClientMessage(Component.translatable(
                        "message.sydaza.bridge.toll", Currency.amount(who, 1))
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    /** Every nearby guard holding the same bridge turns on the player. */
    private static void anger(List<MycilianEntity> guards, Bridge bridge, ServerPlayer player, long now) {
        for (MycilianEntity other : guards) {
            // Guards belong to the same bridge when their midpoints match; axis and reach are not
            // compared.
            if (Bridge.load(other.getPersistentData().getCompound(BRIDGE_KEY)).mid().equals(bridge.mid())) {
                // Anger lasts 600 ticks from now and is renewed on every check that angers again.
                other.angerAt(player, now + ANGER_TICKS);
            }
        }
    }

}

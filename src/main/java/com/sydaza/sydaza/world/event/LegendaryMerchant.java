package com.sydaza.sydaza.world.event;

import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.social.SocialNames;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.merchant.MerchantEntities;
import com.sydaza.sydaza.merchant.StellarTravelerEntity;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Stellar Traveller: a rare trader that arrives near a player's colony.
 *
 * <p>Arrival is loadedness-aware: the traveller spawns straight away when the
 * colony's anchor position is entity-ticking, otherwise a region ticket is
 * placed on the anchor chunk and the traveller appears once that chunk ticks
 * entities. If a raid beats it there, or the wait times out, the arrival is
 * put off a day instead.
 */
@EventBusSubscriber(modid = "sydaza")
public final class LegendaryMerchant {
  private static final int FIRST = 3;
  static final int ARRIVAL_ODDS = 6;
  private static final int STAY = 24000;
  private static final double COLONY_RANGE = 1000.0;
  // Ticks a parked arrival waits for its chunk before giving up.
  private static final int PENDING_TIMEOUT = 600;

  /**
   * Tickets of this type expire 100 ticks after their last renewal. onServerTick renews every 10
   * ticks while an arrival is parked, so the ticket lapses about 100 ticks after the wait ends.
   */
  private static final TicketType<ChunkPos> TICKET =
      TicketType.create("sydaza_stellar_traveler",
          Comparator.comparingLong(ChunkPos::toLong), 100);

  /** At most one parked arrival at a time. */
  @Nullable private static Pending pending;

  /**
   * Holds the colony centre, not the anchor, so the colony can be looked up again and its anchor
   * recomputed on every check. since is game time in the dimension's own level, the same clock the
   * timeout reads.
   */
  private record Pending(ResourceKey<Level> dimension, BlockPos colony, UUID player, long since) {}

  private LegendaryMerchant() {}

  /** Arrival roll — call from the world-event day rolls. */
  static void maybeArrive(ServerLevel level, WorldEventData data, long today) {
    // Long.MIN_VALUE marks a world that has never scheduled a visit.
    if (data.nextMerchantDay == Long.MIN_VALUE) {
      // On a fresh world the first visit waits a few days.
      data.nextMerchantDay = today + FIRST;
      data.setDirty();
      return;
    }
    // Once the due day is reached, each roll has a 1 in ARRIVAL_ODDS chance.
    if (pending != null || today < data.nextMerchantDay
        || level.random.nextInt(ARRIVAL_ODDS) != 0) {
      return;
    }
    var players =
        level.players().stream().filter(player -> !player.isSpectator()).toList();
    if (players.isEmpty()) {
      return; // wait for someone to be around to bring it to
    }
    arrive(level, players.get(level.random.nextInt(players.size())));
  }

  /**
   * Brings the traveller toward {@code player}'s nearest colony. Loaded
   * colonies see it at once; otherwise the arrival is parked behind a chunk
   * ticket. Returns false when nothing can be started — no colony free of a
   * raid, an arrival already parked, a traveller already present, or the last
   * visit not yet over.
   */
  public static boolean arrive(ServerLevel level, ServerPlayer player) {
    // Only one traveller at a time. This looks only at live travellers in this level.
    if (pending != null
        || !level
            .getEntities(MerchantEntities.STELLAR_TRAVELER.get(), LivingEntity::isAlive)
            .isEmpty()) {
      return false;
    }
    var data = WorldEventData.get(level);
    long leavesAt = data.merchantLeavesAt;
    // Overworld time, because land() sets merchantLeavesAt from the overworld clock.
    long now = level.getServer().overworld().getGameTime();
    if (leavesAt != Long.MIN_VALUE && now < leavesAt) {
      return false; // the last one hasn't packed up its tent yet
    }
    var colony = nearestColony(level, player.blockPosition());
    if (colony == null) {
      return false;
    }
    BlockPos anchor = anchor(colony);
    if (level.isPositionEntityTicking(anchor)) {
      return land(level, colony, player.getUUID());
    }
    // Nothing is put off here. If the wait fails, onServerTick decides whether to push the next
    // day back.
    pending = new Pending(level.dimension(), colony.center, player.getUUID(), level.getGameTime());
    holdChunks(level, anchor);
    return true;
  }

  @SubscribeEvent
  public static void onServerTick(ServerTickEvent.Post event) {
    Pending waiting = pending;
    // Checks every 10 ticks, well inside the ticket's 100-tick lifetime.
    if (waiting == null || event.getServer().getTickCount() % 10 != 0) {
      return;
    }
    var server = event.getServer();
    var level = server.getLevel(waiting.dimension());
    var colony = level == null ? null : colonyAt(level, waiting.colony());
    // If the level or colony is gone, or a raid has started, pending is only cleared. A timeout
    // with the colony still free puts the visit off a day.
    if (level == null || colony == null || colony.raid != null
        || level.getGameTime() - waiting.since() > PENDING_TIMEOUT) {
      // The ticket expires by itself once it is no longer renewed.
      pending = null;
      if (level != null && colony != null && colony.raid == null) {
        putOff(level);
      }
      return;
    }
    BlockPos anchor = anchor(colony);
    if (!level.isPositionEntityTicking(anchor)) {
      holdChunks(level, anchor); // keep the ticket alive while waiting
      return;
    }
    // Cleared before landing, so a failed land() (no entity, no spot) doesn't leave the arrival
    // parked. land() handles putting it off itself.
    pending = null;
    land(level, colony, waiting.player());
  }

  private static void holdChunks(ServerLevel level, BlockPos anchor) {
    ChunkPos chunk = new ChunkPos(anchor);
    // Distance 3 makes the anchor chunk and the ring around it entity-ticking. That covers
    // findSpot's spots up to 8 blocks out.
    level.getChunkSource().addRegionTicket(TICKET, chunk, 3, chunk);
  }

  @Nullable
  private static ColonySavedData.Colony nearestColony(ServerLevel level, BlockPos around) {
    ColonySavedData.Colony best = null;
    // Only colonies within COLONY_RANGE blocks horizontally qualify; height is ignored. With <=,
    // an equal distance goes to the later colony.
    double bestDistance = COLONY_RANGE * COLONY_RANGE;
    for (var colony : ColonySavedData.get(level).all(level)) {
      if (colony.raid != null) {
        continue;
      }
      double dx = colony.center.getX() - around.getX();
      double dz = colony.center.getZ() - around.getZ();
      double distance = dx * dx + dz * dz;
      if (distance <= bestDistance) {
        bestDistance = distance;
        best = colony;
      }
    }
    return best;
  }

  @Nullable
  private static ColonySavedData.Colony colonyAt(ServerLevel level, BlockPos center) {
    for (var colony : ColonySavedData.get(level).all(level)) {
      if (colony.center.equals(center)) {
        return colony;
      }
    }
    return null;
  }

  private static BlockPos anchor(ColonySavedData.Colony colony) {
    // The heart, when set, takes priority over the centre for loading and placement.
    return colony.heart != null ? colony.heart : colony.center;
  }

  private static boolean land(ServerLevel level, ColonySavedData.Colony colony, UUID chosen) {
    var traveler = MerchantEntities.STELLAR_TRAVELER.get().create(level);
    if (traveler == null) {
      return false;
    }
    BlockPos anchor = anchor(colony);
    BlockPos spot = findSpot(level, anchor, traveler, level.random);
    if (spot == null) {
      putOff(level);
      return false;
    }
    // atan2 gives the direction to the anchor in radians. The float degrees factor and the -90
    // turn it into Minecraft yaw. Example: anchor due +X of the spot gives atan2(0, d) = 0, so yaw
    // is -90, which faces +X.
    float yaw =
        (float) (Mth.atan2(anchor.getZ() - spot.getZ(), anchor.getX() - spot.getX()) * 57.2957763671875) - 90.0F;
    traveler.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, yaw, 0.0F);
    traveler.setYHeadRot(yaw);
    traveler.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
    // Keying the calendar entry by the traveller's UUID ties the entry to this entity.
    String key = StellarTravelerEntity.calendarKey(traveler.getUUID());
    traveler.settle(spot, colony.center, colony.faction, key);
    level.addFreshEntity(traveler);

    var visit = WorldEventData.get(level);
    // Overworld time, read back by arrive() to refuse a new visit before this one ends.
    visit.merchantLeavesAt = level.getServer().overworld().getGameTime() + STAY;
    visit.setDirty();

    Component name = SocialNames.of(colony);
    Calendar.event(CalendarType.LEGENDARY_MERCHANT).key(key)
        .detail(Component.translatable("calendar.sydaza.stellar_traveler.arrived", name))
        .at(level, colony.center).lasting(STAY).record(level);
    // The arriving player always hears it; so does anyone already close
    // enough to have seen the traveller appear.
    Set<ServerPlayer> told = new HashSet<>();
    // Looked up across the whole server. The chosen player may have logged out (null) or be in
    // another dimension.
    var chosenPlayer = level.getServer().getPlayerList().getPlayer(chosen);
    if (chosenPlayer != null) {
      told.add(chosenPlayer);
    }
    // 64 blocks from the spot. The set keeps the chosen player from being told twice.
    for (var near : level.players()) {
      if (near.distanceToSqr(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5) <= 64 * 64) {
        told.add(near);
      }
    }
    for (var listener : told) {
      Calendar.toast(listener, CalendarType.LEGENDARY_MERCHANT, null,
          Component.translatable("message.sydaza.stellar_traveler.arrived", name));
      listener.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    scheduleNext(level);
    return true;
  }

  private static void putOff(ServerLevel level) {
    var overworld = level.getServer().overworld();
    var data = WorldEventData.get(overworld);
    // max never pulls an already later day forward. It only ensures the earliest next roll is
    // tomorrow.
    data.nextMerchantDay = Math.max(data.nextMerchantDay, Quests.today(overworld) + 1);
    data.setDirty();
  }

  private static void scheduleNext(ServerLevel level) {
    var overworld = level.getServer().overworld();
    var data = WorldEventData.get(overworld);
    // Unlike putOff, this overwrites any existing day.
    data.nextMerchantDay = Quests.today(overworld)
        + SydazaConfig.get(SydazaConfig.INSTANCE.legendaryMerchantIntervalDays);
    data.setDirty();
  }

  @Nullable
  private static BlockPos findSpot(ServerLevel level, BlockPos anchor, StellarTravelerEntity traveler, RandomSource random) {
    // Searches rings from radius 2 out to 8 around the anchor, each from a random start angle.
    // Ring r gets 8 + 2r evenly spaced tries: 12 points 30° apart at r = 2, 24 points at r = 8.
    for (int radius = 2; radius <= 8; radius++) {
      double start = random.nextDouble() * Math.PI * 2;
      int tries = 8 + radius * 2;
      for (int i = 0; i < tries; i++) {
        double angle = start + i * Math.PI * 2 / tries;
        // Adding 0.5 before floor rounds to the nearest block.
        int x = anchor.getX() + Mth.floor(Math.cos(angle) * radius + 0.5);
        int z = anchor.getZ() + Mth.floor(Math.sin(angle) * radius + 0.5);
        // Tries from 3 above the anchor down to 4 below and takes the highest spot that fits.
        for (int dy = 3; dy >= -4; dy--) {
          BlockPos pos = new BlockPos(x, anchor.getY() + dy, z);
          if (fits(level, pos, traveler)) {
            return pos;
          }
        }
      }
    }
    return null;
  }

  private static boolean fits(ServerLevel level, BlockPos pos, StellarTravelerEntity traveler) {
    // Both the feet block and the floor must be entity-ticking, so the traveller is only ever
    // placed in ticking chunks.
    if (!level.isPositionEntityTicking(pos) || !level.isPositionEntityTicking(pos.below())) {
      return false;
    }
    BlockPos floor = pos.below();
    // Needs a sturdy top face underfoot and no fluid at feet or head height.
    if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)
        || !level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
      return false;
    }
    double x = pos.getX() + 0.5;
    double z = pos.getZ() + 0.5;
    if (!level.noCollision(traveler, traveler.getType().getSpawnAABB(x, pos.getY(), z))) {
      return false;
    }
    for (var player : level.players()) {
      // 9.0 is 3 squared: never spawn within 3 blocks of any player.
      if (player.distanceToSqr(x, pos.getY(), z) < 9.0) {
        return false;
      }
    }
    return true;
  }
}

/*
 * Runs a nightly bloom whose state lives in WorldEventData: maybeStart rolls once per day in an
 * early-night window and calls start, tick grows glow caps and spawns tagged fireflies around each
 * underground non-spectator player while it is night, and the first tick outside night calls end.
 * Each sprouted cap's packed position is stored in data.bloomCaps, which limits the per-player and
 * world totals and lets end wither a share of them and empty the list. Fireflies carry FIREFLY_TAG
 * so they can be counted per player and removed at dawn.
 */
package com.sydaza.sydaza.world.event;

import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.entity.FireflyEntity;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.farming.GlowCapBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spore Bloom: on certain nights {@link GlowCapBlock}s sprout on cave floors
 * around underground players, fireflies appear near them, and at dawn the
 * bloom recedes — most loaded caps wither away.
 *
 * <p>Caps only sprout where the sky is not visible.
 */
public final class SporeBloom {
  static final int BLOOM_ODDS = 7;
  // Caps near each player, and a hard world budget.
  private static final int PER_PLAYER = 40;
  private static final int MAX_CAPS = 320;
  private static final int FIREFLIES = 5;
  // Share of caps that wither at dawn.
  private static final float WITHER_SHARE = 0.65F;
  public static final String FIREFLY_TAG = "sydaza_bloom_firefly";

  private SporeBloom() {}

  /**
   * Uses the time within the current day, so 37000 maps to 13000 and counts as night; the window
   * is 13000 inclusive to 23000 exclusive.
   */
  static boolean isNight(ServerLevel level) {
    long time = level.getDayTime() % 24000L;
    return time >= 13000L && time < 23000L;
  }

  /** Night roll — call from the world-event evening rolls. */
  static void maybeStart(ServerLevel level, WorldEventData data, long today) {
    long time = level.getDayTime() % 24000L;
    if (data.bloomActive || data.lastBloomRollDay == today) {
      return;
    }
    if (time < 13000L || time > 15000L) {
      return;
    }
    // The roll window is 13000 to 15000 inclusive; the day is recorded before the roll, so a
    // failed roll is not retried later that night.
    data.lastBloomRollDay = today;
    data.setDirty();
    if (SydazaConfig.roll(level.random, BLOOM_ODDS,
        SydazaConfig.get(SydazaConfig.INSTANCE.sporeBloomFrequency))) {
      start(level, data);
    }
  }

  public static void start(ServerLevel level, WorldEventData data) {
    data.bloomActive = true;
    data.setDirty();
    // The calendar entry lasts until 23000 with a floor of 1000 ticks: starting at 14000 gives
    // 9000, at 22500 gives 1000. When called outside the night window, the next tick sees isNight
    // false and ends the bloom.
    long time = level.getDayTime() % 24000L;
    // A bloom day is recorded for the Mycilian.
    Calendar.event(CalendarType.SPORE_BLOOM).key("spore_bloom").people(Faction.MYCILIAN)
        .detail(Component.translatable("calendar.sydaza.spore_bloom.start"))
        .lasting(Math.max(1000L, 23000L - time))
        .record(level).toastAll(level.players());
  }

  static void tick(ServerLevel level, WorldEventData data) {
    if (!data.bloomActive) {
      return;
    }
    if (!isNight(level)) {
      end(level, data);
      return;
    }
    RandomSource random = level.random;
    for (var player : level.players()) {
      if (player.isSpectator() || !EventGuard.underground(player)) {
        continue;
      }
      // Counts tracked caps strictly within 24 blocks of this player, while every cap in the list
      // counts towards the world total.
      int near = 0;
      for (long packed : data.bloomCaps) {
        if (BlockPos.of(packed).closerThan(player.blockPosition(), 24)) {
          near++;
        }
      }
      // Up to six tries per player per tick, stopping once either limit is reached; a try fails
      // whenever sprout rejects the spot.
      for (int attempt = 0; attempt < 6 && near < PER_PLAYER && data.bloomCaps.size() < MAX_CAPS; attempt++) {
        // Offsets span -12..12 on x and z and -4..4 on y.
        BlockPos pos = player.blockPosition().offset(
            random.nextInt(25) - 12, random.nextInt(9) - 4, random.nextInt(25) - 12);
        if (sprout(level, pos)) {
          data.bloomCaps.add(pos.asLong());
          data.setDirty();
          near++;
          level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
              pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.0);
        }
      }
      // Ambient spores around the player.
      level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
          player.getX(), player.getY() + 2.0, player.getZ(), 8, 6.0, 2.0, 6.0, 0.0);
      // On average one tick in four tries to add a firefly.
      if (random.nextInt(4) == 0) {
        fireflies(level, player, random);
      }
    }
  }

  private static boolean sprout(ServerLevel level, BlockPos pos) {
    if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir() || level.canSeeSky(pos)) {
      return false;
    }
    BlockPos below = pos.below();
    BlockState floor = level.getBlockState(below);
    boolean soil = floor.is(Blocks.MOSS_BLOCK) || floor.is(ModBlocks.RESONANT_SOIL.get())
        || floor.is(BlockTags.BASE_STONE_OVERWORLD) || floor.is(Blocks.MYCELIUM)
        || floor.is(Blocks.ROOTED_DIRT) || floor.is(Blocks.CALCITE);
    // The floor must be one of the listed blocks or base overworld stone with a sturdy top face,
    // and EventGuard.nearStructure must find no structure within 24 blocks.
    if (!soil || !floor.isFaceSturdy(level, below, Direction.UP)
        || EventGuard.nearStructure(level, pos, 24)) {
      return false;
    }
    level.setBlock(pos, ModBlocks.GLOW_CAP.get().defaultBlockState(), 3);
    return true;
  }

  private static void fireflies(ServerLevel level, ServerPlayer player, RandomSource random) {
    var around = player.getBoundingBox().inflate(24);
    // Only tagged bloom fireflies inside the player's box grown by 24 count towards the limit of
    // five.
    int present = level.getEntitiesOfClass(FireflyEntity.class, around,
        f -> f.getTags().contains(FIREFLY_TAG)).size();
    if (present >= FIREFLIES) {
      return;
    }
    BlockPos pos = player.blockPosition().offset(
        random.nextInt(13) - 6, 1 + random.nextInt(3), random.nextInt(13) - 6);
    // Needs two stacked air blocks at a spot 1 to 3 blocks above the player and up to 6 sideways;
    // otherwise this tick's chance is dropped.
    if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()
        || !level.getBlockState(pos.above()).isAir()) {
      return;
    }
    var firefly = ModEntities.FIREFLY.get().create(level);
    if (firefly == null) {
      return;
    }
    firefly.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
    firefly.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
    // The tag lets the per-player count and the dawn cleanup find these fireflies.
    firefly.addTag(FIREFLY_TAG);
    level.addFreshEntity(firefly);
  }

  static void end(ServerLevel level, WorldEventData data) {
    data.bloomActive = false;
    RandomSource random = level.random;
    var caps = data.bloomCaps.iterator();
    while (caps.hasNext()) {
      BlockPos pos = BlockPos.of(caps.next());
      // Every entry is removed before the checks, so the list always ends empty; caps that are
      // unloaded, lose the roll or are no longer glow caps stay in the world untracked.
      caps.remove();
      if (level.isLoaded(pos) && random.nextFloat() < WITHER_SHARE
          && level.getBlockState(pos).is(ModBlocks.GLOW_CAP.get())) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
            pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, 3, 0.2, 0.1, 0.2, 0.0);
      }
    }
    // Only unowned bloom fireflies are removed.
    for (var firefly : level.getEntities(ModEntities.FIREFLY.get(),
        f -> f.getTags().contains(FIREFLY_TAG) && f.getOwnerId() == null)) {
      firefly.discard();
    }
    data.setDirty();
    // Closes the calendar entry opened under the same key in start.
    Calendar.finish(level, "spore_bloom", null);
    for (var player : level.players()) {
      // The dawn notice goes only to players EventGuard counts as underground, the same test tick
      // uses to pick who the bloom grows around.
      if (EventGuard.underground(player)) {
        player.displayClientMessage(Component.translatable("message.sydaza.spore_bloom_end"), true);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.6F, 0.6F);
      }
    }
  }
}

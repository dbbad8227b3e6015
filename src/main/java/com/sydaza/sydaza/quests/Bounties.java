package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Bounty boards: a colony of level 2 or more gets a board beside its heart that posts three contracts a day, one per
 * tier. A player holds one contract at a time; its target spawns as a named elite near the contract's zone and is
 * tagged {@link #BOUNTY_TAG}. Kills made while the owner is offline are kept in {@link QuestWorldData#bountyKilled}
 * until the owner's next tick. The emerald reward is scaled by the player's rank multiplier.
 */
public final class Bounties {

  public static final String BOUNTY_TAG = "sydaza_bounty";

  private Bounties() {
  }

  /**
   * The people a board belongs to: the faction of the nearest colony within 40 blocks, or null if there is none.
   */
  private static @Nullable Faction boardPeople(ServerLevel level, BlockPos board) {
    // Only a colony within 40 blocks counts as the board's owner.
    ColonySavedData.Colony near = ColonySavedData.get(level).nearest(level, board, 40);
    return near == null ? null : near.faction;
  }

  /**
   * The faction that pays a bounty: the board's own people, then the contract's people, then the claimant's
   * allegiance, then the nearest colony anywhere, and Mycilian if there is no colony at all.
   */
  static Faction payPeople(ServerLevel level, BlockPos board, @Nullable CompoundTag bounty, ServerPlayer player) {
    Faction people = boardPeople(level, board);
    if (people == null && bounty != null && bounty.contains("people")) {
      people = Faction.byOrdinal(bounty.getInt("people"));
    }
    if (people == null) {
      people = FactionData.allegiance(player);
    }
    if (people == null) {
      // The huge radius stands for the nearest colony anywhere in this level.
      ColonySavedData.Colony any = ColonySavedData.get(level).nearest(level, board, 100_000);
      people = any == null ? Faction.MYCILIAN : any.faction;
    }
    return people;
  }

  // =========================================================================
  // OFFERS
  // =========================================================================

  /**
   * Possible targets per tier. Entries are entity ids, except "renegade": a hostile colonist of the faction opposed
   * to the contract's people.
   */
  private static final String[][] TARGETS = {
      {"minecraft:zombie", "minecraft:skeleton", "minecraft:spider", "sydaza:rampant_fongique"},
      {"minecraft:vindicator", "sydaza:ours_des_cavernes", "renegade", "minecraft:stray"},
      {"minecraft:wither_skeleton", "renegade", "sydaza:ours_des_cavernes"},
  };
  private static final int OFFERS = 3;

  /**
   * The day's posters for one board, deterministic (seeded by the board position and the day) so the board screen
   * and accepting a contract always agree.
   */
  public static ListTag offers(ServerLevel level, BlockPos board, long day) {
    // The seed depends only on the board position and the day, so boardData and accept rebuild the
    // same three offers and the taken mask bits stay meaningful. Every rng draw below happens in a
    // fixed order, so adding, removing or reordering a draw changes all later offers for that
    // board and day.
    RandomSource rng = RandomSource.create(board.asLong() * 31 + day * 7919);
    ListTag list = new ListTag();
    for (int i = 0; i < OFFERS; i++) {
      // There is one offer per tier, with the tier equal to the index, so TARGETS needs at least
      // OFFERS rows.
      int tier = i;
      String[] pool = TARGETS[tier];
      String target = pool[rng.nextInt(pool.length)];
      // Target zone: some distance around the board, a few blocks below it; farther for higher tiers.
      double angle = rng.nextDouble() * Math.PI * 2;
      // Tier 0 is 60–120 blocks away, tier 1 is 90–150 and tier 2 is 120–180.
      int dist = 60 + tier * 30 + rng.nextInt(61);
      // The zone sits 4 to 24 blocks below the board.
      BlockPos zone = board.offset((int) Math.round(Math.cos(angle) * dist), -4 - rng.nextInt(21),
          (int) Math.round(Math.sin(angle) * dist));

      CompoundTag p = new CompoundTag();
      p.putInt("index", i);
      p.putInt("tier", tier);
      p.putString("type", target);
      p.putString("name", EliteNames.randomName(rng));
      p.putInt("epithet", rng.nextInt(16));
      p.putLong("zone", zone.asLong());
      // The base payout is 8–12 emeralds for tier 0, 13–17 for tier 1 and 18–22 for tier 2, before
      // the rank multiplier.
      p.putInt("emeralds", 8 + tier * 5 + rng.nextInt(5));
      net.minecraft.world.item.Item reward = switch (tier) {
        case 0 -> net.minecraft.world.item.Items.EXPERIENCE_BOTTLE;
        case 1 -> rng.nextBoolean() ? net.minecraft.world.item.Items.GOLDEN_APPLE
            : com.sydaza.sydaza.common.ModGear.RETURN_POTION.get();
        default -> net.minecraft.world.item.Items.DIAMOND;
      };
      p.putString("item", BuiltInRegistries.ITEM.getKey(reward).toString());
      // The rewards are 6 experience bottles for tier 0; 1 golden apple or 2 return potions for
      // tier 1; and 2 diamonds for tier 2.
      p.putInt("count", tier == 0 ? 6 : tier == 1 ? (reward == net.minecraft.world.item.Items.GOLDEN_APPLE ? 1 : 2) : 2);
      // Reputation is 3, 5 or 7 by tier.
      p.putInt("rep", 3 + tier * 2);
      p.putLong("day", day);
      list.add(p);
    }
    return list;
  }

  // =========================================================================
  // BOARD INTERACTION
  // =========================================================================

  public static final int ACCEPT = 0, ABANDON = 1, CLAIM = 2;

  public static void openBoard(ServerPlayer player, BlockPos board) {
    PacketDistributor.sendToPlayer(player,
        new QuestNetwork.BountyBoardPayload(board, boardData(player, board)));
  }

  private static CompoundTag boardData(ServerPlayer player, BlockPos board) {
    ServerLevel level = player.serverLevel();
    long day = Quests.today(level);
    CompoundTag msg = new CompoundTag();

    ListTag offers = offers(level, board, day);
    CompoundTag saved = QuestProfile.get(player);
    // The mask only counts for the day it was written, so a new day frees all three offers. Bit i
    // marks offer i as taken.
    int taken = saved.getLong("bounty_day") == day ? saved.getInt("bounty_mask") : 0;
    for (int i = 0; i < offers.size(); i++) {
      CompoundTag p = offers.getCompound(i);
      BlockPos zone = BlockPos.of(p.getLong("zone"));
      p.putInt("dist", QuestNpcs.horizontalDistance(player.blockPosition(), zone));
      p.putString("dir", directionKey(player.blockPosition(), zone));
      p.putBoolean("taken", (taken & (1 << i)) != 0);
    }
    msg.put("offers", offers);

    CompoundTag active = QuestProfile.bounty(player);
    if (active != null) {
      CompoundTag a = active.copy();
      BlockPos zone = BlockPos.of(active.getLong("zone"));
      a.putInt("dist", QuestNpcs.horizontalDistance(player.blockPosition(), zone));
      a.putString("dir", directionKey(player.blockPosition(), zone));
      msg.put("active", a);
    }

    Ranks.Rank rank = Ranks.rankOf(player);
    // The multiplier is sent as a whole percentage: 1.25 becomes 125.
    msg.putInt("mult", (int) Math.round(Ranks.bountyMultiplier(rank) * 100));
    // Whose board this is: the nearby colony's faction, or -1 when there is none.
    Faction people = boardPeople(level, board);
    msg.putInt("people", people == null ? -1 : people.ordinal());
    // And who will pay: board → contract → allegiance → nearest colony, the same resolution as claiming.
    msg.putInt("pay", payPeople(level, board, active, player).ordinal());
    return msg;
  }

  /** Lang key for the compass direction from {@code from} to {@code to}: 8 sectors (E, SE, S, …, NE). */
  static String directionKey(BlockPos from, BlockPos to) {
    double angle = Math.toDegrees(Math.atan2(to.getZ() - from.getZ(), to.getX() - from.getX()));
    // The angle comes from atan2(dz, dx), and +Z is south, so 90° lands in the "south" slot.
    // Rounding angle / 45 picks the nearest of 8 sectors and floorMod folds negatives back into
    // range: -170° gives -3.78, rounds to -4, and maps to 4, which is west.
    int sector = Math.floorMod(Math.round(angle / 45.0), 8);
    String[] dirs = {"east", "south_east", "south", "south_west", "west", "north_west", "north", "north_east"};
    return "direction.sydaza." + dirs[sector];
  }

  public static void handle(ServerPlayer player, BlockPos board, int action, int offer) {
    ServerLevel level = player.serverLevel();
    // The board position comes from the client, so the block must still be a loaded bounty board.
    if (!level.isLoaded(board) || !level.getBlockState(board).is(QuestItems.BOUNTY_BOARD.get())) {
      return;
    }
    // 64 is the squared distance, which means 8 blocks from the board's centre.
    if (player.distanceToSqr(board.getX() + 0.5, board.getY() + 0.5, board.getZ() + 0.5) > 64) {
      return;
    }
    if (player.isSpectator()) {
      return;
    }
    switch (action) {
      case ACCEPT -> accept(player, level, board, offer);
      case ABANDON -> abandon(player, level);
      case CLAIM -> claim(player, level, board);
      default -> {
      }
    }
    // The board is re-sent after every action, including rejected ones, so the screen reflects the
    // stored state.
    openBoard(player, board);
  }

  private static void accept(ServerPlayer player, ServerLevel level, BlockPos board, int index) {
    if (QuestProfile.bounty(player) != null) {
      player.displayClientMessage(Component.translatable("bounty.sydaza.one_at_a_time"), true);
      return;
    }
    long day = Quests.today(level);
    ListTag offers = offers(level, board, day);
    // The index comes from the client and is checked against the rebuilt list.
    if (index < 0 || index >= offers.size()) {
      return;
    }
    CompoundTag saved = QuestProfile.get(player);
    int taken = saved.getLong("bounty_day") == day ? saved.getInt("bounty_mask") : 0;
    if ((taken & (1 << index)) != 0) {
      return;
    }
    // Hostile relations with the board's own people refuse the contract.
    Faction people = boardPeople(level, board);
    // Only the board's own people can refuse. A board with no colony nearby performs no reputation
    // check.
    if (people != null
        && MycilianReputation.levelOf(MycilianReputation.get(player, people)) == MycilianReputation.Level.HOSTILE) {
      player.displayClientMessage(Component.translatable("bounty.sydaza.hostile"), true);
      return;
    }
    if (level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) {
      player.displayClientMessage(Component.translatable("bounty.sydaza.peaceful"), true);
      return;
    }

    // The offer is marked taken before the contract is stored, so an abandoned contract cannot be
    // accepted again the same day.
    saved.putLong("bounty_day", day);
    saved.putInt("bounty_mask", taken | (1 << index));
    CompoundTag bounty = offers.getCompound(index).copy();
    // Everything the contract needs afterwards, settled now: which people, and which dimension its quarry lives in.
    bounty.putInt("people", people == null ? -1 : people.ordinal());
    // The dimension is fixed at acceptance; tick only spawns or forgets the target there.
    bounty.putString("dim", level.dimension().location().toString());
    bounty.putInt("people", people == null ? -1 : people.ordinal());
    QuestProfile.setBounty(player, bounty);
    BlockPos zone = BlockPos.of(bounty.getLong("zone"));
    player.sendSystemMessage(Component.translatable("bounty.sydaza.accepted",
        EliteNames.fullName(bounty.getString("name"), bounty.getInt("epithet")),
        Component.translatable(directionKey(player.blockPosition(), zone)),
        QuestNpcs.horizontalDistance(player.blockPosition(), zone),
        zone.getX(), zone.getY(), zone.getZ()).withStyle(ChatFormatting.GOLD));
    level.playSound(null, board, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0f, 0.9f);
  }

  private static void abandon(ServerPlayer player, ServerLevel level) {
    CompoundTag bounty = QuestProfile.bounty(player);
    if (bounty == null) {
      return;
    }
    // The spawned target and its ledger entries go before the contract, so no tagged target is
    // left tied to a cleared contract.
    removeMob(level.getServer(), bounty);
    QuestProfile.setBounty(player, null);
    player.displayClientMessage(Component.translatable("bounty.sydaza.abandoned"), true);
  }

  /**
   * Discard a contract's spawned target in every level and erase its uuid from the world's bounty ledgers.
   */
  private static void removeMob(MinecraftServer server, CompoundTag bounty) {
    if (!bounty.hasUUID("mob")) {
      return;
    }
    java.util.UUID mob = bounty.getUUID("mob");
    QuestWorldData data = QuestWorldData.get(server);
    data.bountyMobs.remove(mob);
    data.bountyKilled.remove(mob);
    for (ServerLevel l : server.getAllLevels()) {
      net.minecraft.world.entity.Entity e = l.getEntity(mob);
      if (e != null) {
        e.discard();
      }
    }
  }

  private static void claim(ServerPlayer player, ServerLevel level, BlockPos board) {
    CompoundTag bounty = QuestProfile.bounty(player);
    if (bounty == null || !bounty.getBoolean("done")) {
      player.displayClientMessage(Component.translatable("bounty.sydaza.not_done"), true);
      return;
    }
    // The contract is cleared before any reward is handed out.
    QuestProfile.setBounty(player, null);
    // The board's people lead, but the contract's own is the fallback: turning in far from its people must still pay.
    Faction people = payPeople(level, board, bounty, player);
    double mult = Ranks.bountyMultiplier(Ranks.rankOf(player));
    // Rank scaling rounds to the nearest emerald; for example, 15 × 1.25 = 18.75 pays 19.
    Currency.give(player, people, (int) Math.round(bounty.getInt("emeralds") * mult));
    net.minecraft.world.item.Item prize = BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(bounty.getString("item")));
    // An unknown item id resolves to air in the default item registry, so no item is given.
    if (prize != net.minecraft.world.item.Items.AIR) {
      give(player, new ItemStack(prize, bounty.getInt("count")));
    }
    // Reputation goes only to a colony within 40 blocks of the board, which is not always the
    // paying faction. If there is no such colony, no reputation is given.
    Faction colony = boardPeople(level, board);
    if (colony != null) {
      MycilianReputation.add(player, colony, bounty.getInt("rep"));
    }
    // The total is the count after this claim, so the tenth claim grants the second advancement.
    int total = QuestProfile.increment(player, "bounties");
    com.sydaza.sydaza.advancements.ModAdvancements.grant(player, "quetes/chasseur_de_primes");
    if (total >= 10) {
      com.sydaza.sydaza.advancements.ModAdvancements.grant(player, "quetes/traqueur_legendaire");
    }
    player.sendSystemMessage(Component.translatable("bounty.sydaza.paid",
        EliteNames.fullName(bounty.getString("name"), bounty.getInt("epithet"))).withStyle(ChatFormatting.GREEN));
    level.playSound(null, board, SoundEvents.VILLAGER_YES, SoundSource.BLOCKS, 1.0f, 1.0f);
    level.playSound(null, board, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0f, 0.8f);
  }

  private static void give(ServerPlayer player, ItemStack stack) {
    player.addItem(stack);
    if (!stack.isEmpty()) {
      player.drop(stack, false);
    }
  }

  // =========================================================================
  // SPAWNING, TRACKING
  // =========================================================================

  /**
   * Per-player bounty upkeep: marks a contract done when its target was killed while the owner was offline, keeps
   * track of when a living target was last seen, forgets a target that has been gone for a while near its zone, and
   * spawns the target when the player comes within range of the zone in the contract's dimension. The spawned
   * target is tied to its owner through {@code sydaza_bounty_owner}.
   */
  public static void tick(MinecraftServer server) {
    QuestWorldData world = QuestWorldData.get(server);
    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
      CompoundTag bounty = QuestProfile.bounty(player);
      // Finished contracts need no upkeep; they wait for a claim at a board.
      if (bounty == null || bounty.getBoolean("done")) {
        continue;
      }

      // Killed while the owner was offline?
      if (bounty.hasUUID("mob") && world.bountyKilled.remove(bounty.getUUID("mob"))) {
        markDone(player, bounty);
        continue;
      }

      // Only in the contract's own dimension.
      ServerLevel level = player.serverLevel();
      if (!bounty.getString("dim").equals(level.dimension().location().toString())) {
        continue;
      }
      BlockPos zone = BlockPos.of(bounty.getLong("zone"));

      // Spawned and alive?
      if (bounty.hasUUID("mob")) {
        net.minecraft.world.entity.Entity alive = level.getEntity(bounty.getUUID("mob"));
        if (alive != null) {
          // Any loaded instance in this level counts as seen, however far away it is.
          bounty.putLong("seen", level.getGameTime());
          continue;
        }
        // Out of sight while its zone is back in range for a while: it despawned — free to re-spawn.
        if (level.isLoaded(zone) && QuestNpcs.horizontalDistance(player.blockPosition(), zone) <= 32
            && level.getGameTime() - bounty.getLong("seen") >= 600) {
          world.bountyMobs.remove(bounty.getUUID("mob"));
          bounty.remove("mob");
        } else {
          continue;
        }
      }

      // The spawn range of 40 is wider than the 32-block forget range, so a forgotten target can
      // be re-spawned on the same pass.
      if (QuestNpcs.horizontalDistance(player.blockPosition(), zone) > 40 || !level.isLoaded(zone)
          || level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) {
        continue;
      }
      BlockPos spot = QuestNpcs.standingSpot(level, zone, 0, 10, 12, 10, 16);
      // The attempt counter grows on every in-range pass and is never reset. From the seventh
      // attempt, a failed zone search falls back to a spot around the player.
      int fails = bounty.getInt("tries") + 1;
      bounty.putInt("tries", fails);
      if (spot == null && fails > 6) {
        spot = QuestNpcs.standingSpot(level, player.blockPosition(), 12, 20, 6, 6, 16);
      }
      if (spot == null) {
        continue;
      }
      Mob spawned = spawnElite(level, bounty, spot);
      if (spawned == null) {
        continue;
      }
      // This owner id is what onEliteDeath uses to find who gets the credit.
      spawned.getPersistentData().putUUID("sydaza_bounty_owner", player.getUUID());
      bounty.putUUID("mob", spawned.getUUID());
      bounty.putLong("seen", level.getGameTime());
      // This entry backs isHunted and is removed on death, forget or abandon.
      world.bountyMobs.add(spawned.getUUID());
      player.displayClientMessage(Component.translatable("bounty.sydaza.spotted",
          EliteNames.fullName(bounty.getString("name"), bounty.getInt("epithet"))).withStyle(ChatFormatting.RED), true);
      level.playSound(null, spot, net.minecraft.sounds.SoundEvents.RAID_HORN.value(),
          net.minecraft.sounds.SoundSource.HOSTILE, 0.6f, 1.4f);
    }
  }

  /**
   * Creates, places and toughens a contract's target; falls back to a zombie when the type yields no mob. Returns
   * null if nothing could be spawned.
   */
  private static @Nullable Mob spawnElite(ServerLevel level, CompoundTag bounty, BlockPos at) {
    String type = bounty.getString("type");
    int tier = bounty.getInt("tier");
    Mob mob;
    if (type.equals("renegade")) {
      // The other side of the contract's own people decides who takes the job.
      Faction contract = Faction.byOrdinal(bounty.getInt("people"));
      // A contract with no recorded people picks the renegade's side at random.
      Faction side = contract == null ? (level.random.nextBoolean() ? Faction.MYCILIAN : Faction.IGNEEN)
          : contract.enemy();
      if (side == Faction.IGNEEN) {
        EntityType<?> warrior = ModEntities.IGNEENS.get(
            tier >= 2 ? com.sydaza.sydaza.entity.IgneenRole.WARSMITH
                : com.sydaza.sydaza.entity.IgneenRole.SOLDIER).get();
        mob = (Mob) warrior.create(level);
      } else {
        MycilianEntity w = (MycilianEntity) ModEntities.colonist(Faction.MYCILIAN,
            com.sydaza.sydaza.entity.ColonistRole.GUARD).create(level);
        mob = w;
        if (w != null) {
          w.setWild(true);
          ColonyRaid.harden(w, tier >= 2);
        }
      }
    } else {
      EntityType<?> wildType = BuiltInRegistries.ENTITY_TYPE.get(net.minecraft.resources.ResourceLocation.parse(type));
      net.minecraft.world.entity.Entity created = wildType.create(level);
      // An id that yields an entity which is not a Mob is discarded, and a zombie takes its place.
      mob = created instanceof Mob m ? m : null;
      if (mob == null && created != null) {
        // Not a mob: drop it and fall back to a zombie below.
        created.discard();
      }
    }
    if (mob == null) {
      mob = net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
      if (mob == null) {
        return null;
      }
    }
    mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360, 0);
    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
    // Mycilian renegades keep to the spot they spawned at.
    if (mob instanceof com.sydaza.sydaza.entity.MycilianEntity wild) {
      wild.setHome(at);
    }
    EliteNames.toughen(mob, EliteNames.fullName(bounty.getString("name"), bounty.getInt("epithet")),
        2.0 + tier, 0.5 + 0.25 * tier, level.random);
    mob.addTag(BOUNTY_TAG);
    mob.addTag("sydaza_quest_mob");
    // If the level refuses the entity, null is returned and tick tries again on a later pass, with
    // the counter still advanced.
    if (!level.addFreshEntity(mob)) {
      return null;
    }
    level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
        at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, 20, 0.5, 0.8, 0.5, 0.02);
    return mob;
  }

  /**
   * Credit a bounty target's death to its owner ({@code sydaza_bounty_owner}): if the owner is online and still
   * on this exact contract it is marked done on the spot; if the owner is offline or unknown, the uuid waits in
   * {@link QuestWorldData#bountyKilled} for {@link #tick} to credit it.
   */
  public static void onEliteDeath(ServerLevel level, LivingEntity dead) {
    // Only entities tagged by spawnElite are handled here.
    if (!dead.getTags().contains(BOUNTY_TAG)) {
      return;
    }
    QuestWorldData world = QuestWorldData.get(level.getServer());
    // The target leaves the hunted set on any death, whether or not anyone is credited.
    world.bountyMobs.remove(dead.getUUID());
    java.util.UUID ownerId = dead.getPersistentData().hasUUID("sydaza_bounty_owner")
        ? dead.getPersistentData().getUUID("sydaza_bounty_owner") : null;
    ServerPlayer owner = ownerId == null ? null
        : level.getServer().getPlayerList().getPlayer(ownerId);
    // A target with no owner id also ends up here; its uuid waits until some contract with that
    // uuid is ticked.
    if (owner == null) {
      world.bountyKilled.add(dead.getUUID());
      return;
    }
    CompoundTag bounty = QuestProfile.bounty(owner);
    // Credit is given only if the dead entity is the owner's current contract target.
    if (bounty != null && bounty.hasUUID("mob") && bounty.getUUID("mob").equals(dead.getUUID())) {
      markDone(owner, bounty);
    }
  }

  private static void markDone(ServerPlayer player, CompoundTag bounty) {
    bounty.putBoolean("done", true);
    player.sendSystemMessage(Component.translatable("bounty.sydaza.done",
        EliteNames.fullName(bounty.getString("name"), bounty.getInt("epithet"))).withStyle(ChatFormatting.GREEN));
    com.sydaza.sydaza.ui.ToastSender.send(player,
        com.sydaza.sydaza.ui.ToastSender.Kind.QUEST_SIDE,
        Faction.byOrdinal(bounty.getInt("people")),
        Component.translatable("toast.sydaza.bounty"),
        EliteNames.fullName(bounty.getString("name"), bounty.getInt("epithet")));
  }

  /** Whether the entity with this id is a living bounty target. */
  public static boolean isHunted(net.minecraft.server.MinecraftServer server, java.util.UUID uuid) {
    return QuestWorldData.get(server).bountyMobs.contains(uuid);
  }

  // =========================================================================
  // BOARD PLACEMENT
  // =========================================================================

  /**
   * Once a colony reaches level 2, a bounty board is placed beside its heart while a player is nearby; after
   * repeated failures to find a spot the colony is skipped.
   */
  public static void placeBoards(ServerLevel level) {
    QuestWorldData data = QuestWorldData.get(level.getServer());
    for (ColonySavedData.Colony near : ColonySavedData.get(level).all(level)) {
      String key = VillageQuests.colonyKey(near);
      // A key in data.boards means the colony is finished, whether a board was placed or it was
      // given up on.
      if (near.level < 2 || near.heart == null || data.boards.contains(key)) {
        continue;
      }
      if (!level.isLoaded(near.heart)
          || level.getNearestPlayer(near.center.getX(), near.center.getY(), near.center.getZ(), 64, false) == null) {
        continue;
      }
      BlockPos spot = boardSpot(level, near.heart);
      if (spot == null) {
        // The failure count lives only in memory, so it restarts when the server restarts. The
        // sixth failure gives up for good.
        int fails = PLACE_TRIES.merge(key, 1, Integer::sum);
        if (fails > 5) {
          data.boards.add(key); // give up after repeated failures
        }
        continue;
      }
      net.minecraft.core.Direction facing = net.minecraft.core.Direction.getNearest(
          spot.getX() - near.heart.getX(), 0, spot.getZ() - near.heart.getZ());
      if (facing.getAxis().isVertical()) {
        facing = net.minecraft.core.Direction.SOUTH;
      }
      BlockState board = QuestItems.BOUNTY_BOARD.get().defaultBlockState()
          .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, facing);
      // Flag 3 updates neighbouring blocks and sends the change to clients.
      level.setBlock(spot, board, 3);
      data.boards.add(key);
      level.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
          spot.getX() + 0.5, spot.getY() + 1, spot.getZ() + 0.5, 10, 0.4, 0.4, 0.4, 0.02);
    }
  }

  /**
   * Keyed by colony key and not saved with the world.
   */
  private static final java.util.Map<String, Integer> PLACE_TRIES = new java.util.HashMap<>();

  /** A loaded, standable spot 2–4 blocks from the heart, at the heart's height or one below. */
  private static @Nullable BlockPos boardSpot(ServerLevel level, BlockPos heart) {
    for (int radius = 2; radius <= 4; radius++) {
      for (int dx = -radius; dx <= radius; dx++) {
        for (int dz = -radius; dz <= radius; dz++) {
          // Only cells on the square ring at this radius are tried. Inner rings come first, and at
          // each cell the heart's height is tried before one block below.
          if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
            continue;
          }
          for (int dy = 0; dy >= -1; dy--) {
            BlockPos at = heart.offset(dx, dy, dz);
            if (level.isLoaded(at) && QuestNpcs.isStandable(level, at)) {
              return at;
            }
          }
        }
      }
    }
    return null;
  }
}

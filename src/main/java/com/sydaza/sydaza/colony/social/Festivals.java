package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.creatures.CreatureBlocks;
import com.sydaza.sydaza.decor.DecorBlocks;
import com.sydaza.sydaza.decor.DecorParticles;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.FoodItems;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Colony festivals: scheduling, decorations, ambiance, the visiting merchant, the
 * delivery contest and its prizes.
 */
public final class Festivals {
    private Festivals() {
    }

    /** Length of a festival cycle, in in-world days. */
    public static final int CYCLE = 10;
    /** Day within the cycle of the Mycilian Spore Festival. */
    public static final int SPORES_DAY = 3;
    /** Day within the cycle of the Ignéen Forge Festival. */
    public static final int FORGES_DAY = 8;
    /** Length of the rarer Lucioles Festival cycle, in in-world days. */
    public static final int LUCIOLES_CYCLE = 30;
    /** Day within its cycle of the Lucioles Festival. */
    public static final int LUCIOLES_DAY = 15;

    private static final long DAY = 24000L;
    /** Marker tag identifying a festival merchant. */
    public static final String MERCHANT_TAG = "sydaza_festival_merchant";
    /** Tag prefix marking which festival instance a merchant belongs to. */
    private static final String KEY_PREFIX = "sydaza_festival_key:";

    /** A festival and the people whose contest it holds, if any. */
    public enum Festival {
        /** The Spore Festival: Mycilian contest. */
        SPORES(Faction.MYCILIAN, "fete_des_spores"),
        /** The Forge Festival: Ignéen contest. */
        FORGES(Faction.IGNEEN, "nuit_des_forges"),
        /** The Lucioles Festival: shared by every people, without a contest. */
        LUCIOLES(null, "fete_des_lucioles");

        /** Owner of the contest, or {@code null} for cross-faction festivals. */
        public final @Nullable Faction people;
        /** Stable id used in translation keys. */
        public final String id;

        Festival(@Nullable Faction people, String id) {
            this.people = people;
            this.id = id;
        }

        /** Whether this festival takes over the colony of {@code faction}. */
        public boolean concerns(Faction faction) {
            // A null people means every faction takes part.
            return people == null || people == faction;
        }

        /** The lang key stating its name. */
        public String translationKey() {
            return "festival.sydaza." + id;
        }

        /** Prosperity multiplier while this festival concerns a colony. */
        public double multiplier() {
            // 1.25 for the shared Lucioles Festival, 1.5 for a faction's own festival.
            return people == null ? 1.25 : 1.5;
        }

        /** Whether a community prize contest runs for this festival. */
        public boolean hasContest() {
            return people != null;
        }
    }

    /** Scores (delivered items) needed for the gold, silver and bronze thresholds. */
    private static final int[] THRESHOLDS = {24, 12, 6};

    /** Morale granted on the festival day. */
    private static final int MORALE = 15;
    /** Morale granted on the Lucioles night — less than for the faction festivals. */
    private static final int MORALE_FIREFLY = 8;
    /** How many contest items feed one automatic emerald payout. */
    private static final int ITEMS_PER_EMERALD = 8;
    /** Most emeralds a single player's contest deliveries can earn per festival. */
    private static final int CONTEST_EMERALDS = 8;

    /** Which festival is scheduled on {@code day}, if any. */
    public static @Nullable Festival scheduled(long day) {
        var config = SydazaConfig.INSTANCE;
        if (!SydazaConfig.on(config.festivalsEnabled)) {
            return null;
        }
        // Only every n-th cycle keeps its festivals.
        long every = Math.max(1, SydazaConfig.get(config.festivalEveryCycles));
        long inCycle = Math.floorMod(day, CYCLE);
        // floorMod and floorDiv keep negative days on the same schedule. With every = 2, day 13
        // lies in cycle 1 and is skipped, while day 23, in cycle 2, holds the Spore Festival.
        boolean cycleKept = Math.floorMod(Math.floorDiv(day, CYCLE), every) == 0;
        if (inCycle == SPORES_DAY && cycleKept) {
            return Festival.SPORES;
        }
        if (inCycle == FORGES_DAY && cycleKept) {
            return Festival.FORGES;
        }
        // The Lucioles cadence is counted in its own 30-day cycles: with every = 2, day 15 holds
        // it and day 45 does not. Since 30 is a multiple of 10, its day always falls on day 5 of
        // the short cycle, so it never competes with the two faction festivals.
        if (Math.floorMod(day, LUCIOLES_CYCLE) == LUCIOLES_DAY
                && Math.floorMod(Math.floorDiv(day, LUCIOLES_CYCLE), every) == 0) {
            return Festival.LUCIOLES;
        }
        return null;
    }

    /** The festival running now: a forced one while it lasts, otherwise the scheduled one. */
    public static @Nullable Festival current(Level level) {
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        SocialSavedData social = SocialSavedData.get(server);
        if (social.forcedFestival >= 0 && level.getGameTime() < social.forcedUntil) {
            // The saved index is clamped to the last festival, so an out-of-range value cannot
            // throw.
            return Festival.values()[Math.min(social.forcedFestival, Festival.values().length - 1)];
        }
        return scheduled(Quests.today(level));
    }

    /**
     * Identity of the festival currently in force, or -1: lets the world announce each
     * festival — scheduled or forced — exactly once, no matter how many colonies host it.
     */
    public static long instanceKey(Level level) {
        if (!(level instanceof ServerLevel server)) {
            return -1;
        }
        SocialSavedData social = SocialSavedData.get(server);
        if (social.forcedFestival >= 0 && level.getGameTime() < social.forcedUntil) {
            // Forced keys sit 2^40 above the scheduled ones, so they cannot meet a scheduled key
            // (day * 4 + ordinal) while the day count stays below 2^38. Two forced runs of the
            // same festival that end on the same tick share one key.
            return 1099511627776L + social.forcedUntil * 4 + social.forcedFestival;
        }
        var festival = scheduled(Quests.today(level));
        // Day times four plus the ordinal gives each festival day its own key: day 13 with SPORES
        // is 52, and day 18 with FORGES is 73. The factor 4 leaves room for the three ordinals.
        return festival == null ? -1 : Quests.today(level) * 4 + festival.ordinal();
    }

    /** Whether it is currently a festival for {@code faction}'s colonies. */
    public static boolean isFestival(Level level, Faction faction) {
        var festival = current(level);
        return festival != null && festival.concerns(faction);
    }

    /** Prosperity multiplier granted during a festival. */
    public static double prosperityMultiplier(Level level, ColonySavedData.Colony colony) {
        var festival = current(level);
        return festival != null && festival.concerns(colony.faction) ? festival.multiplier() : 1.0;
    }

    /** Days until {@code festival} comes around again, or -1 beyond the search window. */
    public static int daysUntil(Level level, Festival festival) {
        long today = Quests.today(level);
        // The longest cadence, stretched by the cycle setting.
        int horizon = LUCIOLES_CYCLE * Math.max(1, SydazaConfig.get(SydazaConfig.INSTANCE.festivalEveryCycles));
        // ahead = 0 counts today, so a festival scheduled today yields 0.
        for (int ahead = 0; ahead <= horizon; ahead++) {
            if (scheduled(today + ahead) == festival) {
                return ahead;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------- games (contest)

    /**
     * The item delivered to the merchant for the contest: glow caps for the Mycilians,
     * magma blocks for the Ignéens. The Lucioles Festival has no contest.
     */
    public static @Nullable Item contestItem(Festival festival) {
        return switch (festival) {
            case SPORES -> ModItems.GLOW_CAP.get();
            case FORGES -> Items.MAGMA_BLOCK;
            case LUCIOLES -> null;
        };
    }

    /* --------------------------------------------------------------------- global tick */

    /**
     * Announces a newly starting festival and resolves an ending one: ranks the
     * contestants, hands out the prizes and records the winners.
     */
    static void globalTick(ServerLevel overworld) {
        SocialSavedData social = SocialSavedData.get(overworld);
        long now = overworld.getGameTime();
        // The expired forced festival is cleared before current and instanceKey are read. This
        // tick therefore already sees the scheduled festival, or none, as the new instance.
        if (social.forcedFestival >= 0 && now >= social.forcedUntil) {
            social.forcedFestival = -1; // the forced festival is over
            social.setDirty();
        }
        var festival = current(overworld);
        long key = instanceKey(overworld);
        // A changed key closes the old instance and opens the new one, even when both are the same
        // festival type. end reads the contest scores, so it must run before they are cleared
        // below.
        if (social.festivalKey != key) {
            // The stored ordinal is range-checked, so saved data with an unknown index skips the
            // prize round instead of throwing.
            if (social.festival >= 0 && social.festival < Festival.values().length) {
                end(overworld.getServer(), social, Festival.values()[social.festival]);
            }
            social.contest.clear();
            social.festival = festival == null ? -1 : festival.ordinal();
            social.festivalKey = key;
            social.setDirty();
            if (festival != null) {
                start(overworld, festival);
            }
        }
    }

    private static void start(ServerLevel overworld, Festival festival) {
        MinecraftServer server = overworld.getServer();
        SocialSavedData social = SocialSavedData.get(overworld);
        long now = overworld.getGameTime();
        // A scheduled festival ends at the start of the next day: today 13 gives 14 * 24000 =
        // 336000. A forced one ends at its own deadline.
        long until = social.forcedFestival >= 0 && now < social.forcedUntil
                ? social.forcedUntil : (Quests.today(overworld) + 1) * DAY;
        Item contest = contestItem(festival);
        Component body = contest == null
                ? Calendar.festivalText(festival)
                : Component.translatable("calendar.sydaza.festival.start_contest",
                        Calendar.festivalText(festival), THRESHOLDS[0]);
        // A forced festival dates its calendar entry from the current tick, a scheduled one from
        // the first tick of today.
        Calendar.event(CalendarType.FESTIVAL).key("festival").people(festival.people)
                .title(Component.translatable(festival.translationKey())).detail(body)
                .from(social.forcedFestival >= 0 ? now : Quests.today(overworld) * DAY).until(until)
                .record(overworld).toastAll(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.serverLevel().playSound(null, player.blockPosition(),
                    SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.8F, 1.0F);
            player.serverLevel().playSound(null, player.blockPosition(),
                    SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        // Morale boost for the concerned colonies — less for a cross-faction festival.
        for (ServerLevel level : server.getAllLevels()) {
            for (ColonySavedData.Colony colony : ColonySavedData.get(level).all(level)) {
                if (festival.concerns(colony.faction)) {
                    // Lucioles grants 8 morale and the faction festivals 15. The colonies of every
                    // level are visited, not only the overworld's.
                    MoraleBridge.add(level, colony, festival.people == null ? MORALE_FIREFLY : MORALE);
                }
            }
        }
    }

    // ---------------------------------------------------------------------- end + prizes

    private static void end(MinecraftServer server, SocialSavedData social, Festival festival) {
        // The calendar entry is closed for every festival, before the early return for those
        // without a contest or without any delivery.
        Calendar.finish(server.overworld(), "festival", null);
        if (!festival.hasContest() || social.contest.isEmpty()) {
            return;
        }
        MutableComponent winners = Component.empty();
        int written = 0;
        List<Map.Entry<UUID, Integer>> ranking = new ArrayList<>(social.contest.entrySet());
        ranking.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        int nextMedal = 0; // each medal goes to one player only
        for (var entry : ranking) {
            UUID id = entry.getKey();
            int score = entry.getValue();

            // Rank decides the reward (gold ≥ 24, silver ≥ 12, bronze ≥ 6); each medal is handed out once.
            List<ItemStack> stacks = new ArrayList<>();
            int standing = 0;
            int rank = -1;
            // Medals go out in rank order, each at most once: scores of 30, 20 and 8 earn gold,
            // silver and bronze. Any further player gets the consolation of two treats and no
            // standing.
            while (nextMedal < THRESHOLDS.length && score < THRESHOLDS[nextMedal]) {
                nextMedal++;
            }
            if (nextMedal < THRESHOLDS.length) {
                rank = nextMedal;
                nextMedal++;
            }
            switch (rank) {
                case 0 -> {
                    // Only gold earns a crown.
                    stacks.add(new ItemStack(crown(festival)));
                    stacks.add(Currency.stack(festival.people, 12));
                    stacks.add(fireworks(festival, 6));
                    standing = 8;
                }
                case 1 -> {
                    stacks.add(Currency.stack(festival.people, 8));
                    stacks.add(fireworks(festival, 4));
                    standing = 5;
                }
                case 2 -> {
                    stacks.add(Currency.stack(festival.people, 5));
                    stacks.add(fireworks(festival, 2));
                    standing = 3;
                }
                default -> stacks.add(new ItemStack(treat(festival), 2));
            }
            // Winners are named from the profile cache.
            String name = server.getProfileCache() == null
                    ? null : server.getProfileCache().get(id).map(GameProfile::getName).orElse(null);
            // A medallist whose name is missing from the profile cache still gets the prize but is
            // left out of the podium, which can leave the podium empty.
            if (rank >= 0 && name != null) {
                // The counter only places commas between names. Below, it also decides whether
                // anything is announced.
                if (written++ > 0) {
                    winners.append(Component.literal(", "));
                }
                winners.append(Component.translatable("calendar.sydaza.festival.winner", rank + 1, name, score));
            }
            Rewards.give(server, social, id, stacks, festival.people, standing,
                    Component.translatable(rank >= 0 ? "festival.sydaza.prize" : "festival.sydaza.consolation",
                            Component.translatable(festival.translationKey()), score));
        }
        // The podium is announced only when a named player placed.
        if (written > 0) {
            Calendar.note(CalendarType.FESTIVAL).people(festival.people)
                    .title(Component.translatable("calendar.sydaza.festival.contest_title",
                            Component.translatable(festival.translationKey())))
                    .detail(Component.translatable("calendar.sydaza.festival.winners", winners))
                    .record(server.overworld()).toastAll(server);
        }
        // Scores are emptied once the prizes are out.
        social.contest.clear();
        social.setDirty();
    }

    /* --------------------------------------------------------------- per-colony tick */

    /**
     * Per colony: decorates it, brings in the merchant and plays the ambiance while a
     * festival concerns it. Each festival instance (scheduled or forced) gets its own set
     * of decorations. Otherwise merchants are dismissed and the decorations taken down.
     */
    static void colonyTick(ServerLevel level, ColonySavedData.Colony colony, SocialSavedData social) {
        SocialSavedData.ColonyState state = social.state(colony);
        var festival = current(level);
        long key = instanceKey(level);
        boolean concerned = festival != null && festival.concerns(colony.faction);
        if (!concerned) {
            // Between two festivals — or during another people's: the merchants leave and
            // the decorations of the previous one come down.
            if (state.decoratedFor != -1 || state.merchantFor != -1) {
                dismissMerchants(level, colony);
                if (state.merchantFor != -1) {
                    state.merchantFor = -1;
                    state.merchant = null;
                    social.setDirty();
                }
            }
            // decoratedFor is reset only once every entry has been handled. Entries in unloaded
            // chunks keep it set, so the takedown is retried on later ticks.
            if (state.decoratedFor != -1 && takeDown(level, state)) {
                state.decoratedFor = -1;
                social.setDirty();
            }
            return;
        }
        if (state.decoratedFor != key) {
            // A new key replaces the decorations, even for the same festival type. The result of
            // takeDown is not awaited here: entries in unloaded chunks stay in the list alongside
            // the new ones and are handled by a later takedown.
            takeDown(level, state); // never leave a previous instance behind before decorating anew
            decorate(level, colony, state, festival);
            state.decoratedFor = key;
            social.setDirty();
        }
        // Only faction festivals bring a merchant. Lucioles has no contest and no stock.
        if (festival.people != null) {
            ensureMerchant(level, colony, state, social, festival, key);
        }
        ambiance(level, colony, festival);
    }

    /* ------------------------------------------------------------------- decorations */

    /** The floor decoration of each festival: the people's torch, or creature pots for the Lucioles. */
    private static Block floorDecoration(Festival festival) {
        return switch (festival) {
            case SPORES -> DecorBlocks.SPORE_TORCH.get();
            case FORGES -> DecorBlocks.EMBER_TORCH.get();
            case LUCIOLES -> CreatureBlocks.LUMIERE_EN_POT.get();
        };
    }

    /** The hanging counterpart, placed under roofs; {@link #decorate} sets it hanging. */
    private static Block hangingDecoration(Festival festival) {
        return switch (festival) {
            case SPORES -> DecorBlocks.SPORE_LAMP.get();
            case FORGES -> DecorBlocks.EMBER_LAMP.get();
            case LUCIOLES -> CreatureBlocks.LUMIERE_EN_POT.get();
        };
    }

    /** Maps the unlit and wall variants of the festival torches back to their standing torch. */
    private static Block family(Block block) {
        if (block == DecorBlocks.SPORE_TORCH_OUT.get() || block == DecorBlocks.SPORE_WALL_TORCH.get()
                || block == DecorBlocks.SPORE_WALL_TORCH_OUT.get()) {
            return DecorBlocks.SPORE_TORCH.get();
        }
        if (block == DecorBlocks.EMBER_TORCH_OUT.get() || block == DecorBlocks.EMBER_WALL_TORCH.get()
                || block == DecorBlocks.EMBER_WALL_TORCH_OUT.get()) {
            return DecorBlocks.EMBER_TORCH.get();
        }
        return block;
    }

    /** Whether {@code state} is one of the festival decoration blocks, any torch variant included. */
    public static boolean isDecorationBlock(BlockState state) {
        Block block = family(state.getBlock());
        return block == DecorBlocks.SPORE_TORCH.get() || block == DecorBlocks.EMBER_TORCH.get()
                || block == CreatureBlocks.LUMIERE_EN_POT.get()
                || block == DecorBlocks.SPORE_LAMP.get() || block == DecorBlocks.EMBER_LAMP.get();
    }

    /**
     * Decorates the colony: twelve decorations on a ring around the center, every third
     * one hung under a roof when there is one close above. Every placed block is
     * remembered so it can be removed afterwards.
     */
    private static void decorate(ServerLevel level, ColonySavedData.Colony colony,
                                 SocialSavedData.ColonyState state, Festival festival) {
        Block floorBlock = floorDecoration(festival);
        Block hangingBlock = hangingDecoration(festival);
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * 2 * i / 12;
            // Twelve positions 30 degrees apart, at radius 6 on even steps and 9 on odd ones. Step
            // 3 lands 9 blocks along +Z, and step 6 lands 6 blocks along -X.
            int radius = 6 + (i % 2) * 3;
            BlockPos column = colony.center.offset(
                    (int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
            var floor = floorSpot(level, column);
            // A column with no usable spot is skipped, so fewer than twelve decorations may be
            // placed.
            if (floor == null) {
                continue;
            }
            // Steps 1, 4, 7 and 10 try the hanging block first. They fall back to the floor spot
            // when no roof is found or the block cannot survive there.
            if (i % 3 == 1) {
                // Hanging lantern under a roof, if there is one close above.
                BlockPos hang = underRoof(level, floor);
                var hanging = hangingBlock.defaultBlockState();
                // Set only when the block has the property, since the Lucioles pot serves as both
                // the floor and the hanging decoration.
                if (hanging.hasProperty(LanternBlock.HANGING)) {
                    hanging = hanging.setValue(LanternBlock.HANGING, true);
                }
                if (hang != null && hanging.canSurvive(level, hang)) {
                    place(level, state, hang, hanging);
                    continue;
                }
            }
            var posted = floorBlock.defaultBlockState();
            if (posted.canSurvive(level, floor)) {
                place(level, state, floor, posted);
            }
        }
    }

    private static void place(ServerLevel level, SocialSavedData.ColonyState state,
                              BlockPos pos, BlockState blockState) {
        level.setBlock(pos, blockState, Block.UPDATE_ALL);
        // The block id is stored with the position so that takeDown can tell whether the same
        // decoration still stands. The position is made immutable because a mutable one could
        // change after it is stored.
        state.decorations.add(new SocialSavedData.Decoration(
                pos.immutable(), BuiltInRegistries.BLOCK.getKey(blockState.getBlock())));
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.2, 0.2, 0.2, 0);
    }

    /** Two free blocks over a sturdy, dry, non-farmland floor near {@code column}, not beside a door. */
    private static @Nullable BlockPos floorSpot(ServerLevel level, BlockPos column) {
        // Search order: the column itself, then one up, one down, two up, two down, out to eight
        // each way. The first unloaded position ends the search with no spot.
        for (int dy = 0; dy <= 8; dy++) {
            for (int sign : new int[]{1, -1}) {
                BlockPos pos = column.offset(0, dy * sign, 0);
                if (!level.isLoaded(pos)) {
                    return null;
                }
                BlockState below = level.getBlockState(pos.below());
                // The spot needs air there and above, a sturdy top face below that is neither
                // farmland nor holding fluid, and no door on any horizontal side.
                if (level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
                        && below.isFaceSturdy(level, pos.below(), Direction.UP)
                        && !(below.getBlock() instanceof FarmBlock) && below.getFluidState().isEmpty()
                        && !nearDoor(level, pos)) {
                    return pos;
                }
                if (dy == 0) {
                    break; // both signs give the same block
                }
            }
        }
        return null;
    }

    private static boolean nearDoor(ServerLevel level, BlockPos pos) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(pos.relative(side)).getBlock() instanceof DoorBlock) {
                return true;
            }
        }
        return false;
    }

    /** The air block just under a roof within reach above {@code floor}, with enough headroom, or {@code null}. */
    private static @Nullable BlockPos underRoof(ServerLevel level, BlockPos floor) {
        // The first non-air block from 3 to 9 above the floor is the roof. The block under it must
        // be air and at least 3 above the floor (up ≥ 4). A roof found exactly 3 up gives no spot,
        // and so does nothing within 9.
        for (int up = 3; up <= 9; up++) {
            BlockPos pos = floor.above(up);
            if (!level.getBlockState(pos).isAir()) {
                BlockPos hang = pos.below();
                return level.getBlockState(hang).isAir() && up >= 4 ? hang : null;
            }
        }
        return null;
    }

    /**
     * Removes the decorations this colony placed, only where they still stand, and reports
     * whether every one could be handled (entries in unloaded chunks are kept for later).
     */
    private static boolean takeDown(ServerLevel level, SocialSavedData.ColonyState state) {
        boolean done = true;
        var iter = state.decorations.iterator();
        while (iter.hasNext()) {
            var decoration = iter.next();
            if (!level.isLoaded(decoration.pos())) {
                // Entries in unloaded chunks stay in the list and make the result false.
                done = false; // retried once the chunk is loaded
                continue;
            }
            BlockState current = level.getBlockState(decoration.pos());
            // Still the same decoration (or another variant of it): set air;
            // otherwise let go of the entry without touching whatever took its place.
            Block placed = BuiltInRegistries.BLOCK.get(decoration.block());
            // Compared by family, so a torch that went out or was swapped for its wall variant is
            // still removed.
            if (family(current.getBlock()) == family(placed)) {
                level.setBlock(decoration.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            // The entry is dropped whether or not the block matched, so a block built over the
            // spot is never touched later.
            iter.remove();
        }
        return done;
    }

    /**
     * Forgets the decoration recorded at {@code pos} by the nearest colony. Returns whether
     * something was forgotten.
     */
    private static boolean forgetDecoration(ServerLevel level, BlockPos pos) {
        // Only the nearest colony within 24 blocks is checked, and only an entry at exactly this
        // position counts.
        var colony = ColonySavedData.get(level).nearest(level, pos, 24);
        if (colony == null) {
            return false;
        }
        SocialSavedData social = SocialSavedData.get(level);
        if (social.state(colony).decorations.removeIf(d -> d.pos().equals(pos))) {
            social.setDirty();
            return true;
        }
        return false;
    }

    /** A decoration block is broken: forget it and clear the block. Returns whether handled. */
    public static boolean onDecorationBroken(ServerLevel level, BlockPos pos, BlockState state) {
        // Only recorded decorations are handled. The same blocks bought from the merchant and
        // placed by a player fall through unchanged.
        if (isDecorationBlock(state) && forgetDecoration(level, pos)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /** A decoration block is about to drop: forget it. Returns whether it was one of ours. */
    public static boolean onDecorationDrops(ServerLevel level, BlockPos pos, BlockState state) {
        return isDecorationBlock(state) && forgetDecoration(level, pos);
    }

    /**
     * Whether a dropped item is a decoration block lying where one of our decorations
     * still stands; that decoration is forgotten if so.
     */
    public static boolean isDecorationDrop(ServerLevel level, ItemEntity item) {
        Block dropped = Block.byItem(item.getItem().getItem());
        // Items that are not blocks map to air and are rejected first.
        if (dropped == Blocks.AIR || !isDecorationBlock(dropped.defaultBlockState())) {
            return false;
        }
        BlockPos pos = item.blockPosition();
        // The decoration must still stand where the item lies. Forgetting it is a side effect of a
        // true result.
        return level.isLoaded(pos) && isDecorationBlock(level.getBlockState(pos)) && forgetDecoration(level, pos);
    }

    /**
     * Explosion cleanup: decorations caught in the blast are removed from the blown list,
     * cleared without drops and forgotten.
     */
    public static void onExplosion(ServerLevel level, List<BlockPos> blown) {
        // Recorded decorations are taken out of the blown list and cleared here without drops.
        // Every other position in the list is left as it was.
        blown.removeIf(pos -> {
            BlockState state = level.getBlockState(pos);
            if (isDecorationBlock(state) && forgetDecoration(level, pos)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                return true;
            }
            return false;
        });
    }

    /**
     * Ambiance: glowing motes around the center, flames or spore blossoms for the faction
     * festivals, little fireworks and the residents' celebration.
     */
    private static void ambiance(ServerLevel level, ColonySavedData.Colony colony, Festival festival) {
        BlockPos center = colony.center;

        // Motes in the festival's own particle.
        ParticleOptions motes = switch (festival) {
            case SPORES -> DecorParticles.SPORE_GLOW.get();
            case FORGES -> DecorParticles.EMBER_SPARK.get();
            case LUCIOLES -> DecorParticles.FIREFLY_GLOW.get();
        };
        for (int i = 0; i < 4; i++) {
            // Four bursts at random points in a 20 by 20 square around the center, 1 to 5 blocks
            // up.
            double x = center.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 20;
            double z = center.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 20;
            double y = center.getY() + 1 + level.random.nextDouble() * 4;
            level.sendParticles(motes, x, y, z, 8, 1.5, 1.0, 1.5, 0.01);
        }
        // Flames over the Forge Festival, falling spore blossoms over the Spore Festival.
        if (festival == Festival.FORGES) {
            level.sendParticles(ParticleTypes.FLAME, center.getX() + 0.5, center.getY() + 1.5,
                    center.getZ() + 0.5, 10, 4.0, 1.0, 4.0, 0.01);
        } else if (festival == Festival.SPORES) {
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.getX() + 0.5, center.getY() + 4,
                    center.getZ() + 0.5, 16, 6.0, 1.5, 6.0, 0.0);
        }
        // Little fireworks more often after dark.
        long time = level.getDayTime() % DAY;
        // Night runs from day time 13000 to 22999 of each 24000-tick day. A firework then fires on
        // one call in 3, otherwise on one in 7.
        boolean night = time >= 13000 && time < 23000;
        if (level.random.nextInt(night ? 3 : 7) == 0) {
            launchFirework(level, center, festival);
        }
        celebrate(level, colony, festival);
    }

    /** A little firework near the center, in the festival's colours. */
    private static void launchFirework(ServerLevel level, BlockPos center, Festival festival) {
        // Somewhere standable near the center.
        BlockPos spot = SocialUtil.standable(level,
                center.offset(level.random.nextInt(11) - 5, 0, level.random.nextInt(11) - 5), 3, 4);
        // No standable spot near the random offset of -5 to 5 blocks: no firework this time.
        if (spot == null) {
            return;
        }
        SocialUtil.firework(level, spot, fireworks(festival, 1));
    }

    /** The residents celebrate: a couple of them gesture and the bard plays the festival tune. */
    private static void celebrate(ServerLevel level, ColonySavedData.Colony colony, Festival festival) {
        List<MycilianEntity> residents = level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(24, 10, 24),
                m -> m.isAlive() && !m.isWild() && m.getFaction() == colony.faction && !m.isResting());
        // At most two picks, drawn with replacement, so one resident may gesture twice. With no
        // residents the loop does not run, which keeps nextInt away from a zero bound.
        for (int i = 0; i < Math.min(2, residents.size()); i++) {
            MycilianEntity resident = residents.get(level.random.nextInt(residents.size()));
            if (resident.getTarget() == null) { // not while fighting
                resident.triggerAnim("action", "gesture");
            }
        }
        // The colony's bard plays the festival tune.
        for (MycilianEntity resident : residents) {
            // The role is matched by its name, and only the first bard found plays.
            if (resident.getRole().name().equals("BARD")) {
                playTune(level, resident.blockPosition(), festival);
                break;
            }
        }
    }

    /** Pentatonic pitches over two octaves. */
    private static final float[] SCALE = {0.5F, 0.561F, 0.667F, 0.749F, 0.841F, 1.0F, 1.122F, 1.335F, 1.498F, 1.682F, 2.0F};

    /** Price reduction on the merchant's sales for a player wearing the festival crown. */
    public static final double CROWN_DISCOUNT = 0.20;

    /** Plays the festival music at the musician's spot. */
    private static void playTune(ServerLevel level, BlockPos spot, Festival festival) {
        Holder<SoundEvent> lead = switch (festival) {
            case SPORES -> SoundEvents.NOTE_BLOCK_FLUTE;
            case FORGES -> SoundEvents.NOTE_BLOCK_BANJO;
            case LUCIOLES -> SoundEvents.NOTE_BLOCK_HARP;
        };
        Holder<SoundEvent> beat = switch (festival) {
            case SPORES -> SoundEvents.NOTE_BLOCK_CHIME;
            case FORGES -> SoundEvents.NOTE_BLOCK_BASEDRUM;
            case LUCIOLES -> SoundEvents.NOTE_BLOCK_BELL;
        };
        // A short phrase: two lead notes, then the beat.
        int root = level.random.nextInt(SCALE.length - 4);
        level.playSound(null, spot, lead.value(), SoundSource.RECORDS, 1.2F, SCALE[root]);
        level.playSound(null, spot, lead.value(), SoundSource.RECORDS, 1.0F, SCALE[root + 2]);
        level.playSound(null, spot, beat.value(), SoundSource.RECORDS, 0.9F, SCALE[root + 4]);
        level.sendParticles(ParticleTypes.NOTE, spot.getX() + 0.5, spot.getY() + 2.2, spot.getZ() + 0.5,
                3, 0.4, 0.2, 0.4, 1.0);
    }

    /* --------------------------------------------------------------- merchant */

    /**
     * The visiting merchant: spawned once per festival instance at a standable spot near
     * the center, selling the festival treats and fireworks. An existing one is recorded
     * instead of spawning another.
     */
    private static void ensureMerchant(ServerLevel level, ColonySavedData.Colony colony,
                                       SocialSavedData.ColonyState state, SocialSavedData social,
                                       Festival festival, long key) {
        // Once a merchant is recorded for this key nothing more is done, even if that merchant is
        // gone.
        if (state.merchantFor == key) {
            return; // already handled for this festival instance
        }
        // Already present (tag + marked for this festival instance)? Recorded, not respawned.
        var existing = level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(48, 24, 48),
                m -> m.isAlive() && m.getTags().contains(MERCHANT_TAG)
                        && m.getTags().contains(KEY_PREFIX + key));
        // The search requires the instance tag, so a merchant from a previous instance is never
        // adopted and one reloaded after a restart is found again.
        if (!existing.isEmpty()) {
            state.merchantFor = key;
            state.merchant = existing.get(0).getUUID();
            social.setDirty();
            return;
        }
        // Spawning waits until entities within 48 blocks are loaded, so a merchant that is already
        // present but not yet loaded is not doubled.
        if (!SocialUtil.entitiesLoadedAround(level, colony.center, 48)) {
            return; // will come once the area is loaded
        }
        // A standable spot five blocks from the center, in a random direction.
        BlockPos spawnPos = null;
        // Up to eight random directions, each at distance 5.
        for (int attempt = 0; attempt < 8 && spawnPos == null; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            BlockPos column = colony.center.offset(
                    (int) Math.round(Math.cos(angle) * 5.0), 0,
                    (int) Math.round(Math.sin(angle) * 5.0));
            spawnPos = SocialUtil.standable(level, column, 3, 4);
        }
        if (spawnPos == null) {
            return; // no free spot around: retried on a later tick
        }
        // Spawned as a cook of the colony's people, then given the tags, name and stock of a
        // merchant.
        MycilianEntity merchant = (MycilianEntity) ModEntities.colonist(colony.faction, ColonistRole.COOK).create(level);
        if (merchant == null) {
            return;
        }
        merchant.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                level.random.nextFloat() * 360.0F, 0.0F);
        merchant.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null);
        merchant.setHome(colony.center);
        merchant.addTag(MERCHANT_TAG);
        merchant.addTag(KEY_PREFIX + key);
        merchant.setCustomName(Component.translatable("entity.sydaza.festival_merchant",
                Component.translatable(festival.translationKey())));
        merchant.setCustomNameVisible(true);
        // Marked persistent so it does not despawn before it is dismissed.
        merchant.setPersistenceRequired();
        // The merchant's own stock.
        MerchantOffers offers = merchant.getOffers();
        // The role's own trades are cleared before the festival stock goes in.
        offers.clear();
        offers.addAll(offers(festival));
        merchant.getPersistentData().putInt("sydaza_extra_offers", 0xFF);
        // The colony records the merchant only when the spawn succeeded, so a failed spawn is
        // retried on a later tick.
        if (level.addFreshEntity(merchant)) {
            state.merchantFor = key;
            state.merchant = merchant.getUUID();
            social.setDirty();
            level.sendParticles(ParticleTypes.FIREWORK, spawnPos.getX() + 0.5, spawnPos.getY() + 1.0,
                    spawnPos.getZ() + 0.5, 20, 0.4, 0.6, 0.4, 0.05);
            SocialUtil.tellNear(level, colony.center, 80, Component.translatable(
                    "festival.sydaza.merchant_arrived", Component.translatable(festival.translationKey())), true);
        }
    }

    /** Dismisses the festival merchants around a colony. */
    private static void dismissMerchants(ServerLevel level, ColonySavedData.Colony colony) {
        for (MycilianEntity merchant : level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(colony.center).inflate(48, 24, 48), m -> m.getTags().contains(MERCHANT_TAG))) {
            level.sendParticles(ParticleTypes.POOF, merchant.getX(), merchant.getY() + 1.0,
                    merchant.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
            merchant.discard();
        }
    }

    /**
     * Whether {@code entity} is a festival merchant that does not belong to the festival in
     * force, or a duplicate of the merchant its colony has recorded. A matching merchant
     * its colony has not recorded yet is recorded here and kept.
     */
    public static boolean isStaleMerchant(ServerLevel level, Entity entity) {
        if (!entity.getTags().contains(MERCHANT_TAG)) {
            return false; // not a festival merchant
        }
        long key = instanceKey(level);
        var festival = current(level);
        Faction people = SocialUtil.peopleOf(entity);
        boolean concerned = festival != null && festival.people != null && people == festival.people;
        // A merchant of another people, one seen during a festival without a contest, or one
        // carrying an older instance tag is stale.
        if (!concerned || !entity.getTags().contains(KEY_PREFIX + key)) {
            return true; // wrong festival, or a previous instance
        }
        // The right festival: kept if it is the recorded merchant of the nearest colony of its people,
        // or recorded on the spot when that colony has none yet.
        var home = entity instanceof MycilianEntity e && e.getHome() != null
                ? e.getHome() : entity.blockPosition();
        var colony = ColonySavedData.get(level).nearest(level, home, 64, people);
        if (colony == null) {
            // No colony of its people within 64 blocks: the merchant is kept.
            return false;
        }
        SocialSavedData social = SocialSavedData.get(level);
        SocialSavedData.ColonyState state = social.state(colony);
        // Once a merchant is recorded for this instance, any other one with the same tag is a
        // duplicate.
        if (state.merchantFor == key && state.merchant != null) {
            // Only the recorded merchant stays.
            return !state.merchant.equals(entity.getUUID());
        }
        // No merchant is recorded yet for this instance, so this one is adopted. That also keeps
        // ensureMerchant from spawning another.
        state.merchantFor = key;
        state.merchant = entity.getUUID();
        social.setDirty();
        return false;
    }

    /**
     * The merchant's stock: treats, feasts, drinks, fireworks, decorations and the crown,
     * priced in emeralds and then converted to the people's currency.
     */
    private static List<MerchantOffer> offers(Festival festival) {
        boolean spores = festival == Festival.SPORES;
        MerchantOffers offers = new MerchantOffers();
        // Prices are set in emeralds here, and convertOffers turns them into the people's
        // currency. Every festival other than the Spore Festival gets the Ignéen stock.
        offers.add(sell(3, new ItemStack(treat(festival), 2), 16));
        offers.add(sell(4, new ItemStack(spores ? FoodItems.MYCILIAN_FEAST.get() : FoodItems.IGNEEN_FEAST.get()), 6));
        offers.add(sell(2, new ItemStack(spores ? FoodItems.SPORE_MEAD.get() : FoodItems.EMBER_GROG.get()), 12));
        offers.add(sell(3, fireworks(festival, 4), 16));
        offers.add(sell(2, new ItemStack(spores ? DecorBlocks.SPORE_TORCH.get() : DecorBlocks.EMBER_TORCH.get(), 4), 12));
        offers.add(sell(4, new ItemStack(spores ? DecorBlocks.SPORE_LAMP.get() : DecorBlocks.EMBER_LAMP.get()), 8));
        offers.add(sell(6, new ItemStack(CreatureBlocks.LUMIERE_EN_POT.get(), 2), 6));
        offers.add(sell(20, new ItemStack(crown(festival)), 1));
        // Prices in the people's own currency.
        Currency.convertOffers(offers, spores ? Faction.MYCILIAN : Faction.IGNEEN);
        return offers;
    }

    private static MerchantOffer sell(int emeralds, ItemStack result, int uses) {
        // Each offer allows the given number of uses, grants 4 experience per trade and has a 0.05
        // price multiplier.
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), result, uses, 4, 0.05F);
    }

    /** The festival treat: ember bun for the Forge Festival, spore donut otherwise. */
    public static Item treat(Festival festival) {
        return festival == Festival.FORGES ? SocialItems.EMBER_BUN.get() : SocialItems.SPORE_DONUT.get();
    }

    /** The festival crown: ember crown for the Forge Festival, spore crown otherwise. */
    public static Item crown(Festival festival) {
        return festival == Festival.FORGES ? SocialItems.EMBER_CROWN.get() : SocialItems.SPORE_CROWN.get();
    }

    /** Fireworks in the festival's palette. */
    public static ItemStack fireworks(Festival festival, int count) {
        IntList colors;
        IntList fade;
        switch (festival) {
            case SPORES -> {
                colors = IntList.of(0x3FE0D0, 0x6CFF7A);
                fade = IntList.of(0x1E6F80);
            }
            case FORGES -> {
                colors = IntList.of(0xFF7A1A, 0xD8332B);
                fade = IntList.of(0xFFD25A);
            }
            default -> {
                // Lucioles: gold and green, fading to white.
                colors = IntList.of(0xF2E85C, 0xB7F25C);
                fade = IntList.of(0xFFFFFF);
            }
        }
        ItemStack stack = new ItemStack(Items.FIREWORK_ROCKET, count);
        // Flight duration 1 with two explosions: a large ball with trail and twinkle, and a star
        // with twinkle only.
        stack.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(
                new FireworkExplosion(FireworkExplosion.Shape.LARGE_BALL, colors, fade, true, true),
                new FireworkExplosion(FireworkExplosion.Shape.STAR, colors, fade, false, true))));
        stack.set(DataComponents.ITEM_NAME, Component.translatable("item.sydaza.festival_firework",
                Component.translatable(festival.translationKey())));
        return stack;
    }

    /* ------------------------------------------------------------ player interaction */

    /**
     * Right-clicking the merchant with the contest item: the whole stack counts toward the
     * player's score and pays emeralds; a player hostile to the people is refused. Returns
     * whether the interaction was handled; otherwise the trade window opens.
     */
    static boolean onMerchantInteract(ServerPlayer player, MycilianEntity merchant, ItemStack held) {
        if (!merchant.getTags().contains(MERCHANT_TAG)) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        var festival = current(level);
        // Only the merchant of the running festival's own people takes deliveries. During
        // Lucioles, or a festival of the other people, the interaction falls through to trading.
        if (festival == null || festival.people == null || festival.people != merchant.getFaction()) {
            return false;
        }
        Item wanted = contestItem(festival);
        if (wanted == null || !held.is(wanted)) {
            return false; // anything else: the trade window opens
        }
        if (SocialUtil.hostileTo(player, merchant.getFaction())) {
            player.displayClientMessage(Component.translatable("message.sydaza.merchant_refuses"), true);
            // Returning true after the refusal keeps the trade window closed as well.
            return true;
        }
        SocialSavedData social = SocialSavedData.get(level);
        // The whole held stack is counted and consumed.
        int delivered = held.getCount();
        int before = social.contest.getOrDefault(player.getUUID(), 0);
        int score = before + delivered;
        social.contest.put(player.getUUID(), score);
        social.setDirty();
        held.shrink(delivered);
        level.sendParticles(festival == Festival.FORGES ? ParticleTypes.LAVA : ParticleTypes.HAPPY_VILLAGER,
                merchant.getX(), merchant.getY() + 1.2, merchant.getZ(), 8, 0.3, 0.3, 0.3, 0);
        // Deliveries pay one emerald per 8 items, capped, counted over the whole score
        // so it does not matter how many visits it took.
        int paidBefore = Math.min(CONTEST_EMERALDS, before / ITEMS_PER_EMERALD);
        int paidAfter = Math.min(CONTEST_EMERALDS, score / ITEMS_PER_EMERALD);
        int owed = paidAfter - paidBefore;
        if (owed > 0) {
            Currency.give(player, merchant.getFaction(), owed);
        }
        // The cap message appears only on the delivery that reaches the cap.
        if (paidAfter >= CONTEST_EMERALDS && paidBefore < CONTEST_EMERALDS) {
            player.displayClientMessage(Component.translatable("festival.sydaza.emeralds_paid",
                    Currency.amount(merchant.getFaction(), CONTEST_EMERALDS)).withStyle(ChatFormatting.GRAY), false);
        }
        // Rank counts only strictly higher scores, so tied players share a rank.
        int rank = 1 + (int) social.contest.values().stream().filter(other -> other > score).count();
        player.displayClientMessage(Component.translatable("festival.sydaza.delivered",
                delivered, wanted.getDescription(), score, rank), false);
        level.playSound(null, merchant.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 1.0F);
        merchant.triggerAnim("action", "gesture");
        participated(player, festival);
        return true;
    }

    /** Grants the participation advancement of the Spore or Forge Festival. */
    static void participated(ServerPlayer player, Festival festival) {
        if (festival == Festival.SPORES) {
            ModAdvancements.grant(player, "social/fete_des_spores");
        } else if (festival == Festival.FORGES) {
            ModAdvancements.grant(player, "social/nuit_des_forges");
        }
    }

    /**
     * Opening the merchant: a player wearing the festival's crown gets 20% off the sales,
     * at least one coin each, as a special price.
     */
    static void applyCrownDiscount(ServerPlayer player, MycilianEntity merchant) {
        if (!merchant.getTags().contains(MERCHANT_TAG)) {
            return;
        }
        var festival = current(player.serverLevel());
        if (festival == null || festival.people == null || festival.people != merchant.getFaction()
                || !player.getItemBySlot(EquipmentSlot.HEAD).is(crown(festival))) {
            return;
        }
        for (MerchantOffer offer : merchant.getOffers()) {
            // Only the sales get the discount.
            if (Currency.isSale(offer)) {
                // The discount is 20% of the base cost, rounded, and at least one. A base of 20
                // gives 4 off; a base of 2 gives 0.4, which is raised to 1.
                offer.addToSpecialPriceDiff(-Math.max(1, (int) Math.round(offer.getBaseCostA().getCount() * CROWN_DISCOUNT)));
            }
        }
        player.displayClientMessage(Component.translatable("festival.sydaza.crown_discount",
                Component.translatable(festival.translationKey())).withStyle(ChatFormatting.GOLD), true);
    }

    static void onTrade(ServerPlayer player, MycilianEntity merchant) {
        if (merchant.getTags().contains(MERCHANT_TAG)) {
            // Any merchant that is not Mycilian counts as belonging to the Forge Festival.
            participated(player, merchant.getFaction() == Faction.MYCILIAN ? Festival.SPORES : Festival.FORGES);
        }
    }

    /* -------------------------------------------------------------------- calendar */

    /**
     * The calendar lines. Without {@code schedule}, only the ongoing festival and its
     * contest, if any; with it, also the days until the other festivals and the day in the
     * current cycle.
     */
    public static List<Component> calendar(ServerLevel level) {
        return calendar(level, false);
    }

    public static List<Component> calendar(ServerLevel level, boolean schedule) {
        List<Component> lines = new ArrayList<>();
        var now = current(level);
        if (now != null) {
            lines.add(Component.translatable("diplomacy.sydaza.festival_now",
                    Component.translatable(now.translationKey())).withStyle(ChatFormatting.YELLOW));
            Item treat = Festivals.contestItem(now);
            if (treat != null) {
                // The line shows how many players delivered, not how many items.
                lines.add(Component.translatable("diplomacy.sydaza.contest_line",
                        treat.getDescription(), SocialSavedData.get(level).contest.size()));
            }
        }
        if (!schedule) {
            if (lines.isEmpty()) {
                lines.add(Component.translatable("diplomacy.sydaza.festival_none")
                        .withStyle(ChatFormatting.GRAY));
            }
            return lines;
        }
        for (Festival festival : Festival.values()) {
            if (festival == now) {
                continue;
            }
            int inDays = daysUntil(level, festival);
            // Zero (today) and -1 (beyond the window) are left out.
            if (inDays > 0) {
                lines.add(Component.translatable("diplomacy.sydaza.festival_in",
                        Component.translatable(festival.translationKey()), inDays));
            }
        }
        // Shown as 1 to CYCLE: day 13 reads as day 4 of 10.
        lines.add(Component.translatable("diplomacy.sydaza.festival_day",
                Quests.today(level) % CYCLE + 1, CYCLE).withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }
}

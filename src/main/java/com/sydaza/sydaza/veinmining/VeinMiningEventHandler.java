package com.sydaza.sydaza.veinmining;

import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.common.OreFamilies;
import com.sydaza.sydaza.food.FoodTags;
import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.skills.SkillData;
import com.sydaza.sydaza.skills.SkillManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Vein mining — breaking a block with vein mining toggled on also breaks the connected vein.
 * Server-authoritative: gated by the {@code miner_vein_1} perk or an active vein bonus effect,
 * the per-player toggle ({@link VeinMiningState}) and the per-family filter
 * ({@link VeinFilterState}).
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class VeinMiningEventHandler {

    /**
     * Set while this handler breaks vein blocks itself. destroyBlock fires BreakEvent again, and
     * this guard stops each of those breaks from starting a vein of its own. It also keeps
     * onBlockDrops from settling while the loop is still running.
     */
    private static boolean processingVein = false;

    /**
     * At most one pending vein per player; a new vein settles the previous one before replacing
     * it.
     */
    private static final Map<UUID, PendingDrops> PENDING_DROPS = new HashMap<>();

    private static final String WOOD_FAMILY = "wood";

    /**
     * gatherAt is where the player stood when the vein began. remainingPositions holds the blocks
     * whose drops have not been seen yet, and totalExperience pools magnet XP.
     */
    private record PendingDrops(ServerLevel level, Vec3 gatherAt,
            Set<BlockPos> remainingPositions, AtomicInteger totalExperience,
            BlockPos originPos, Block replantBlock, boolean magnet) {}

    private VeinMiningEventHandler() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (processingVein) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || player.isCreative() || player.isSpectator()
                || !VeinMiningState.isEnabled(player.getUUID())) {
            return;
        }
        UUID id = player.getUUID();
        SkillData data = SkillData.get(player.server);
        boolean minerPerk = data.has(id, "miner_vein_1");
        boolean filterBonus = ModEffects.veinBonus(player) > 0;
        // Either the perk or an active vein bonus effect gets past this point; wood and crop veins
        // below also need their own perks.
        if (!minerPerk && !filterBonus) {
            return;
        }

        BlockState originState = event.getState();
        ItemStack tool = player.getMainHandItem();
        ServerLevel level = player.serverLevel();
        BlockPos origin = event.getPos();

        // Resolve the vein: which blocks join it and which tool it needs.
        Predicate<ItemStack> matchesTool;
        Predicate<BlockState> matchesBlock;
        boolean replant = false;
        boolean requireTool = true;
        OreFamilies.Family oreFamily = OreFamilies.matching(originState);
        if (oreFamily != null) {
            // Ore vein — the broken ore plus every matching block in its vein.
            if (VeinFilterState.isDisabled(player, oreFamily.filterKey())) {
                return;
            }
            matchesTool = VeinTargets::isPickaxe;
            matchesBlock = oreFamily::matches;
        } else if (originState.is(BlockTags.LOGS) || originState.is(BlockTags.LEAVES)) {
            if (VeinFilterState.isDisabled(player, WOOD_FAMILY)) {
                return;
            }
            if (!data.has(id, "miner_wood")) {
                return;
            }
            matchesTool = VeinTargets::isAxe;
            Block targetBlock = originState.getBlock();
            matchesBlock = block -> block.is(targetBlock);
        } else if (isMatureCrop(originState)) {
            if (!data.has(id, "miner_crops")) {
                return;
            }
            // Crops need no tool, so later tool swaps or an empty hand do not stop the vein.
            requireTool = false;
            matchesTool = stack -> true;
            replant = true;
            Block targetBlock = originState.getBlock();
            // Only mature crops of the same block join, so younger plants beside them are left to
            // grow.
            matchesBlock = block -> block.getBlock() == targetBlock && isMatureCrop(block);
        } else if (originState.is(Blocks.PUMPKIN)
                || originState.is(Blocks.MELON)
                || originState.is(FoodTags.STEM_FRUITS)) {
            // A pumpkin or melon has no growth stage, so any block of the same type joins the vein.
            if (!data.has(id, "miner_crops")) {
                return;
            }
            requireTool = false;
            matchesTool = stack -> true;
            Block targetBlock = originState.getBlock();
            matchesBlock = block -> block.getBlock() == targetBlock;
        } else {
            return;
        }
        // If the origin itself cannot be harvested with the held tool, no vein starts.
        if (!matchesTool.test(tool) || !originState.canHarvestBlock(level, origin, player)) {
            return;
        }

        // veinSize counts the origin, so the fill gathers one fewer: a size of 8 allows 7 more
        // blocks, and a size of 0 or 1 allows 0.
        int maxBlocks = Math.max(0, SkillManager.veinSize(player) - 1);
        List<BlockPos> connected = floodFill(level, origin, matchesBlock, maxBlocks);
        // With nothing connected, the origin breaks alone and no pending record is made.
        if (connected.isEmpty()) {
            return;
        }

        Set<BlockPos> trackedPositions = new HashSet<>(connected);
        trackedPositions.add(origin);
        Block replantBlock = replant ? originState.getBlock() : null;
        // Settling first awards the previous vein's pooled XP before its entry is replaced.
        finish(PENDING_DROPS.remove(id)); // settle any still-pending drops from a previous vein
        PendingDrops pending = new PendingDrops(level, player.position(),
                trackedPositions, new AtomicInteger(0), origin, replantBlock, data.has(id, "miner_magnet"));
        PENDING_DROPS.put(id, pending);
        int veinEchoLevel = ModEnchantments.getLevel(level, tool, ModEnchantments.VEIN_ECHO);
        RandomSource random = player.getRandom();

        processingVein = true;
        try {
            for (BlockPos pos : connected) {
                // Re-read for every block because the held item can break or be swapped mid-vein.
                // Returning here still runs the finally block, which untracks the blocks that were
                // never broken.
                ItemStack currentTool = player.getMainHandItem();
                if (requireTool && (currentTool.isEmpty() || !matchesTool.test(currentTool))) {
                    return;
                }
                BlockState state = level.getBlockState(pos);
                if (!matchesBlock.test(state) || !mayBreak(player, level, pos)
                        || (requireTool && !state.canHarvestBlock(level, pos, player))) {
                    // Blocks that changed, are protected or cannot be harvested are untracked, so
                    // they do not keep the vein pending.
                    pending.remainingPositions().remove(pos);
                    continue;
                }
                boolean tracksDurability = currentTool.isDamageableItem();
                // Damage is read before and after the break to learn what this one block cost.
                int beforeDamage = tracksDurability ? currentTool.getDamageValue() : 0;
                boolean destroyed = player.gameMode.destroyBlock(pos);
                // Vein Echo: a chance per level to refund the durability this break wore off.
                if (destroyed && veinEchoLevel > 0 && tracksDurability && !currentTool.isEmpty()) {
                    int dealt = currentTool.getDamageValue() - beforeDamage;
                    // The chance is the enchantment level times the configured per-level chance;
                    // level 2 at 0.1 gives a 20% chance of a refund.
                    if (dealt > 0 && random.nextDouble()
                            < veinEchoLevel * SydazaConfig.INSTANCE.veinEchoChancePerLevel.get()) {
                        currentTool.setDamageValue(Math.max(0, currentTool.getDamageValue() - dealt));
                    }
                }
                // The mature crop broke — replant it in its place.
                if (destroyed && replantBlock != null && level.getBlockState(pos).isAir()) {
                    level.setBlockAndUpdate(pos, replantBlock.defaultBlockState());
                }
                // This is usually already removed by onBlockDrops during destroyBlock; removing it
                // again covers a break that fired no drop event.
                pending.remainingPositions().remove(pos);
            }
        } finally {
            processingVein = false;
            // Keep only the origin — its drops come later, from the caller's own break.
            pending.remainingPositions().retainAll(Set.of(origin));
        }
    }

    /** Whether the player may break the block at the position (spawn protection, interaction, game mode). */
    private static boolean mayBreak(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return !player.server.isUnderSpawnProtection(level, pos, player)
                && level.mayInteract(player, pos)
                && !player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer());
    }

    /** True when the state is a mature crop. */
    private static boolean isMatureCrop(BlockState state) {
        return VeinTargets.isMatureCrop(state);
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer breaker)) {
            return;
        }
        PendingDrops pending = PENDING_DROPS.get(breaker.getUUID());
        // The remove both tests for this player's pending vein and consumes the position, so each
        // position is handled once.
        if (pending == null || !pending.remainingPositions().remove(event.getPos())) {
            return;
        }
        if (pending.magnet()) {
            for (ItemEntity item : event.getDrops()) {
                // Drops are moved to where the player stood when the vein started, not to where
                // they are now.
                item.setPos(pending.gatherAt());
            }
        }
        // Replant the origin crop.
        if (pending.replantBlock() != null && event.getPos().equals(pending.originPos())) {
            // The origin is broken by the caller after the vein loop has finished, so it is
            // replanted here rather than in that loop.
            event.getLevel().setBlockAndUpdate(event.getPos(),
                    pending.replantBlock().defaultBlockState());
        }
        // Magnet XP is pooled and awarded at the gather point once the vein finishes.
        if (pending.magnet() && event.getDroppedExperience() > 0) {
            pending.totalExperience().addAndGet(event.getDroppedExperience());
            event.setDroppedExperience(0);
        }
        // Drop events fire inside the vein loop, so settling waits until the loop has ended and
        // the last tracked drop, normally the origin's, has arrived.
        if (pending.remainingPositions().isEmpty() && !processingVein) {
            PENDING_DROPS.remove(breaker.getUUID());
            finish(pending);
        }
    }

    /** Keeps the vein-mining filters on the new player after a respawn. */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer from && event.getEntity() instanceof ServerPlayer to) {
            VeinFilterState.copy(from, to);
        }
    }

    /** End-of-tick safety net: settles any vein whose drop events did not all arrive. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_DROPS.isEmpty()) {
            return;
        }
        // Every pending vein is settled at the end of the tick, even one still waiting on drops,
        // and XP pooled so far is awarded.
        List<PendingDrops> stragglers = new ArrayList<>(PENDING_DROPS.values());
        PENDING_DROPS.clear();
        stragglers.forEach(VeinMiningEventHandler::finish);
    }

    /** Award a vein's pooled XP at the gather point, only when block drops are enabled. */
    private static void finish(PendingDrops pending) {
        if (pending == null) {
            return;
        }
        // getAndSet(0) makes finish repeatable: a second call on the same vein awards nothing.
        int experience = pending.totalExperience().getAndSet(0);
        // With doBlockDrops off the pooled XP is lost, since the drop events already set their own
        // XP to 0.
        if (experience > 0 && pending.level().getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
            ExperienceOrb.award(pending.level(), pending.gatherAt(), experience);
        }
    }

    /** Settles and drops any vein still pending for the player. */
    static void forget(UUID playerId) {
        finish(PENDING_DROPS.remove(playerId));
    }

    private static List<BlockPos> floodFill(ServerLevel level, BlockPos origin,
            Predicate<BlockState> matches, int maxSize) {
        return VeinFloodFill.fill(level, origin, matches, maxSize, level::isLoaded);
    }
}

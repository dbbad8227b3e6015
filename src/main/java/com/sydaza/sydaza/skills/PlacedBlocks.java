package com.sydaza.sydaza.skills;

import com.sydaza.sydaza.common.OreFamilies;
import com.sydaza.sydaza.food.FoodTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Record of player-placed skill blocks, kept as a chunk attachment (set of packed block
 * positions) and updated on placement, breaking, fluids, explosions and pistons: a placed
 * block must never pay out XP when broken.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class PlacedBlocks {
    private PlacedBlocks() {
    }

    /**
     * Positions unmarked by a break during the current tick. This is a plain HashSet, so only the
     * server thread may touch it.
     */
    private static final Set<GlobalPos> RECENT = new HashSet<>();

    /**
     * Decides which placed blocks get a mark. Blocks outside this set never get one.
     */
    public static boolean tracked(BlockState placed) {
        return placed.is(BlockTags.BASE_STONE_OVERWORLD) || placed.is(Blocks.PUMPKIN) || placed.is(Blocks.MELON)
                || OreFamilies.matching(placed) != null
                || SkillManager.minerXpForOtherBlock(placed) > 0
                || placed.is(FoodTags.STEM_FRUITS) || placed.is(FoodTags.SEED_SOILS);
    }

    public static boolean isPlaced(Level level, BlockPos pos) {
        // Checked first so break listeners running after onBreak still see the block as placed.
        if (RECENT.contains(GlobalPos.of(level.dimension(), pos.immutable()))) return true;
        // Unloaded positions read as not placed, and no chunk is loaded to check.
        if (!level.isLoaded(pos)) return false;
        // Reading without creating, so lookups don't attach empty sets to chunks.
        var log = level.getChunkAt(pos).getExistingDataOrNull(SkillAttachments.PLACED_BLOCKS.get());
        return log != null && log.contains(pos.asLong());
    }

    public static void mark(ServerLevel level, BlockPos pos) {
        LevelChunk chunk = level.getChunkAt(pos);
        // The chunk is flagged for saving only when the position is new.
        if (chunk.getData(SkillAttachments.PLACED_BLOCKS.get()).add(pos.asLong())) chunk.setUnsaved(true);
    }

    private static boolean unmark(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return false; // don't load chunks just to unmark
        LevelChunk chunk = level.getChunkAt(pos);
        var log = chunk.getExistingDataOrNull(SkillAttachments.PLACED_BLOCKS.get());
        if (log != null && log.remove(pos.asLong())) {
            chunk.setUnsaved(true);
            return true;
        }
        return false;
    }

    /** LOWEST lets other listeners act on the placement first. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only player placements change marks. Placements by other entities leave existing marks
        // alone.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Player)) return;
        if (tracked(event.getPlacedBlock())) mark(level, event.getPos());
        else unmark(level, event.getPos()); // an untracked block replaced whatever was marked here
    }

    /** Blocks formed by fluids count as placed, so generators can't be farmed. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (event.getLevel() instanceof ServerLevel level && tracked(event.getNewState())) mark(level, event.getPos());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Other break listeners may still run after this one; keep the position reported as
        // placed for the rest of this server tick, cleared again in onServerTick below.
        if (unmark(level, event.getPos())) RECENT.add(GlobalPos.of(level.dimension(), event.getPos().immutable()));
    }

    /** Explosions destroy blocks without break events, so their positions are unmarked here. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        for (BlockPos pos : event.getAffectedBlocks()) unmark(level, pos);
    }

    /** Pistons move blocks without break or place events: destroyed blocks are unmarked and
     *  the marks of pushed blocks move along with them. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPiston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        PistonStructureResolver resolver = event.getStructureHelper();
        // resolve() fills the destroy and push lists. When the push is blocked, marks stay put.
        if (resolver == null || !resolver.resolve()) return;
        for (BlockPos pos : resolver.getToDestroy()) unmark(level, pos); // literally broken
        Direction direction = resolver.getPushDirection();
        List<BlockPos> moved = new ArrayList<>();
        for (BlockPos pos : resolver.getToPush()) {
            // Every source is unmarked before any destination is marked. Marking inside this loop
            // would let a later unmark erase a block pushed into a spot another marked block just
            // left.
            if (unmark(level, pos)) moved.add(pos.relative(direction));
        }
        for (BlockPos pos : moved) mark(level, pos);
    }

    // Runs at the end of each server tick, closing the window kept by onBreak.
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        RECENT.clear();
    }
}

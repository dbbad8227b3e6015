/*
 * Re-aims enchanted vanilla compasses at the closest block of a chosen kind. On the server, every
 * 40 ticks, each hand's compass goes through seek. seek reads the mode saved in the stack's custom
 * data. It then asks nearest for the closest block that kindOf classifies and the mode accepts,
 * and writes the result into LODESTONE_TRACKER so the needle follows it. Sneak + right-click
 * advances the saved mode, announces it and re-aims at once. The tooltip handler shows the current
 * mode.
 */
package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.mining.OreSenseEventHandler;
import com.sydaza.sydaza.ores.OreBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Chercheur miniature: a <em>vanilla</em> compass carrying the
 * <em>Chercheur</em> enchant points at the nearest geode, dormant ore or mod
 * ore around the player. Sneak + right-click cycles its mode; a compass in the
 * off hand is aimed the same way.
 *
 * <p>It searches a cube around the player and paints the winner with
 * {@code LODESTONE_TRACKER}, which drives the compass needle.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class SeekerCompass {

    /** Blocks around the player it looks for something to point at. */
    public static final int RANGE = 48;

    /** Ticks between two re-targetings. */
    private static final int SCAN_TICKS = 40;

    /**
     * Key in the stack's CUSTOM_DATA that holds the mode's ordinal, so reordering Mode changes
     * what saved stacks mean. When the key is absent, getInt yields 0, which is ALL.
     */
    private static final String MODE_KEY = "sydaza_seeker_mode";

    /** The mod's own ore tag. */
    private static final TagKey<Block> MOD_ORES = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", "minerais_du_mod"));

    /** What one scan can find. */
    public enum Kind {
        GEODE,
        DORMANT,
        ORE
    }

    /** Sneak+right-click cycles through these, wrapping around. */
    public enum Mode {
        ALL("tout"),
        GEODES("geodes"),
        DORMANT("endormis"),
        ORES("minerais");

        final String id;

        Mode(String id) {
            this.id = id;
        }

        /**
         * ALL accepts every kind; each other mode accepts exactly the one kind it names.
         */
        boolean accepts(Kind kind) {
            return switch (this) {
                case ALL -> true;
                case GEODES -> kind == Kind.GEODE;
                case DORMANT -> kind == Kind.DORMANT;
                case ORES -> kind == Kind.ORE;
            };
        }

        Component displayName() {
            // The id is only a translation-key suffix. For example, GEODES reads
            // "chercheur.sydaza.mode.geodes".
            return Component.translatable("chercheur.sydaza.mode." + id);
        }

        /**
         * Wraps through the declared order, for example ORES (ordinal 3) gives (3 + 1) % 4 = 0,
         * which is ALL.
         */
        Mode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    private SeekerCompass() {}

    // ─── What counts ────────────────────────────────────────────────────────

    /**
     * Classifies a block as something worth finding, or {@code null} when it
     * is not.
     */
    @Nullable
    public static Kind kindOf(BlockState state) {
        // First match wins: the three echo-crystal blocks are tested before the dormant tag and
        // the ore tags, so a block in several groups gets the earliest kind.
        if (state.is(OreBlocks.BLOC_DE_CRISTAL_D_ECHO_BOURGEONNANT.get())
                || state.is(OreBlocks.BOURGEON_DE_CRISTAL_D_ECHO.get())
                || state.is(OreBlocks.AMAS_DE_CRISTAL_D_ECHO.get())) {
            return Kind.GEODE;
        }
        if (state.is(OreSenseEventHandler.DORMANT_ORES)) return Kind.DORMANT;
        // the mod's ore tag, or the common ore tag limited to the mod's own blocks
        if (state.is(MOD_ORES)
                || (state.is(Tags.Blocks.ORES)
                        && "sydaza".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace()))) {
            return Kind.ORE;
        }
        return null;
    }

    /**
     * Only a plain compass counts, and any enchant level above zero is enough; the level is needed
     * so ModEnchantments.getLevel can resolve the enchant.
     */
    private static boolean isSeeker(Level level, ItemStack stack) {
        return stack.is(Items.COMPASS) && ModEnchantments.getLevel(level, stack, ModEnchantments.SEEKER) > 0;
    }

    public static Mode modeOf(ItemStack stack) {
        // A stack with no custom data falls back to CustomData.EMPTY, whose tag has no MODE_KEY,
        // giving ALL.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int i = tag.getInt(MODE_KEY);
        Mode[] modes = Mode.values();
        // Clamping keeps a bad stored value from indexing out of bounds, for example 9 reads as
        // ORES and -1 reads as ALL.
        return modes[Mth.clamp(i, 0, modes.length - 1)];
    }

    // ─── Scan loop ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The search and the stack writes run only on the server; spectators are skipped.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;
        // Fires once per 40-tick cycle, at its seventh tick (tickCount 7, 47, 87, ...).
        if (player.tickCount % SCAN_TICKS != 7) return;
        ServerLevel level = player.serverLevel();
        // main wins the chat slot; the offhand still gets its needle
        boolean told = seek(level, player, player.getMainHandItem(), true);
        // seek returns true only when the main hand holds a seeker and was allowed to speak, so
        // the off hand speaks only when the main hand has no seeker.
        seek(level, player, player.getOffhandItem(), !told);
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        // only the sneak gesture is ours — a bare right-click must keep the
        // compass's vanilla job
        if (!player.isSecondaryUseActive() || !isSeeker(event.getLevel(), stack)) return;
        // Cancelling on both sides stops the vanilla compass use; sidedSuccess chooses the result
        // for the side the event runs on.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        // The client returns here after cancelling, so only the server changes the mode.
        if (!(event.getLevel() instanceof ServerLevel level) || !(player instanceof ServerPlayer sp)) return;
        Mode mode = modeOf(stack).next();
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(MODE_KEY, mode.ordinal()));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.LODESTONE_COMPASS_LOCK, SoundSource.PLAYERS, 0.6f, 1.4f);
        sp.displayClientMessage(Component.translatable("message.sydaza.chercheur.mode", mode.displayName())
                .withStyle(ChatFormatting.AQUA), true);
        // tell is false so the mode message just shown in the action bar is not replaced by a
        // found or none message.
        seek(level, sp, stack, false);
    }

    /**
     * Returns tell unchanged for a seeker stack and false for any other stack; onPlayerTick uses
     * this to give the chat slot to one hand per scan.
     */
    private static boolean seek(ServerLevel level, ServerPlayer player, ItemStack stack, boolean tell) {
        if (!isSeeker(level, stack)) return false;
        Mode mode = modeOf(stack);
        Target target = nearest(level, player.blockPosition(), RANGE, mode);
        // No target gives an empty tracker, which clears the needle's aim. With the tracked flag
        // false, the position is kept as given rather than tied to a lodestone block.
        LodestoneTracker tracker = new LodestoneTracker(target == null
                ? Optional.empty()
                : Optional.of(GlobalPos.of(level.dimension(), target.pos())), false);
        // leave the stack alone when the needle hasn't moved
        if (!tracker.equals(stack.get(DataComponents.LODESTONE_TRACKER))) {
            stack.set(DataComponents.LODESTONE_TRACKER, tracker);
        }
        if (tell) {
            // The distance is the rounded Euclidean distance, for example a target offset (3, 4,
            // 0) from the player reads 5.
            Component msg = target == null
                    ? Component.translatable("message.sydaza.chercheur.none", mode.displayName(), RANGE)
                    : Component.translatable("message.sydaza.chercheur.found",
                            mode.displayName(),
                            target.kind() == Kind.GEODE
                                    ? Component.translatable("chercheur.sydaza.geode")
                                    : Component.translatable(target.state().getBlock().getDescriptionId()),
                            (int) Math.round(Math.sqrt(target.pos().distSqr(player.blockPosition()))));
            player.displayClientMessage(msg.copy().withStyle(ChatFormatting.AQUA), true);
        }
        return tell;
    }

    private record Target(BlockPos pos, Kind kind, BlockState state) {}

    /** Nearest accepted block inside the cube, swept section by section. */
    @Nullable
    private static Target nearest(ServerLevel level, BlockPos center, int range, Mode mode) {
        Target best = null;
        // Starting one above range squared (48 × 48 + 1 = 2305) accepts any block with squared
        // distance up to 2304, so the search reach is a sphere of radius 48 inside the cube.
        long bestR = (long) range * range + 1;
        // Y is clamped to the build limits so no section outside the world is visited.
        int yLo = Math.max(center.getY() - range, level.getMinBuildHeight());
        int yHi = Math.min(center.getY() + range, level.getMaxBuildHeight() - 1);
        // two-stage sweep: a cheap palette presence check first, then block
        // reads only in candidate sections, nearest first, cut off by the best find
        final Predicate<BlockState> wanted = state -> {
            Kind kind = kindOf(state);
            return kind != null && mode.accepts(kind);
        };
        // Section bounds of the cube, for example center x = 100 covers blocks 52..148, which is
        // sections 3..9.
        int cx0 = SectionPos.blockToSectionCoord(center.getX() - range);
        int cx1 = SectionPos.blockToSectionCoord(center.getX() + range);
        int cz0 = SectionPos.blockToSectionCoord(center.getZ() - range);
        int cz1 = SectionPos.blockToSectionCoord(center.getZ() + range);
        int sy0 = SectionPos.blockToSectionCoord(yLo);
        int sy1 = SectionPos.blockToSectionCoord(yHi);
        List<long[]> candidates = new ArrayList<>();
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                for (int sy = sy0; sy <= sy1; sy++) {
                    // The section's box distance is a lower bound for every block in it, so a box
                    // already beyond the range is never queued.
                    long d = sectionDistance(center, cx, sy, cz);
                    if (d < bestR) candidates.add(new long[] {d, cx, sy, cz});
                }
            }
        }
        // Sorting by that lower bound lets the loop below stop at the first section that cannot
        // beat the current best.
        candidates.sort(Comparator.comparingLong(c -> c[0]));
        LevelChunk chunk = null;
        // The last chunk fetched is cached; MIN_VALUE can match no real column, so the first
        // candidate always fetches.
        int chunkX = Integer.MIN_VALUE;
        int chunkZ = Integer.MIN_VALUE;
        for (long[] c : candidates) {
            if (c[0] >= bestR) break; // nearest-first: nothing left can win
            int cx = (int) c[1];
            int sy = (int) c[2];
            int cz = (int) c[3];
            if (cx != chunkX || cz != chunkZ) {
                // getChunkNow returns only chunks that are already loaded, so the scan never loads
                // terrain; unloaded columns yield null and are skipped.
                chunk = level.getChunkSource().getChunkNow(cx, cz);
                chunkX = cx;
                chunkZ = cz;
            }
            if (chunk == null) continue;
            int index = level.getSectionIndexFromSectionY(sy);
            if (index < 0 || index >= chunk.getSectionsCount()) continue;
            LevelChunkSection section = chunk.getSection(index);
            // maybeHas checks the section's palette, so sections without any wanted state are
            // skipped without reading a block; the per-block kindOf check below still decides.
            if (section.hasOnlyAir() || !section.maybeHas(wanted)) continue;
            int baseX = SectionPos.sectionToBlockCoord(cx);
            int baseY = SectionPos.sectionToBlockCoord(sy);
            int baseZ = SectionPos.sectionToBlockCoord(cz);
            for (int dx = 0; dx < 16; dx++) {
                for (int dy = 0; dy < 16; dy++) {
                    for (int dz = 0; dz < 16; dz++) {
                        long ddx = baseX + dx - center.getX();
                        long ddy = baseY + dy - center.getY();
                        long ddz = baseZ + dz - center.getZ();
                        long r = ddx * ddx + ddy * ddy + ddz * ddz;
                        // Strict comparison means a tie keeps the block found first, and blocks no
                        // closer than the current best are not read.
                        if (r >= bestR) continue;
                        BlockState state = section.getBlockState(dx, dy, dz);
                        Kind kind = kindOf(state);
                        if (kind == null || !mode.accepts(kind)) continue;
                        bestR = r;
                        best = new Target(new BlockPos(baseX + dx, baseY + dy, baseZ + dz), kind, state);
                    }
                }
            }
        }
        return best;
    }

    /** Squared distance from the center to the section's box (0 when inside). */
    private static long sectionDistance(BlockPos center, int cx, int sy, int cz) {
        long dx = axisDistance(center.getX(), SectionPos.sectionToBlockCoord(cx));
        long dy = axisDistance(center.getY(), SectionPos.sectionToBlockCoord(sy));
        long dz = axisDistance(center.getZ(), SectionPos.sectionToBlockCoord(cz));
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Gap from pos to the 16-block span [min, min + 15], for example pos 5 with min 16 gives 11,
     * and pos 40 with min 16 gives 40 − 31 = 9.
     */
    private static long axisDistance(int pos, int min) {
        int max = min + 15;
        if (pos < min) return min - pos;
        if (pos > max) return pos - max;
        return 0;
    }

    // ─── The mode on the item's tooltip ─────────────────────────────────────

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();
        // The player can be null, and then no line is added, since isSeeker needs a level.
        if (player == null || !isSeeker(player.level(), stack)) return;
        event.getToolTip().add(Component.translatable("tooltip.sydaza.chercheur.mode", modeOf(stack).displayName())
                .withStyle(ChatFormatting.AQUA));
    }
}

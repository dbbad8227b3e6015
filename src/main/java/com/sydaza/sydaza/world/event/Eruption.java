/*
 * Runs a lava-lake eruption as a timed world event around an underground player. eligible and
 * offCooldown decide whether a player may host one. trigger records the lake's open surface as
 * layer zero of a State kept in the shared WorldEventData. tick then raises up to three lava
 * layers on a fixed schedule and drains them top-down, leaving pyrite ore and fertile ash on the
 * lowest shore. Built blocks, nearby players and water are kept out of the lava's path.
 * onFluidPlace keeps the original block when eruption lava would create a new one through fluid
 * contact.
 */
package com.sydaza.sydaza.world.event;

import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.food.FoodItems;
import com.sydaza.sydaza.ores.OreBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Registration lets onFluidPlace receive fluid-placement events on the game event bus.
 */
@EventBusSubscriber(modid = "sydaza")
public final class Eruption { private Eruption() {}

    static final int CHANCE = 45;

    /**
     * Minimum game ticks between two eruptions started for the same player; 48,000 ticks is two
     * in-game days of 24,000 ticks each.
     */
    static final long COOLDOWN = 48_000L;

    /**
     * Persistent player-data key holding the game time of that player's last eruption; a stored 0,
     * which getLong also returns for an absent key, means none yet.
     */
    private static final String LAST_KEY = "sydaza_last_eruption";

    /**
     * Biome in which any underground player below Y 0 qualifies for an eruption.
     */
    private static final ResourceKey<Biome> FURNACE = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("sydaza", "fournaise_profonde"));

    /**
     * Passes when no eruption is stored, when the stored time lies ahead of the current game time
     * because the clock went back, or when at least COOLDOWN ticks have passed; for example last
     * 10,000 and now 58,000 gives 48,000 and passes.
     */
    static boolean offCooldown(ServerPlayer player) {
        long last = player.getPersistentData().getLong(LAST_KEY);
        long now = player.level().getGameTime();
        return last <= 0 || last > now || now - last >= COOLDOWN;
    }

    /**
     * A player qualifies only when not spectating, below Y 0 and underground as EventGuard judges
     * it. They must then stand in the FURNACE biome, be within 64 blocks of an Igneen base or
     * colony, or be below Y -40 next to a lake with at least eight open lava source cells.
     */
    static boolean eligible(ServerLevel level, ServerPlayer player) {
        if (player.isSpectator() || player.getY() >= 0 || !EventGuard.underground(player)) return false;
        BlockPos at = player.blockPosition();
        if (level.getBiome(at).is(FURNACE)) return true;
        ColonySavedData colonies = ColonySavedData.get(level);
        if (colonies.nearestBaseOf(level, at, 64, Faction.IGNEEN) != null
                || colonies.nearest(level, at, 64, Faction.IGNEEN) != null) return true;
        return player.getY() < -40 && lakeSurface(level, at).size() >= 8;
    }

    /**
     * Horizontal half-width of the lake search box, and the base of the distance limits used when
     * lava rises and when chunk loading is checked.
     */
    private static final int RADIUS = 16;

    private static final int LAYERS = 3;

    /**
     * Age in ticks at which the first layer rises; each later layer waits RISE_STEP more, so
     * layers one to three rise at ages 200, 400 and 600.
     */
    private static final long FIRST_RISE = 200L;

    private static final long RISE_STEP = 200L;

    /**
     * Age at which draining begins, 600 × 3 = 1800 ticks; the top layer goes then and each lower
     * one RECEDE_STEP later, at 1900 and 2000, so the whole event spans 2100 ticks.
     */
    private static final long RECEDE_AT = 600L * LAYERS;

    private static final long RECEDE_STEP = 100L;

    /**
     * Cap on lava blocks placed across all risen layers of one eruption; the original lake surface
     * does not count against it.
     */
    private static final int MAX_CELLS = 500;

    /**
     * Half-width of the horizontal square around a candidate cell that must be free of built
     * blocks.
     */
    private static final int SAFE_REACH = 6;

    /** Pyrite ores left in the shore once the lava recedes. */
    private static final int LEFT_ORES = 3;

    /** Piles of fertile ash dropped on the shore after the ores. */
    private static final int LEFT_ASH_PILES = 2;

    /** Lifespan in ticks of the dropped ash piles. */
    private static final int LEFT_ASH_LIFESPAN = 24_000;

    /**
     * Saved progress of one eruption. Index 0 of layers is the natural lake surface found at
     * trigger time; each later index holds the packed positions of lava sources this eruption
     * placed, in the order they rose.
     */
    static final class State {
        final BlockPos centre;

        final long start;

        final List<List<Long>> layers = new ArrayList<>();

        State(BlockPos centre, long start) {
            this.centre = centre.immutable();
            this.start = start;
        }

        /**
         * Sums the layers from index 1 on, so natural surface cells never count as placed.
         */
        int placed() {
            int n = 0;
            for (int k = 1; k < layers.size(); k++) n += layers.get(k).size();
            return n;
        }

        /**
         * Linear search through every placed layer; index 0 is skipped so natural lake sources are
         * never reported as placed.
         */
        boolean placedAt(BlockPos pos) {
            Long packed = pos.asLong();
            for (int k = 1; k < layers.size(); k++) if (layers.get(k).contains(packed)) return true;
            return false;
        }

        /**
         * Bounds the lava an eruption may own: within 24 blocks horizontally (576 is 24 squared),
         * and from 40 below the centre up to 11 above it (LAYERS plus 8).
         */
        boolean reaches(BlockPos pos) {
            double dx = pos.getX() - centre.getX();
            double dz = pos.getZ() - centre.getZ();
            return dx * dx + dz * dz <= 576.0
                    && pos.getY() >= centre.getY() - 40
                    && pos.getY() <= centre.getY() + LAYERS + 8;
        }
    }

    /**
     * Collects packed positions of lava sources with air directly above. The box reaches RADIUS
     * out on each side, SURFACE_DEPTH below and SURFACE_TOLERANCE above the centre. Unloaded
     * positions are skipped, so the result may be smaller than the lake.
     */
    private static List<Long> lakeSurface(ServerLevel level, BlockPos centre) {
        List<Long> surface = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-RADIUS, -SURFACE_DEPTH, -RADIUS),
                centre.offset(RADIUS, SURFACE_TOLERANCE, RADIUS))) {
            if (!level.isLoaded(pos)) continue;
            if (level.getFluidState(pos).is(Fluids.LAVA) && level.getFluidState(pos).isSource()
                    && level.getBlockState(pos.above()).isAir()) {
                surface.add(pos.asLong());
            }
        }
        return surface;
    }

    /**
     * Starts an eruption at the target's position. Returns false with no side effects when the
     * surrounding 24-block square is not loaded or the lake surface has fewer than eight cells.
     */
    public static boolean trigger(ServerLevel level, WorldEventData data, ServerPlayer target) {
        BlockPos centre = target.blockPosition();
        if (!level.hasChunksAt(centre.offset(-24, 0, -24), centre.offset(24, 0, 24))) return false;
        List<Long> surface = lakeSurface(level, centre);
        if (surface.size() < 8) return false;

        // Stored as at least 1 so offCooldown's zero-means-never rule cannot mistake an eruption
        // at game time 0 for none.
        target.getPersistentData().putLong(LAST_KEY, Math.max(1L, level.getGameTime()));
        State state = new State(centre, level.getGameTime());
        state.layers.add(surface);
        data.eruptions.add(state);
        data.setDirty();

        // The key is built from the packed centre, and tick closes the entry with the same key;
        // the entry's length matches the full 2100-tick schedule.
        Calendar.event(CalendarType.ERUPTION).key("eruption:" + centre.asLong()).people(Faction.IGNEEN)
                .detail(Component.translatable("calendar.sydaza.eruption.start")).at(level, centre)
                .lasting(RECEDE_AT + RECEDE_STEP * LAYERS).record(level);

        // Players within 48 blocks get an action-bar warning and a 60-tick screen shake.
        for (ServerPlayer player : level.players()) {
            if (player.blockPosition().closerThan(centre, 48)) {
                player.displayClientMessage(
                        Component.translatable("message.sydaza.eruption_warning"), true);
                TremorShakePayload.send(player, 60, 1.2F);
            }
        }
        level.playSound(null, centre, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 1.0F, 0.3F);
        level.playSound(null, centre, SoundEvents.LAVA_AMBIENT, SoundSource.AMBIENT, 2.0F, 0.6F);
        return true;
    }

    /**
     * Advances every running eruption one step per call and drops finished ones. Layers rise only
     * before RECEDE_AT and drain only after it, at most one layer per call. A rise or drain that
     * finds its chunks unloaded is retried on a later call.
     */
    static void tick(ServerLevel level, WorldEventData data) {
        Iterator<State> it = data.eruptions.iterator();
        while (it.hasNext()) {
            State state = it.next();
            long age = level.getGameTime() - state.start;
            // A start time in the future means the clock went back; treating the eruption as fully
            // aged sends it straight into draining and removal.
            if (age < 0) age = RECEDE_AT + RECEDE_STEP * LAYERS;
            int risen = state.layers.size() - 1;

            if (age < RECEDE_AT) {
                // The threshold grows with risen: with one layer up, the next waits for age 400.
                if (risen < LAYERS && age >= FIRST_RISE + RISE_STEP * risen && loaded(level, state)) {
                    rise(level, state);
                    data.setDirty();
                }
                bubble(level, state);
            } else if (risen > 0 && age >= RECEDE_AT + RECEDE_STEP * (LAYERS - risen)) {
                if (!loaded(level, state)) continue;
                for (long packed : state.layers.get(risen)) {
                    BlockPos pos = BlockPos.of(packed);
                    // Only lava sources are cleared, so a cell whose lava was replaced or became
                    // flowing lava is left as it is.
                    if (level.getFluidState(pos).is(Fluids.LAVA) && level.getFluidState(pos).isSource()) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
                // The lowest placed layer serves as the shore and is handed over before it is
                // dropped from the list.
                if (risen == 1) leaveResources(level, state, state.layers.get(1));
                state.layers.remove(risen);
                data.setDirty();
                // Draining the last placed layer ends the event: the calendar entry closes and
                // players within 48 blocks are told.
                if (risen == 1) {
                    Calendar.finish(level, "eruption:" + state.centre.asLong(), null);
                    for (ServerPlayer player : level.players()) {
                        if (player.blockPosition().closerThan(state.centre, 48)) {
                            player.displayClientMessage(
                                    Component.translatable("message.sydaza.eruption_end"), true);
                        }
                    }
                }
            }
            // Removes the state once only the surface layer remains after draining has begun; this
            // also covers eruptions whose layers never rose.
            if (state.layers.size() <= 1 && age >= RECEDE_AT) {
                it.remove();
                data.setDirty();
            }
        }
    }

    /** Leaves up to three pyrite ores and two piles of fertile ash on the shore of the lowest risen
     * layer, only on natural or volcanic ground away from built blocks. */
    private static void leaveResources(ServerLevel level, State state, List<Long> shoreLayer) {
        // A drained cell qualifies only if it is now air, stands on solid fluid-free ground that
        // is natural or volcanic, and is clear of built blocks.
        Set<Long> unsafe = builtAround(level, state.centre);
        List<BlockPos> shores = new ArrayList<>();
        for (long packed : shoreLayer) {
            BlockPos cell = BlockPos.of(packed);
            BlockState ground = level.getBlockState(cell.below());
            if (!level.getBlockState(cell).isAir() || !ground.canOcclude()
                    || !ground.getFluidState().isEmpty()) continue;
            if (!EventGuard.natural(ground) && !volcanic(ground)) continue;
            if (nearBuilt(unsafe, cell)) continue;
            shores.add(cell);
        }
        if (shores.isEmpty()) return;
        // Shuffling spreads the picks; the first three cells get ore and the next two get ash, so
        // no cell gets both.
        Util.shuffle(shores, level.random);
        int index = 0;
        for (int n = 0; n < LEFT_ORES && index < shores.size(); n++, index++) {
            BlockPos ground = shores.get(index).below();
            BlockState was = level.getBlockState(ground);
            // Picks the deep ore when the ground is deepslate-replaceable, or when it lies below Y
            // 0 and is not stone-replaceable; for example plain stone at Y -5 gives the normal
            // ore.
            boolean deep = was.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)
                    || (ground.getY() < 0 && !was.is(BlockTags.STONE_ORE_REPLACEABLES));
            level.setBlock(ground, (deep ? OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE_PROFOND
                    : OreBlocks.MINERAI_DE_PYRITE_DE_BRAISE).get().defaultBlockState(), 3);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, ground.getX() + 0.5,
                    ground.getY() + 1.1, ground.getZ() + 0.5, 4, 0.3, 0.1, 0.3, 0.01);
        }
        for (int n = 0; n < LEFT_ASH_PILES && index < shores.size(); n++, index++) {
            BlockPos cell = shores.get(index);
            // Each ash pile is a motionless item entity of 2 to 4 fertile ash that lasts
            // LEFT_ASH_LIFESPAN ticks.
            ItemEntity ash = new ItemEntity(level, cell.getX() + 0.5, cell.getY() + 0.1,
                    cell.getZ() + 0.5, new ItemStack(
                            FoodItems.FERTILE_ASH.get(),
                            2 + level.random.nextInt(3)), 0, 0, 0);
            ash.lifespan = LEFT_ASH_LIFESPAN;
            ash.setDefaultPickUpDelay();
            level.addFreshEntity(ash);
            level.sendParticles(ParticleTypes.SMOKE, cell.getX() + 0.5, cell.getY() + 0.3,
                    cell.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0.01);
        }
        level.playSound(null, state.centre, SoundEvents.LAVA_EXTINGUISH, SoundSource.AMBIENT, 1.0F, 0.7F);
    }

    /**
     * Requires loaded chunks across a square RADIUS + 4 = 20 blocks out from the centre, wider
     * than the 18-block placement limit in rise.
     */
    private static boolean loaded(ServerLevel level, State state) {
        return level.hasChunksAt(state.centre.offset(-RADIUS - 4, 0, -RADIUS - 4),
                state.centre.offset(RADIUS + 4, 0, RADIUS + 4));
    }

    /**
     * Builds the next layer from the current top one. Each air cell above a top-layer cell becomes
     * a seed, and two rounds of horizontal spreading add neighbouring air cells. The cells that
     * pass the filters become lava sources. The new layer is appended even when empty, so the rise
     * count still advances.
     */
    private static void rise(ServerLevel level, State state) {
        List<Long> last = state.layers.get(state.layers.size() - 1);
        Set<Long> unsafe = builtAround(level, state.centre);
        // Positions of players within 28 blocks, used to keep lava out of the space around them.
        List<BlockPos> players = new ArrayList<>();
        for (Player player : level.players()) {
            if (player.blockPosition().closerThan(state.centre, 28)) players.add(player.blockPosition());
        }

        Set<Long> cells = new HashSet<>();
        for (long packed : last) {
            BlockPos up = BlockPos.of(packed).above();
            if (level.getBlockState(up).isAir()) cells.add(up.asLong());
        }
        // Each round grows from all cells gathered so far, so lava can spread up to two blocks
        // sideways per layer; ring may hold duplicates, which the set absorbs.
        for (int spread = 0; spread < 2; spread++) {
            List<Long> ring = new ArrayList<>();
            for (long packed : cells) {
                BlockPos cell = BlockPos.of(packed);
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    BlockPos next = cell.relative(direction);
                    BlockState below = level.getBlockState(next.below());
                    if (cells.contains(next.asLong()) || !level.getBlockState(next).isAir()) continue;
                    // Reads as (natural or volcanic, and occluding) or lava below; lava below
                    // needs no solid check.
                    if ((EventGuard.natural(below) || volcanic(below)) && below.canOcclude()
                            || below.getFluidState().is(Fluids.LAVA)) {
                        ring.add(next.asLong());
                    }
                }
            }
            cells.addAll(ring);
        }

        List<Long> placed = new ArrayList<>();
        // Remaining share of MAX_CELLS; when earlier layers have used it up, the loop stops before
        // placing anything. HashSet iteration order decides which cells get placed when the budget
        // runs out.
        int budget = MAX_CELLS - state.placed();
        for (long packed : cells) {
            if (placed.size() >= budget) break;
            BlockPos cell = BlockPos.of(packed);
            // closerThan is a strict 3D distance, so only cells less than 18 blocks from the
            // centre qualify.
            if (!cell.closerThan(state.centre, RADIUS + 2)) continue;
            if (nearBuilt(unsafe, cell)) continue;
            if (nearPlayer(players, cell)) continue;
            if (!level.getBlockState(cell).isAir()) continue;
            if (touchesWater(level, cell)) continue;
            level.setBlock(cell, Blocks.LAVA.defaultBlockState(), 3);
            placed.add(packed);
        }
        state.layers.add(placed);
        level.playSound(null, state.centre, SoundEvents.LAVA_AMBIENT, SoundSource.AMBIENT, 2.0F, 0.8F);
        level.playSound(null, state.centre, SoundEvents.BUCKET_EMPTY_LAVA, SoundSource.AMBIENT, 1.5F, 0.6F);
    }

    /**
     * True when any of the six neighbours holds a fluid other than lava, so new lava is never
     * placed against water.
     */
    private static boolean touchesWater(ServerLevel level, BlockPos cell) {
        for (Direction direction : Direction.values()) {
            FluidState fluid = level.getFluidState(cell.relative(direction));
            if (!fluid.isEmpty() && !fluid.is(FluidTags.LAVA)) return true;
        }
        return false;
    }

    /**
     * Decides whether lava at pos belongs to a running eruption. Within any eruption's reach,
     * flowing lava always counts, but a source counts only if that eruption placed it, so natural
     * lake sources stay ordinary.
     */
    private static boolean eruptionLava(ServerLevel level, WorldEventData data, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        if (!fluid.is(FluidTags.LAVA)) return false;
        for (State state : data.eruptions) {
            if (!state.reaches(pos)) continue;
            if (!fluid.isSource() || state.placedAt(pos)) return true;
        }
        return false;
    }

    /**
     * Acts only on the server overworld, and only while at least one eruption is running.
     */
    @SubscribeEvent
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD) return;
        WorldEventData data = WorldEventData.get(level);
        if (data.eruptions.isEmpty()) return;
        BlockPos liquid = event.getLiquidPos();
        // When the event position holds no lava, the block above is treated as the lava side of
        // the contact.
        BlockPos lava = level.getFluidState(liquid).is(FluidTags.LAVA) ? liquid : liquid.above();
        // Putting back the original state cancels the change, so contact with eruption lava
        // creates no new block.
        if (eruptionLava(level, data, lava)) event.setNewState(event.getOriginalState());
    }

    private static final int SURFACE_DEPTH = 8;

    private static final int SURFACE_TOLERANCE = 4;

    /**
     * Collects packed positions of built blocks in a box 24 blocks out horizontally and from 9
     * below to 11 above the centre. A built block is any non-air, fluid-free block that is neither
     * natural nor volcanic. rise and leaveResources keep lava and resources SAFE_REACH away from
     * these blocks.
     */
    private static Set<Long> builtAround(ServerLevel level, BlockPos centre) {
        Set<Long> built = new HashSet<>();
        int reach = 24;
        int top = 11;
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-reach, -SURFACE_DEPTH - 1, -reach),
                centre.offset(reach, top, reach))) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            if (EventGuard.natural(state) || volcanic(state)) continue;
            built.add(pos.asLong());
        }
        // With a structure within 32 blocks, volcanic blocks and smooth basalt are added as built
        // too, widening the area kept free of lava.
        if (EventGuard.nearStructure(level, centre, RADIUS + 16)) {
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-reach, -SURFACE_DEPTH - 1, -reach),
                    centre.offset(reach, top, reach))) {
                BlockState state = level.getBlockState(pos);
                if (volcanic(state) || state.is(Blocks.SMOOTH_BASALT)) {
                    built.add(pos.asLong());
                }
            }
        }
        return built;
    }

    /**
     * Blocks accepted as volcanic ground alongside natural terrain, cobblestone included.
     */
    private static boolean volcanic(BlockState state) {
        return state.is(Blocks.OBSIDIAN) || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.BASALT) || state.is(Blocks.BLACKSTONE)
                || state.is(Blocks.COBBLESTONE)
                || state.is(ModBlocks.ASH_SOIL.get());
    }

    /**
     * Scans a 13 × 13 square around the cell, from one below to three above, for any built
     * position; that is 845 set lookups per call.
     */
    private static boolean nearBuilt(Set<Long> built, BlockPos cell) {
        for (int dx = -SAFE_REACH; dx <= SAFE_REACH; dx++) {
            for (int dz = -SAFE_REACH; dz <= SAFE_REACH; dz++) {
                for (int dy = -1; dy <= 3; dy++) {
                    if (built.contains(BlockPos.asLong(cell.getX() + dx, cell.getY() + dy,
                            cell.getZ() + dz))) return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the cell lies in the 3 × 3 × 3 box centred on a listed player's block position.
     */
    private static boolean nearPlayer(List<BlockPos> players, BlockPos cell) {
        for (BlockPos player : players) {
            if (Math.abs(player.getX() - cell.getX()) <= 1
                    && Math.abs(player.getZ() - cell.getZ()) <= 1
                    && cell.getY() >= player.getY() - 1
                    && cell.getY() <= player.getY() + 1) return true;
        }
        return false;
    }

    /**
     * Sends six bursts of lava particles from random cells of the top layer, which is the lake
     * surface before the first rise; an empty layer emits nothing.
     */
    private static void bubble(ServerLevel level, State state) {
        List<Long> top = state.layers.get(state.layers.size() - 1);
        for (int i = 0; i < 6 && !top.isEmpty(); i++) {
            BlockPos pos = BlockPos.of(top.get(level.random.nextInt(top.size())));
            level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 1.0,
                    pos.getZ() + 0.5, 2, 0.3, 0.1, 0.3, 0.0);
        }
    }
}

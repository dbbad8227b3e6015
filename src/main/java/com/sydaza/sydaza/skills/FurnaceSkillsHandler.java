package com.sydaza.sydaza.skills;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Miner furnace chains: every 5 ticks, lit furnaces owned by a player get their cooking
 *  advanced and their burn time adjusted according to the owner's smelt and fuel skills. */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class FurnaceSkillsHandler {
    private FurnaceSkillsHandler() {
    }

    /**
     * UUID key on the furnace's persistent data.
     */
    private static final String OWNER = "sydaza_owner";
    /**
     * The 5.0 factors in boost assume this many ticks per sweep, so the two must change together.
     */
    private static final int INTERVAL = 5;
    /** Loaded player-owned furnaces, collected on chunk load, placement and use, and swept
     *  periodically instead of scanning every block entity. */
    private static final Set<GlobalPos> OWNED = ConcurrentHashMap.newKeySet();

    /**
     * Placing a furnace always claims it for the placer, replacing any owner already stored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level().getBlockEntity(event.getPos()) instanceof AbstractFurnaceBlockEntity furnace)) return;
        claim(player, furnace);
    }

    /** An unowned furnace is claimed by the first player to right-click it. */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so the main-hand filter makes one click claim once.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(player.level().getBlockEntity(event.getPos()) instanceof AbstractFurnaceBlockEntity furnace)
                || furnace.getPersistentData().hasUUID(OWNER)) return;
        claim(player, furnace);
    }

    private static void claim(ServerPlayer player, AbstractFurnaceBlockEntity furnace) {
        furnace.getPersistentData().putUUID(OWNER, player.getUUID());
        // Marks the block entity dirty so the owner tag is written with the chunk.
        furnace.setChanged();
        OWNED.add(GlobalPos.of(player.level().dimension(), furnace.getBlockPos()));
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)) return;
        // OWNED is kept only in memory. Owned furnaces rejoin it as their chunks load.
        for (var blockEntity : chunk.getBlockEntities().values()) {
            if (blockEntity instanceof AbstractFurnaceBlockEntity furnace
                    && furnace.getPersistentData().hasUUID(OWNER)) {
                OWNED.add(GlobalPos.of(level.dimension(), blockEntity.getBlockPos()));
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.getGameTime() % INTERVAL != 0 || OWNED.isEmpty()) return;
        SkillData data = SkillData.get(level.getServer());
        Iterator<GlobalPos> it = OWNED.iterator();
        while (it.hasNext()) {
            GlobalPos global = it.next();
            if (global.dimension() != level.dimension()) continue;
            if (!level.isLoaded(global.pos())) continue; // leave it be until it loads again
            BlockPos pos = global.pos();
            // An entry is dropped once its furnace is gone or has lost its owner tag.
            if (!(level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace)
                    || !furnace.getPersistentData().hasUUID(OWNER)) {
                it.remove();
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.hasProperty(AbstractFurnaceBlock.LIT) && state.getValue(AbstractFurnaceBlock.LIT)) {
                UUID owner = furnace.getPersistentData().getUUID(OWNER);
                // Skill values are percents. For example, miner_smelt at 50 gives a factor of 1.5.
                double smelt = 1 + SkillManager.chain(data, owner, "miner_smelt") / 100;
                double fuel = 1 + SkillManager.chain(data, owner, "miner_fuel") / 100;
                if (smelt != 1 || fuel != 1) boost(level, furnace, smelt, fuel);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Without this, entries would carry into the next server started in the same process.
        OWNED.clear();
    }

    /** Adds the extra cooking progress and burn-time change for one sweep interval. Does
     *  nothing to a furnace that isn't cooking (progress or total of zero), and never lets the
     *  cooking progress reach the total. */
    private static void boost(ServerLevel level, AbstractFurnaceBlockEntity furnace, double smelt, double fuel) {
        // Vanilla furnace data slots: 0 is lit time, 2 is cooking progress and 3 is cooking total.
        var slots = furnace.dataAccess;
        int litTime = slots.get(0);
        int cookingProgress = slots.get(2);
        int cookingTotal = slots.get(3);
        if (cookingProgress <= 0 || cookingTotal <= 0) return;
        /* Extra cooking ticks for the interval, randomly rounded so fractional
           speedups still add up correctly over time. */
        RandomSource random = level.random;
        // smelt 1.5 gives 2.5 extra ticks per sweep, so 2 or 3 with equal chance.
        int extraCook = randomRound(5.0 * (smelt - 1.0), random);
        // Stays one below the total so the furnace's own tick finishes the item.
        int afterCook = Math.min(cookingProgress + extraCook, cookingTotal - 1);
        /* Faster cooking burns fuel faster; better fuel economy offsets it. The burn
           time never drops below one tick here. */
        int afterBurn = Math.max(1, litTime + randomRound(5.0 * (1.0 - smelt / fuel), random));
        if (afterCook == cookingProgress && afterBurn == litTime) return;
        slots.set(2, afterCook);
        slots.set(0, afterBurn);
    }

    /** Floor plus one extra with probability frac(value): the expectation is exactly the
     *  real number. */
    private static int randomRound(double value, RandomSource random) {
        // Negative values round the same way: −2.5 gives −3 or −2.
        int floor = (int) Math.floor(value);
        return floor + (random.nextDouble() < value - floor ? 1 : 0);
    }
}

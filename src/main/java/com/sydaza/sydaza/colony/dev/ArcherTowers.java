package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.FactionStyle;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Archer towers: placing the block erects a small tower and links it to a nearby colony that the
 * placer manages.
 *
 * <p>A linked tower with arrows in stock posts a guard of the colony with a bow on it. Once the
 * archer has died, a new one is posted only after {@link #REPOST_DELAY} ticks.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class ArcherTowers {

    /** Entity tag marking a tower archer. */
    public static final String TOWER_TAG = "sydaza_tower_archer";

    /** Persistent data key holding the position of the archer's tower. */
    private static final String TOWER_KEY = "sydaza_tower";
    /** Waiting time between two retries of posting (6000 ticks = 5 min). */
    private static final long REPOST_DELAY = 6000L;

    private ArcherTowers() {
    }

    // ---- Identification of archers ----

    /** {@code true} if this entity is an archer deployed by a tower. */
    public static boolean isTowerArcher(Entity entity) {
        return entity.getTags().contains(TOWER_TAG);
    }

    /** Tower to which the archer is attached (stored when he is posted). */
    @Nullable
    public static BlockPos towerOf(Entity archer) {
        // Reads the long written by post. Returns null for an entity that never received the key.
        return archer.getPersistentData().contains(TOWER_KEY)
                ? BlockPos.of(archer.getPersistentData().getLong(TOWER_KEY)) : null;
    }

    @Nullable
    public static ArcherTowerBlockEntity towerEntity(Entity archer) {
        BlockPos pos = towerOf(archer);
        // Returns null rather than reading a tower whose chunk is not loaded.
        return pos != null && archer.level().isLoaded(pos)
                && archer.level().getBlockEntity(pos) instanceof ArcherTowerBlockEntity tower ? tower : null;
    }

    // ---- Construction ----

    /** Called by the block once placed: links to the colony, erects the structure, initializes the BE. */
    public static void onPlaced(ServerLevel level, BlockPos pos, @Nullable Player placer, boolean spentItem) {
        ColonySavedData data = ColonySavedData.get(level);
        // Uses the nearest colony within 40 blocks. The faction falls back to the placer's
        // allegiance, then to MYCILIAN.
        ColonySavedData.Colony colony = data.nearest(level, pos, 40.0);
        Faction faction = colony != null ? colony.faction
                : placer != null && FactionData.allegiance(placer) != null
                        ? FactionData.allegiance(placer) : Faction.MYCILIAN;
        // If the block entity is already gone, nothing is erected or linked.
        if (!(level.getBlockEntity(pos) instanceof ArcherTowerBlockEntity tower)) {
            return; // erased in the meantime: nothing to initialize
        }
        tower.setSpent(spentItem);
        // a spent item puts up no structure
        tower.setErected(!spentItem && erect(level, pos, faction, placer, tower));
        // Linked only when a server player who can manage the colony placed it. Otherwise the
        // placer is told why, with 0 and MAX_ARROWS as message arguments.
        if (colony != null && placer instanceof ServerPlayer player
                && ColonyManagement.canManage(player, colony)) {
            attach(data, colony, pos);
        } else if (placer != null) {
            placer.displayClientMessage(Component.translatable(colony != null
                    ? "message.sydaza.tower_unbound"
                    : "message.sydaza.tower_outside", 0, ArcherTowerBlockEntity.MAX_ARROWS), true);
        }
    }

    /** Attaches the tower to the colony. */
    public static void attach(ColonySavedData data, ColonySavedData.Colony colony, BlockPos pos) {
        // Removing first leaves a single entry per position when a tower is rebuilt at the same
        // spot.
        colony.dev.towers.remove(pos); // (re)build: unique entries
        colony.dev.towers.add(pos.immutable());
        data.setDirty();
    }

    /** Colony the tower at {@code pos} is attached to, if any. */
    @Nullable
    public static ColonySavedData.Colony colonyOf(ServerLevel level, BlockPos pos) {
        for (ColonySavedData.Colony colony : ColonySavedData.get(level).all(level)) {
            if (colony.dev.towers.contains(pos)) {
                return colony;
            }
        }
        return null;
    }

    /**
     * Called when the block is removed: removes the archer, dismantles the structure and unlinks the
     * tower from every colony.
     */
    public static void onRemoved(ServerLevel level, BlockPos pos, ArcherTowerBlockEntity tower) {
        // the archer leaves with his tower
        if (tower.archer() != null && level.getEntity(tower.archer()) instanceof Entity archer) {
            // Particles are sent from the archer's position before the entity is discarded.
            level.sendParticles(ParticleTypes.POOF, archer.getX(), archer.getY() + 1,
                    archer.getZ(), 8, 0.3, 0.5, 0.3, 0.02);
            archer.discard();
        }
        // dismantle the structure and let the repairs forget its blocks
        ColonyRepairs.forget(level, tower.dismantle(level));
        // The tower is unlinked from every colony listing it. Saved data is marked dirty only if
        // an entry was removed.
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            if (colony.dev.towers.remove(pos)) {
                data.setDirty();
            }
        }
    }

    /**
     * Erects the structure above {@code base}: a post column with a ladder on its north side, a 3x3
     * platform with a fence railing and a light on a corner. Nothing is built if the placer may not
     * build or a needed cell cannot be replaced or interacted with.
     *
     * <p>Each block placed is recorded in {@code tower}.</p>
     *
     * @return whether the structure has been raised.
     */
    private static boolean erect(ServerLevel level, BlockPos base, Faction faction,
                                 @Nullable Player placer, ArcherTowerBlockEntity tower) {
        // A null placer skips both permission checks.
        if (placer != null && !placer.mayBuild()) {
            return false;
        }
        // cells to fill: the column and its ladder below the platform, the full 3x3 for the platform
        // and its railing, and the cell above the center
        for (int dy = 1; dy <= 6; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    boolean column = (dx == 0 && dz == 0) || (dx == 0 && dz == -1);
                    // Checked cells: the column and its north ladder for dy 1..3, the full 3x3 for
                    // floor and railing at dy 4..5, and the centre at dy 6 as headroom. That makes
                    // 25 cells.
                    if (dy <= 3 && !column || dy == 6 && (dx != 0 || dz != 0)) {
                        continue;
                    }
                    BlockPos cell = base.offset(dx, dy, dz);
                    // Every cell is checked before anything is placed, so a refusal leaves no
                    // partial structure.
                    if (!level.getBlockState(cell).canBeReplaced()
                            || placer != null && !level.mayInteract(placer, cell)) {
                        return false;
                    }
                }
            }
        }
        FactionStyle style = FactionStyle.of(faction);
        boolean spore = faction == Faction.MYCILIAN;
        BlockState post = style.post().defaultBlockState();
        BlockState floor = (spore ? Blocks.MUSHROOM_STEM : Blocks.POLISHED_BLACKSTONE_BRICKS).defaultBlockState();
        Block railBlock = spore ? Blocks.SPRUCE_FENCE : Blocks.NETHER_BRICK_FENCE;
        // central column with a ladder on its north side
        for (int dy = 1; dy <= 3; dy++) {
            set(level, tower, base.above(dy), post);
            set(level, tower, base.above(dy).north(),
                    Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
        }
        // The north cell at dy 4 continues the ladder through the floor. Railing goes on the eight
        // outer cells and leaves the centre open as the archer's post.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos cell = base.offset(dx, 4, dz);
                if (dx == 0 && dz == -1) {
                    set(level, tower, cell,
                            Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
                } else {
                    set(level, tower, cell, floor);
                    if (dx != 0 || dz != 0) {
                        set(level, tower, cell.above(), railBlock.defaultBlockState());
                    }
                }
            }
        }
        // then connect the fences, once all of them are placed
        for (int dx = -1; dx <= 1; dx++) {
            // Placement order means each early fence was set without its later neighbours.
            // Recomputing the state now lets every fence connect to all the others.
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos rail = base.offset(dx, 5, dz);
                BlockState state = level.getBlockState(rail);
                if (state.getBlock() instanceof FenceBlock) {
                    level.setBlock(rail, state.getBlock().getStateForPlacement(
                            new DirectionalPlaceContext(level, rail, Direction.DOWN,
                                    ItemStack.EMPTY, Direction.UP)), Block.UPDATE_ALL);
                }
            }
        }
        // a light on the corner fence, only if that fence is there
        BlockState light = spore ? style.staticLight() : Blocks.LANTERN.defaultBlockState();
        // This cell is not among the checked ones. The light is placed only if the cell is free,
        // and the tower counts as erected either way.
        BlockPos lamp = base.offset(1, 6, 1);
        if (level.getBlockState(lamp).canBeReplaced()
                && level.getBlockState(lamp.below()).getBlock() instanceof FenceBlock) {
            set(level, tower, lamp, light);
        }
        return true;
    }

    /** Places a block of the structure and records it as part of the tower. */
    private static void set(ServerLevel level, ArcherTowerBlockEntity tower, BlockPos pos, BlockState state) {
        // A refused placement is not recorded, so dismantle and structureIntact never look at that
        // cell.
        if (level.setBlock(pos, state, Block.UPDATE_ALL)) {
            tower.addPart(pos, state.getBlock());
        }
    }

    // ---- archers ----

    /** Slow tick (200t) of a colony: manages the archers of its towers. */
    public static void tick(ServerLevel level, ColonySavedData colonyData, ColonySavedData.Colony colony) {
        // An iterator is used so that entries of vanished towers can be removed during the loop.
        for (var it = colony.dev.towers.iterator(); it.hasNext(); ) {
            BlockPos pos = it.next();
            // Unloaded towers are skipped but stay linked.
            if (!level.isLoaded(pos)) {
                continue;
            }
            if (!(level.getBlockEntity(pos) instanceof ArcherTowerBlockEntity tower)) {
                it.remove(); // tower block gone
                colonyData.setDirty();
                continue;
            }
            if (tower.archer() != null) {
                // An archer absent or dead on 3 consecutive slow ticks, about 600 ticks, is
                // dropped. missing is not saved, so the count restarts after a reload.
                if (!(level.getEntity(tower.archer()) instanceof Entity archer) || !archer.isAlive()) {
                    // tolerate a few misses, e.g. while the archer's chunk is not loaded
                    if (++tower.missing < 3) {
                        continue;
                    }
                    // This also resets missing and falls through, so a replacement may be posted
                    // on this same tick.
                    tower.setArcher(null);
                } else {
                    tower.missing = 0;
                    continue; // the archer is on duty
                }
            }
            // post free, arrows in stock and delay over
            if (tower.arrows() > 0 && level.getGameTime() >= tower.nextPost()
                    && level.isPositionEntityTicking(pos)) {
                post(level, colony, pos, tower);
            }
        }
    }

    /** Posts a guard of the colony with a bow at the tower's post. */
    private static void post(ServerLevel level, ColonySavedData.Colony colony, BlockPos pos,
                             ArcherTowerBlockEntity tower) {
        BlockPos spot = tower.post();
        // The archer needs two air cells. A blocked post simply returns and is retried on the next
        // slow tick.
        if (!level.getBlockState(spot).isAir() || !level.getBlockState(spot.above()).isAir()) {
            return; // the post is not free that time: to be retried
        }
        MycilianEntity archer = (MycilianEntity) ModEntities.colonist(colony.faction, ColonistRole.GUARD)
                .create(level);
        if (archer == null) {
            return;
        }
        // Centred on the block with a random yaw.
        archer.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.random.nextFloat() * 360, 0);
        archer.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        // keep him at the post and mark him as this tower's archer
        archer.setHome(spot);
        archer.addTag(TOWER_TAG);
        // Links the archer to its tower by position, read back by towerOf.
        archer.getPersistentData().putLong(TOWER_KEY, pos.asLong());
        archer.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        // The bow is never dropped on death.
        archer.setDropChance(EquipmentSlot.MAINHAND, 0);
        archer.setCustomName(Component.translatable("entity.sydaza.tower_archer"));
        // Keeps the archer from despawning.
        archer.setPersistenceRequired();
        // Recorded only if the entity actually entered the level.
        if (level.addFreshEntity(archer)) {
            tower.setArcher(archer.getUUID());
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, archer.getX(), archer.getY() + 1,
                    archer.getZ(), 8, 0.3, 0.5, 0.3, 0);
        }
    }

    // ---- arrows of tower archers only harm enemies of their faction ----

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only arrows shot by tower archers are filtered. Hits on anything that is not an enemy of
        // the shooter's faction are cancelled.
        if (event.getSource().getDirectEntity() instanceof AbstractArrow
                && event.getSource().getEntity() instanceof MycilianEntity shooter
                && isTowerArcher(shooter) && !DefenseTargets.isEnemy(shooter.getFaction(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // ---- death of a tower archer: wait before posting a new one ----

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!isTowerArcher(dead) || !(dead.level() instanceof ServerLevel level)) {
            return;
        }
        ArcherTowerBlockEntity tower = towerEntity(dead);
        // The UUID must match the tower's current archer, so the death of a stale archer does not
        // reset the delay.
        if (tower != null && dead.getUUID().equals(tower.archer())) {
            tower.setArcher(null);
            // REPOST_DELAY applies only after a death. An archer dropped as missing can be
            // replaced at once.
            tower.setNextPost(level.getGameTime() + REPOST_DELAY);
        }
    }
}

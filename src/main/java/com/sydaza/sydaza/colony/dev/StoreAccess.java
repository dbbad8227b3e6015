/*
 * Gates colony chests and barrels by the player's reputation with the owning colony's faction.
 * storeAt maps a block to a colony silo or warehouse zone, and access turns reputation into
 * DENIED, PAYING or FREE. The event handlers resolve the store and access for right-clicks,
 * breaking, hopper and container placement, hopper-minecart ticks and explosions. PAYING players
 * get a StoreMenu, and canTake and settle run a per-player daily ledger in persistent data, read
 * through state. An in-memory borrowed list, from borrowed, lets deposits repay debt before
 * counting as gifts, and value and total price stacks for both sides.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.common.ColonyChestBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Colony storage (silos and warehouse containers) gated on the player's standing with the colony's faction.
 * FREE players use it as their own, PAYING players borrow against a daily debt cap and can earn a small
 * grant for useful goods given, DENIED players are kept out. Hoppers, hopper minecarts, breaking and
 * explosions are guarded as well.
 */
@EventBusSubscriber(modid = "sydaza")
public final class StoreAccess {

    //   Pricing: the value of borrowed goods that costs one reputation point.
    // ---------------------------------------------------------------------------------------
    public static final int VALUE_PER_POINT = 32;
    /**    Daily debt cap in points. Past it the colony refuses further borrowing. */
    public static final int TAKE_DAILY_CAP = 10;

    //   Rewards: every DEPOSIT_VALUE_PER_POINT of net useful value given in a day becomes
    //   one point of reputation, up to DEPOSIT_DAILY_CAP points per day.
    public static final int DEPOSIT_VALUE_PER_POINT = 64;
    /**
     * With 64 value per point, a net useful gift worth 128 reaches this cap; anything beyond earns
     * nothing more that day.
     */
    public static final int DEPOSIT_DAILY_CAP = 2;

    /**
     * Key in the player's persistent data under which state keeps the daily ledger compound.
     */
    private static final String DATA_KEY = "sydaza_store";
    /**
     * Entity tag marking hopper minecarts that onEntityTick itself disabled, so that only those
     * carts are re-enabled when they move away.
     */
    private static final String CART_LOCK_TAG = "sydaza_store_locked";

    /**
     * Returned by access and checked by every handler; only FREE skips all gating.
     */
    public enum Access { DENIED, PAYING, FREE }

    /**    What kind of store this is; each has its own menu title. */
    public enum Kind {
        CHEST("container.sydaza.colony_chest"),
        SILO("container.sydaza.colony_silo"),
        WAREHOUSE("container.sydaza.colony_warehouse");

        /**
         * Translation key shown as the menu title when open builds the menu.
         */
        public final String titleKey;
        Kind(String titleKey) { this.titleKey = titleKey; }
    }

    /**
     * Result of storeAt: the owning colony and which lookup matched, silo or warehouse.
     */
    public record Store(ColonySavedData.Colony colony, Kind kind) {}

    /**    Items a player has borrowed today from a given colony, so that returning them
     *     repays debt instead of counting as a gift. Kept in memory only and dropped on
     *     log-out. */
    private static final Map<java.util.UUID, Map<ColonySavedData.Colony, Borrowed>>
            BORROWED = new HashMap<>();
    /**
     * One day's borrow record for one colony; day lets borrowed() discard stale records, and
     * settle and giveBack change the items list in place.
     */
    private record Borrowed(long day, ColonySavedData.Colony colony,
                            List<ItemStack> items) {}

    /**
     * All members are static.
     */
    private StoreAccess() {}

    //   Access.
    // ---------------------------------------------------------------------------------------

    public static Access access(ServerPlayer player, ColonySavedData.Colony colony) {
        // Creative operators are never gated.
        if (player.isCreative() && player.hasPermissions(2)) return Access.FREE;
        // The colony's founder always has free use of its storage.
        if (player.getUUID().equals(colony.dev.founder)) return Access.FREE;

        // Thresholds: 60 and above is FREE, 20 to 59 is PAYING and below 20 is DENIED; for example
        // 35 gives PAYING. The 20 matches tellDenied and the closing warning in settle.
        int rep = MycilianReputation.get(player, colony.faction);
        if (rep >= 60) return Access.FREE;
        return rep >= 20 ? Access.PAYING : Access.DENIED;
    }

    //   The store a block position is part of - chest, neighbour, or silo.
    // ---------------------------------------------------------------------------------------

    @Nullable
    public static Store storeAt(ServerLevel level, BlockPos pos) {
        // Only chest and barrel block entities can belong to a store; every other position returns
        // null at once.
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof ChestBlockEntity) && !(be instanceof BarrelBlockEntity)) return null;

        BlockState state = be.getBlockState();
        // For either half of a double chest, neighbour is the other half, so both halves resolve
        // to the same store.
        BlockPos neighbour = null;
        if (state.getBlock() instanceof ChestBlock && state.hasProperty(ChestBlock.TYPE)
            && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            neighbour = pos.relative(ChestBlock.getConnectedDirection(state));
        }

        // Every colony is scanned on each call, and this runs on clicks, breaks, placements,
        // explosions and each hopper-minecart tick.
        List<ColonySavedData.Colony> colonies = ColonySavedData.get(level).all(level);

        // Silos match exact blocks and are checked first.
        for (ColonySavedData.Colony c : colonies) {
            // Colonies without a silo are skipped; when neighbour is null, equals simply returns
            // false.
            if (c.silo == null) continue;
            if (c.silo.equals(pos) || c.silo.equals(neighbour)) return new Store(c, Kind.SILO);
        }
        // Then any container near a warehouse zone sign.
        for (ColonySavedData.Colony c : colonies) {
            for (ColonyDevState.Zone z : c.dev.zones) {
                // Only warehouse zones count; if zones of several colonies cover a block, the
                // first colony in list order wins.
                if (z.type() != ColonyDevState.ZoneType.WAREHOUSE) continue;
                if (inWarehouse(z.pos(), pos) || (neighbour != null && inWarehouse(z.pos(), neighbour))) {
                    return new Store(c, Kind.WAREHOUSE);
                }
            }
        }
        return null;
    }

    /**    Whether the position lies within the warehouse area around its zone sign:
     *     up to 4 blocks horizontally and 2 blocks vertically. */
    private static boolean inWarehouse(BlockPos sign, BlockPos pos) {
        // Box of 9 by 5 by 9 blocks around the sign; a sign at (0, 64, 0) covers x and z from -4
        // to 4 and y from 62 to 66.
        int r = 4;
        return Math.abs(pos.getX() - sign.getX()) <= r
            && Math.abs(pos.getY() - sign.getY()) <= 2
            && Math.abs(pos.getZ() - sign.getZ()) <= r;
    }

    //   Opening.
    // ---------------------------------------------------------------------------------------

    /**    Opens a store container with the menu the player's access allows. False if
     *     denied or if the container is not a 3- or 6-row chest shape. */
    public static boolean open(ServerPlayer player, ColonySavedData.Colony colony, Kind kind, Container container) {
        // Access is checked again here, so open also gates callers that did not check it first.
        Access access = access(player, colony);
        if (access == Access.DENIED) {
            tellDenied(player, colony);
            return false;
        }
        // Rows come from the slot count: 27 gives 3 and 54 gives 6. A size such as 36 or 28
        // returns false before any menu opens.
        int rows = container.getContainerSize() / 9;
        MenuType<?> type = rows == 6 ? MenuType.GENERIC_9x6 : MenuType.GENERIC_9x3;
        if ((rows != 3 && rows != 6) || container.getContainerSize() % 9 != 0) return false;

        // PAYING players get a StoreMenu bound to the colony so their takings can be charged; FREE
        // players get a plain ChestMenu. The lambda captures access as it was when the menu
        // opened.
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, ignored) -> access == Access.PAYING
                ? new StoreMenu(type, id, inventory, container, rows, colony)
                : new ChestMenu(type, id, inventory, container, rows),
            Component.translatable(kind.titleKey)));

        if (access == Access.PAYING) {
            // Shows the points already charged today against the cap; state() also resets the
            // ledger when a new day begins.
            CompoundTag s = state(player);
            tell(player, ChatFormatting.YELLOW, "message.sydaza.store_open_friend", people(colony),
                s.getInt("paid" + colony.faction.ordinal()), TAKE_DAILY_CAP);
        } else if (!player.isCreative() || !player.hasPermissions(2)) {
            tell(player, ChatFormatting.GREEN,
                player.getUUID().equals(colony.dev.founder) ? "message.sydaza.store_open_founder"
                    : "message.sydaza.store_open_honored", people(colony));
        }
        return true;
    }

    //   Events.
    // ---------------------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side, main-hand clicks by non-spectator players are handled.
        if (!(event.getLevel() instanceof ServerLevel level)
            || !(event.getEntity() instanceof ServerPlayer player)
            || player.isSpectator() || event.getHand() != InteractionHand.MAIN_HAND) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        // A hopper minecart placed on rails right below a store.
        if (event.getItemStack().is(Items.HOPPER_MINECART) && state.is(BlockTags.RAILS)) {
            // The clicked block is the rail, so the store to guard is the block above it. Only
            // FREE players may put a hopper minecart there, and the handler returns either way, so
            // a rail click never reaches the chest logic.
            Store store = storeAt(level, pos.above());
            if (store != null && access(player, store.colony()) != Access.FREE) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                tell(player, ChatFormatting.RED, "message.sydaza.store_no_hopper", people(store.colony()));
            }
            return;
        }
        // Blocks other than chests and barrels are left to normal handling.
        if (!(state.getBlock() instanceof ChestBlock) && !(state.getBlock() instanceof BarrelBlock)) return;

        // Sneaking with an item in hand uses the item rather than opening the container.
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        // The click opens the container only when both hands' items allow sneak bypass. Otherwise,
        // sneak-clicking while holding anything is left to the item.
        boolean bypass = player.getMainHandItem().doesSneakBypassUse(level, pos, player)
            && player.getOffhandItem().doesSneakBypassUse(level, pos, player);
        if (player.isSecondaryUseActive() && holding && !bypass) return;

        Store store = storeAt(level, pos);
        // Containers outside any store open normally.
        if (store == null) return;

        Access access = access(player, store.colony());
        // For FREE access the event is not canceled, so the container opens normally; only a
        // greeting is added.
        if (access == Access.FREE) {
            if (!player.isCreative() || !player.hasPermissions(2)) {
                tell(player, ChatFormatting.GREEN,
                    player.getUUID().equals(store.colony().dev.founder)
                        ? "message.sydaza.store_open_founder" : "message.sydaza.store_open_honored",
                    people(store.colony()));
            }
            return;
        }

        // From here the normal interaction is canceled: DENIED ends with FAIL, and PAYING opens
        // through open.
        event.setCanceled(true);
        if (access == Access.DENIED) {
            event.setCancellationResult(InteractionResult.FAIL);
            tellDenied(player, store.colony());
            return;
        }

        // For chests, ChestBlock.getContainer gives the combined container of both halves, so a
        // double chest opens as 54 slots; barrels use their own block entity.
        Container container = state.getBlock() instanceof ChestBlock chest
            ? ChestBlock.getContainer(chest, state, level, pos, false)
            : level.getBlockEntity(pos) instanceof Container barrel ? barrel : null;
        // With no container the click is still consumed, so nothing else acts on it.
        if (container == null) {
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }
        // The stat is only awarded when a menu actually opened, since open returns false for
        // containers that are not 3 or 6 rows.
        if (open(player, store.colony(), store.kind(), container)) {
            player.awardStat(Stats.CUSTOM.get(state.getBlock() instanceof ChestBlock
                ? Stats.OPEN_CHEST : Stats.OPEN_BARREL));
        }
        // The click counts as handled even when open returned false.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only breaks by a server player in a server level are checked.
        if (!(event.getLevel() instanceof ServerLevel level)
            || !(event.getPlayer() instanceof ServerPlayer player)) return;

        BlockState state = event.getState();
        // Zone signs attached to a colony can be broken only by its managers or creative
        // operators; unattached signs break freely.
        if (state.getBlock() instanceof ZoneSignBlock) {
            ColonySavedData.Colony c = ColonyZones.attachedTo(level, event.getPos());
            if (c != null && !ColonyManagement.canManage(player, c)
                && (!player.isCreative() || !player.hasPermissions(2))) {
                event.setCanceled(true);
                tell(player, ChatFormatting.RED, "message.sydaza.zone_no_break", people(c));
            }
            return;
        }

        ColonySavedData.Colony colony;
        boolean empty;
        // Colony chest blocks are found through ColonyHeart rather than storeAt and count as
        // empty, so only DENIED players are stopped from breaking them.
        if (state.getBlock() instanceof ColonyChestBlock) {
            colony = ColonyHeart.colonyAt(level, event.getPos());
            empty = true;
        } else {
            if (!(state.getBlock() instanceof ChestBlock) && !(state.getBlock() instanceof BarrelBlock)) return;
            Store store = storeAt(level, event.getPos());
            colony = store == null ? null : store.colony();
            // A block whose block entity is not a Container counts as empty.
            empty = !(level.getBlockEntity(event.getPos()) instanceof Container container) || container.isEmpty();
        }
        if (colony == null) return;

        // FREE players break freely. PAYING players may break only an empty container, since a
        // full one would drop its contents without passing through settle.
        Access access = access(player, colony);
        if (access == Access.DENIED) {
            event.setCanceled(true);
            tell(player, ChatFormatting.RED, "message.sydaza.store_no_break", people(colony));
        } else if (access == Access.PAYING && !empty) {
            event.setCanceled(true);
            tell(player, ChatFormatting.GOLD, "message.sydaza.store_break_full", people(colony));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
            || !(event.getEntity() instanceof ServerPlayer player)) return;

        // Two cases are guarded: a hopper placed directly under a store, or a chest or barrel that
        // joins a store while it or its paired half sits on a hopper.
        BlockState placed = event.getPlacedBlock();
        Store store = null;
        if (placed.is(Blocks.HOPPER)) {
            store = storeAt(level, event.getPos().above());
        } else if (placed.getBlock() instanceof ChestBlock || placed.getBlock() instanceof BarrelBlock) {
            // A container joining a store while sitting on a hopper.
            BlockPos pos = event.getPos();
            Store joined = storeAt(level, pos);
            BlockPos neighbour = placed.getBlock() instanceof ChestBlock
                && placed.hasProperty(ChestBlock.TYPE) && placed.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                ? pos.relative(ChestBlock.getConnectedDirection(placed)) : null;
            // The hopper check covers the block under the placed container and the block under its
            // connected half.
            if (joined != null && (level.getBlockState(pos.below()).is(Blocks.HOPPER)
                || (neighbour != null && level.getBlockState(neighbour.below()).is(Blocks.HOPPER)))) {
                store = joined;
            }
        }
        // Same FREE-only rule that onUseBlock applies to hopper minecarts.
        if (store != null && access(player, store.colony()) != Access.FREE) {
            event.setCanceled(true);
            tell(player, ChatFormatting.RED, "message.sydaza.store_no_hopper", people(store.colony()));
        }
    }

    /**    Hopper minecarts under a store are disabled while there and re-enabled once
     *     they leave. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof MinecartHopper cart)
            || !(cart.level() instanceof ServerLevel level)) return;

        // above is the block over the cart; next is where that point will be after this tick's
        // motion. Checking next locks the cart a tick before it arrives under a store.
        BlockPos above = BlockPos.containing(cart.getX(), cart.getY() + 1.5, cart.getZ());
        Vec3 motion = cart.getDeltaMovement();
        BlockPos next = BlockPos.containing(cart.getX() + motion.x, cart.getY() + 1.5 + motion.y,
            cart.getZ() + motion.z);
        // isLoaded keeps lookups out of unloaded chunks, and next is only checked when it differs
        // from above.
        boolean under = (level.isLoaded(above) && storeAt(level, above) != null)
            || (!next.equals(above) && level.isLoaded(next) && storeAt(level, next) != null);

        // Only enabled carts are locked and tagged; a cart that was already disabled is left
        // untagged and so is never re-enabled here.
        if (under && cart.isEnabled()) {
            cart.setEnabled(false);
            cart.addTag(CART_LOCK_TAG);
        } else if (!under && cart.getTags().contains(CART_LOCK_TAG)) {
            cart.removeTag(CART_LOCK_TAG);
            cart.setEnabled(true);
        }
        // An unpowered activator rail would re-enable the cart, so skip its tick there.
        if (under && onUnpoweredActivatorRail(level, cart)) event.setCanceled(true);
    }

    private static boolean onUnpoweredActivatorRail(ServerLevel level, MinecartHopper cart) {
        // Starts from the block containing the cart's position.
        BlockPos pos = BlockPos.containing(cart.getX(), cart.getY(), cart.getZ());
        // A cart's y can fall in the block just above its rail, so the block below is used when it
        // is a rail.
        if (level.getBlockState(pos.below()).is(BlockTags.RAILS)) pos = pos.below();
        BlockState rail = level.getBlockState(pos);
        // PoweredRailBlock also covers powered rails, so isActivatorRail narrows it; only an
        // activator rail whose POWERED is false counts.
        return rail.getBlock() instanceof PoweredRailBlock powered
            && powered.isActivatorRail() && !rail.getValue(PoweredRailBlock.POWERED);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || event.getAffectedBlocks().isEmpty()) return;
        // Positions removed from the affected list are not destroyed. Attached zone signs and any
        // chest or barrel in a store survive every explosion, whatever its source.
        event.getAffectedBlocks().removeIf(pos -> {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof ZoneSignBlock) return ColonyZones.attachedTo(level, pos) != null;
            return (state.getBlock() instanceof ChestBlock || state.getBlock() instanceof BarrelBlock)
                && storeAt(level, pos) != null;
        });
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the in-memory borrow record is dropped; the ledger in persistent data stays. After
        // logging back in, returned items are no longer matched to borrowed ones.
        BORROWED.remove(event.getEntity().getUUID());
    }

    //   Borrowing.
    // ---------------------------------------------------------------------------------------

    /**
     *     Whether a PAYING player may take these items without passing the daily debt cap.
     */
    static boolean canTake(ServerPlayer player, ColonySavedData.Colony colony, List<ItemStack> taking) {
        // Reading the ledger through state applies the daily reset first.
        CompoundTag s = state(player);
        String f = String.valueOf(colony.faction.ordinal());
        // Cap is on whole points: debt 300 plus takings worth 40 gives 340 / 32 = 10, allowed;
        // takings worth 52 give 352 / 32 = 11, refused.
        return (s.getInt("debt" + f) + total(taking, false)) / VALUE_PER_POINT <= TAKE_DAILY_CAP;
    }

    /**
     * Settles one round of taking and giving at a store: updates debt, charges or refunds
     * reputation, and grants reputation for useful gifts. Returns false, changing nothing,
     * if the taking would pass the daily cap and {@code clamp} is not set.
     */
    static boolean settle(ServerPlayer player, ColonySavedData.Colony colony,
                          List<ItemStack> before, List<ItemStack> after, boolean clamp) {
        Faction faction = colony.faction;
        String f = String.valueOf(faction.ordinal());
        CompoundTag s = state(player);
        // owed.items() is only changed after the cap check below has passed.
        Borrowed owed = borrowed(player, colony);

        // What was deposited repays what was borrowed; the rest is given.
        int returned = 0, gifted = 0;
        // repaid[i] is how many items of after[i] pay back borrowed ones.
        int[] repaid = new int[after.size()];
        for (int i = 0; i < after.size(); i++) {
            ItemStack d = after.get(i);
            int prior = 0;
            // prior adds up the repayments already credited to earlier stacks of the same item, so
            // the borrowed pool is not counted twice. With 10 bread borrowed and two deposited
            // stacks of 6, the first repays 6; the second gets min(10, 12) - 6 = 4.
            for (int j = 0; j < i; j++) if (ItemStack.isSameItemSameComponents(after.get(j), d)) prior += repaid[j];
            repaid[i] = matching(owed.items(), d.copyWithCount(d.getCount() + prior)) - prior;
            returned += value(d) * repaid[i];
            // Only the unrepaid remainder can count as a gift, and only when it is useful.
            if (d.getCount() > repaid[i] && useful(d)) gifted += value(d) * (d.getCount() - repaid[i]);
        }
        // before holds what was taken this round; each stack counts as its value times its count.
        int taken     = total(before, false);
        // Debt is floored at zero. For example, debt 20 plus 50 taken minus 10 returned gives 60,
        // a target of 1 point.
        int debt      = Math.max(0, s.getInt("debt" + f) + taken - returned);
        int target    = debt / VALUE_PER_POINT;          // whole points of debt

        // Refusal only happens when something was taken, so a pure return always settles; with
        // clamp set the round settles even above the cap.
        if (taken > 0 && target > TAKE_DAILY_CAP && !clamp) { tellRefused(player, colony); return false; }

        // Repayments are removed from the owed list before this round's takings are added as
        // copies, so later rounds can match them.
        for (int i = 0; i < after.size(); i++) giveBack(owed.items(), after.get(i), repaid[i]);
        for (ItemStack t : before) owed.items().add(t.copy());

        // Charge or refund reputation so today's charged points match the debt.
        int delta = target - s.getInt("paid" + f);
        if (delta != 0) MycilianReputation.addExact(player, faction, -delta);
        s.putInt("debt" + f, debt);
        s.putInt("paid" + f, target);

        // Useful goods given beyond repayment accrue toward a capped daily grant.
        int net = s.getInt("net" + f) + gifted - total(before, true);
        s.putInt("net" + f, net);
        int granted = 0;
        // The founder never earns grants.
        if (!player.getUUID().equals(colony.dev.founder)) {
            int gifts = s.getInt("gift" + f);
            // earned is the day's total by net value, capped at 2; only its rise over the points
            // already granted is added. For example, net 130 gives 130 / 64 = 2.
            int earned = Math.min(DEPOSIT_DAILY_CAP, Math.max(0, net) / DEPOSIT_VALUE_PER_POINT);
            if (earned > gifts) {
                int before2 = MycilianReputation.get(player, faction);
                MycilianReputation.addFromService(player, faction, earned - gifts);
                // granted is the actual change in reputation, and that is what the message
                // reports.
                granted = MycilianReputation.get(player, faction) - before2;
                // gift records earned, the points requested, whatever granted turned out to be.
                s.putInt("gift" + f, earned);
            }
        }
        // Storing the compound again keeps the updated ledger in persistent data.
        player.getPersistentData().put(DATA_KEY, s);

        // At most one message per round is sent: the first case that applies, so cost and refund
        // come before grants.
        if (delta > 0) tell(player, ChatFormatting.GOLD,
            "message.sydaza.store_take_cost", people(colony), delta, target, TAKE_DAILY_CAP);
        else if (delta < 0) tell(player, ChatFormatting.GREEN,
            "message.sydaza.store_take_refund", people(colony), -delta);
        else if (granted > 0) tell(player, ChatFormatting.GREEN,
            "message.sydaza.store_gift", people(colony), granted);
        else if (taken > 0) tell(player, ChatFormatting.YELLOW,
            "message.sydaza.store_take_noted", people(colony), debt % VALUE_PER_POINT, VALUE_PER_POINT);
        else if (returned > 0) tell(player, ChatFormatting.YELLOW,
            "message.sydaza.store_return_noted", people(colony));
        // Warns once reputation falls below 20, the lowest PAYING level in access.
        if (MycilianReputation.get(player, faction) < 20) tell(player, ChatFormatting.RED,
            "message.sydaza.store_closed", people(colony));
        return true;
    }

    //   Value.
    // ---------------------------------------------------------------------------------------

    /**
     *     Value of a single item from its stack size, tags and rarity, plus the value of
     *     anything stored inside it.
     */
    public static int value(ItemStack stack) {
        // Base value per item comes from max stack size: 8 for unstackables, 2 for stacks of up to
        // 16, 1 otherwise.
        int per;
        int max = stack.getMaxStackSize();
        if (max <= 1)       per = 8;
        else if (max <= 16) per = 2;
        else                per = 1;

        // Storage blocks are raised to at least 24; gems, ingots, raw materials and ores to at
        // least 4.
        if (stack.is(Tags.Items.STORAGE_BLOCKS))       per = Math.max(per, 24);
        else if (stack.is(Tags.Items.GEMS)
              || stack.is(Tags.Items.INGOTS)
              || stack.is(Tags.Items.RAW_MATERIALS)
              || stack.is(Tags.Items.ORES))            per = Math.max(per, 4);

        // Rarity multiplies the base; a rare gem is worth 4 * 3 = 12 per item.
        per *= stack.getRarity() == Rarity.EPIC ? 4
             : stack.getRarity() == Rarity.RARE ? 3
             : stack.getRarity() == Rarity.UNCOMMON ? 2 : 1;

        // Contents are added after the multiplier, at their own value. An unstackable common item
        // holding 10 iron ingots is worth 8 + 10 * 4 = 48.
        ItemContainerContents box = stack.get(DataComponents.CONTAINER);
        if (box != null) for (ItemStack inner : box.nonEmptyItems())
            per += value(inner) * inner.getCount();
        return per;
    }

    /**
     *    Whether a stack counts toward gifts: food or a crafting material.
     */
    private static boolean useful(ItemStack stack) {
        // A stack is useful if it has a food component or carries any of the food, crop or
        // material tags.
        return stack.has(DataComponents.FOOD)
            || stack.is(Tags.Items.FOODS) || stack.is(Tags.Items.CROPS)
            || stack.is(Tags.Items.INGOTS) || stack.is(Tags.Items.GEMS)
            || stack.is(Tags.Items.RAW_MATERIALS) || stack.is(Tags.Items.ORES)
            || stack.is(Tags.Items.STORAGE_BLOCKS);
    }

    /**
     * Sums value times count; with gift set only useful stacks count, and an empty list gives 0.
     */
    private static int total(List<ItemStack> stacks, boolean gift) {
        int sum = 0;
        for (ItemStack s : stacks) {
            if (gift && !useful(s)) continue;
            sum += value(s) * s.getCount();
        }
        return sum;
    }

    //   Ledger.
    // ---------------------------------------------------------------------------------------

    /**
     *     Per-faction daily ledger, reset at the start of each day:
     *                  debt - value owed; only the part below one point carries over.
     *                  paid - points charged today.
     *                  net  - net useful value given today.
     *                  gift - points granted today.
     */
    private static CompoundTag state(ServerPlayer player) {
        // The ledger lives in the player's persistent data under DATA_KEY; getCompound returns an
        // empty compound when the key is absent.
        CompoundTag root = player.getPersistentData();
        CompoundTag all  = root.getCompound(DATA_KEY);
        long today = Quests.today(player.level());
        // Resets on first use or whenever the day differs from the stored one.
        if (!all.contains("day") || all.getLong("day") != today) {
            for (Faction f : Faction.values()) {
                String k = String.valueOf(f.ordinal());
                // Only the part of the debt below one point carries over: debt 70 becomes 70 % 32
                // = 6, and points already charged are not refunded.
                all.putInt("debt" + k, all.getInt("debt" + k) % VALUE_PER_POINT);
                all.putInt("paid" + k, 0);
                all.putInt("net"  + k, 0);
                all.putInt("gift" + k, 0);
            }
            all.putLong("day", today);
        }
        // Storing the compound again makes a newly created ledger persist.
        root.put(DATA_KEY, all);
        return all;
    }

    /** Today's borrowed items for this player at this colony; older days are dropped. */
    private static Borrowed borrowed(ServerPlayer player, ColonySavedData.Colony colony) {
        // Uses the same day as state, so the borrowed list and the ledger reset together.
        long today = Quests.today(player.level());
        Map<ColonySavedData.Colony, Borrowed> mine =
            BORROWED.computeIfAbsent(player.getUUID(), id -> new IdentityHashMap<>());
        // Drops this player's records from other days across all colonies.
        mine.values().removeIf(borrowed -> borrowed.day() != today);
        Borrowed b = mine.get(colony);
        if (b == null) mine.put(colony, b = new Borrowed(today, colony, new ArrayList<>()));
        return b;
    }

    /** How many of the deposited items match borrowed ones. */
    private static int matching(List<ItemStack> borrowed, ItemStack deposit) {
        int n = 0;
        for (ItemStack b : borrowed) if (ItemStack.isSameItemSameComponents(b, deposit)) n += b.getCount();
        // Capped at the deposit count: with 5 borrowed and 8 deposited, 5 match.
        return Math.min(n, deposit.getCount());
    }

    private static void giveBack(List<ItemStack> owed, ItemStack repay, int amount) {
        // Walks the owed list from the newest entry back, shrinking matching stacks until the
        // amount is covered and removing any that empty.
        for (int i = owed.size() - 1; i >= 0 && amount > 0; i--) {
            ItemStack b = owed.get(i);
            if (!ItemStack.isSameItemSameComponents(b, repay)) continue;
            int used = Math.min(amount, b.getCount());
            b.shrink(used);
            amount -= used;
            if (b.isEmpty()) owed.remove(i);
        }
    }

    //   Messages.
    // ---------------------------------------------------------------------------------------

    private static Component people(ColonySavedData.Colony c) {
        // Faction name used as the first argument of every store message.
        return Component.translatable(c.faction.translationKey());
    }

    public static void tellDenied(ServerPlayer player, ColonySavedData.Colony colony) {
        // Shows the player's current reputation next to the 20 that PAYING access requires.
        tell(player, ChatFormatting.RED, "message.sydaza.store_denied",
            people(colony),
            MycilianReputation.get(player, colony.faction),
            20);
    }

    static void tellRefused(ServerPlayer player, ColonySavedData.Colony colony) {
        tell(player, ChatFormatting.RED, "message.sydaza.store_take_refused",
            people(colony), TAKE_DAILY_CAP);
    }

    private static void tell(Player player, ChatFormatting color, String key, Object... args) {
        // Passing true shows the message above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable(key, args).withStyle(color), true);
    }
}

package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonySavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Forwards world events to the caravan, festival, diplomacy and marriage systems. */
@EventBusSubscriber(modid = "sydaza")
public final class SocialEvents {

    private SocialEvents() {}

    /**
     * Social clocks: marriage ceremonies every 10 ticks in the overworld, festivals, diplomacy and
     * caravans every 20 ticks, and per-colony scheduling every 100 ticks. Festival and marriage
     * colony ticks only run for colonies whose center is loaded.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long gameTime = level.getGameTime();

        // Limited to the overworld so ceremonies advance once per 10 ticks server-wide rather than
        // once per dimension.
        if (gameTime % 10 == 0L && level.dimension() == net.minecraft.world.level.Level.OVERWORLD) {
            PoliticalMarriage.tickCeremonies();
        }
        if (gameTime % 20 == 0L) {
            // Festivals and diplomacy are global, so they tick only from the overworld. Caravans
            // tick in every level.
            if (level.dimension() == net.minecraft.world.level.Level.OVERWORLD) {
                Festivals.globalTick(level);
                Diplomacy.tick(level);
            }
            Caravans.tick(level);
        }
        // Everything below runs every 100 ticks.
        if (gameTime % 100 != 0L) return;

        ColonySavedData data = ColonySavedData.get(level);
        SocialSavedData social = SocialSavedData.get(level);
        for (ColonySavedData.Colony colony : data.all(level)) {
            // Scheduling happens before the load check, so caravans are planned even for colonies
            // whose center is unloaded.
            Caravans.schedule(level, data, social, colony);
            if (!level.isLoaded(colony.center)) continue;
            Festivals.colonyTick(level, colony, social);
            PoliticalMarriage.colonyTick(level, colony);
        }
        // Runs after all colonies were visited in this pass.
        ProsperityBonus.tick(level, data);
    }

    /** Applies the crown discount when a player opens the trades of a nearby festival merchant. */
    @SubscribeEvent
    public static void onTradeOpen(PlayerContainerEvent.Open event) {
        if (!(event.getContainer() instanceof net.minecraft.world.inventory.MerchantMenu)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a tagged merchant within 10 blocks that is trading with this player qualifies. The
        // discount is applied once, to the first match.
        for (var merchant : player.serverLevel().getEntitiesOfClass(
                com.sydaza.sydaza.entity.MycilianEntity.class,
                player.getBoundingBox().inflate(10),
                e -> e.getTradingPlayer() == player && e.getTags().contains("sydaza_festival_merchant"))) {
            Festivals.applyCrownDiscount(player, merchant);
            return;
        }
    }

    /**
     * This event fires once per hand. Cancelling with SUCCESS stops the default interaction with
     * the target.
     */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        net.minecraft.world.entity.Entity target = event.getTarget();
        net.minecraft.world.item.ItemStack held = player.getItemInHand(event.getHand());

        // Off-hand interactions are only consumed for caravan entities.
        if (event.getHand() == net.minecraft.world.InteractionHand.OFF_HAND) {
            // Consuming the off-hand event keeps a caravan from being interacted with a second
            // time in the same click.
            if (Caravans.isCaravanEntity(target)) {
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
            }
            return;
        }

        boolean handled = Caravans.onInteract(player, target)
                || PoliticalMarriage.onInteract(player, target, held)
                || (target instanceof com.sydaza.sydaza.entity.MycilianEntity merchant
                        && Festivals.onMerchantInteract(player, merchant, held));
        if (!handled) {
            // The off-hand item is tried during the main-hand event, because the off-hand event
            // itself only handles caravans.
            net.minecraft.world.item.ItemStack offHand = player.getOffhandItem();
            handled = PoliticalMarriage.onInteract(player, target, offHand)
                    || (target instanceof com.sydaza.sydaza.entity.MycilianEntity merchant
                            && Festivals.onMerchantInteract(player, merchant, offHand));
        }
        if (handled) {
            event.setCanceled(true);
            event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        var entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        // null for deaths not caused by a player.
        ServerPlayer killer = event.getSource().getEntity() instanceof ServerPlayer p ? p : null;
        Caravans.onDeath(level, entity, killer);
        PoliticalMarriage.onDeath(level, entity);
    }

    /**
     * Blocks newly spawned item drops of festival decorations, and removes tagged entities loaded
     * from disk that no longer belong to a caravan, festival or marriage. Loaded caravan mobs are
     * configured again.
     */
    @SubscribeEvent
    public static void onJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        net.minecraft.world.entity.Entity entity = event.getEntity();
        // Only freshly spawned drops are blocked. Item entities loaded from disk are left alone.
        if (!event.loadedFromDisk()
                && entity instanceof net.minecraft.world.entity.item.ItemEntity drop
                && Festivals.isDecorationDrop(level, drop)) {
            event.setCanceled(true);
            return;
        }
        // Social entities are recognised by their tags, so untagged entities loaded from disk skip
        // the checks.
        if (!event.loadedFromDisk() || entity.getTags().isEmpty()) return;
        if (Caravans.isOrphan(level, entity) || Festivals.isStaleMerchant(level, entity)
                || PoliticalMarriage.isOrphan(level, entity)) {
            event.setCanceled(true);
            return;
        }
        // Caravan mobs that survive the checks are configured again on every load.
        if (Caravans.isCaravanEntity(entity) && entity instanceof net.minecraft.world.entity.Mob mob) {
            Caravans.configure(mob);
        }
    }

    /** Forwards trades with Mycilian merchants to the festival logic. */
    @SubscribeEvent
    public static void onTrade(net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getAbstractVillager() instanceof com.sydaza.sydaza.entity.MycilianEntity merchant) {
            Festivals.onTrade(player, merchant);
        }
    }

    /** Prizes earned while a player was offline are waiting for them at login. */
    @SubscribeEvent
    public static void onLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Runs on every login. Rewards.onLogin does nothing when no prizes are queued.
        if (event.getEntity() instanceof ServerPlayer player) Rewards.onLogin(player);
    }

    /** Cancels the break when the festival logic handles a broken decoration. */
    @SubscribeEvent
    public static void onBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && Festivals.onDecorationBroken(level, event.getPos(), event.getState())) {
            event.setCanceled(true);
        }
    }

    /** Festival decorations drop nothing. */
    @SubscribeEvent
    public static void onBlockDrops(net.neoforged.neoforge.event.level.BlockDropsEvent event) {
        // Clearing the list leaves the break itself alone and only removes what it would drop.
        if (Festivals.onDecorationDrops(event.getLevel(), event.getPos(), event.getState())) {
            event.getDrops().clear();
        }
    }

    /** Lets the festival logic account for blocks caught in an explosion. */
    @SubscribeEvent
    public static void onDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            Festivals.onExplosion(level, event.getAffectedBlocks());
        }
    }

    /** Registers the {@code sydaza social} admin commands. */
    @SubscribeEvent
    public static void onCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        SocialCommands.register(event.getDispatcher());
    }

    /**
     * Runs once as the server shuts down, telling the caravan, marriage and prosperity systems to
     * forget what they hold.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        Caravans.forget();
        PoliticalMarriage.forget();
        ProsperityBonus.forget();
    }
}

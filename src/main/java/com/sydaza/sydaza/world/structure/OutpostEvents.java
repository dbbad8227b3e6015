package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.decor.StandardBlock;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Outpost life and capture: guard deaths, guard targeting, standard placement and periodic
 *  reinforcement (only where a player is near). */
@EventBusSubscriber(modid = "sydaza")
public final class OutpostEvents {
    private OutpostEvents() {}

    private static final int REINFORCE_CHECK = 200; // ~10s between reinforcement checks
    private static final double PLAYER_NEAR = 64.0; // only reinforce if a player is close

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity death = event.getEntity();
        if (!(death.level() instanceof ServerLevel level)) return;
        if (!death.getTags().contains("sydaza_outpost_guard")) return;

        // A guard fell: if that emptied its outpost's garrison, record it and tell nearby players.
        Outposts.Outpost o = Outposts.get(level).onGuardDied(level, death.getUUID());
        // Null means this death did not empty any tracked garrison, so nothing is recorded or
        // announced.
        if (o == null) return;
        Component whom = Component.translatable(o.owner().translationKey());
        Calendar.note(CalendarType.OUTPOST).people(o.owner())
                .detail(Component.translatable("message.sydaza.outpost_garrison_fallen", whom))
                .at(level, o.pos()).record(level);
        // Alert players near the outpost. A player sworn to a different faction than the owners
        // gets a message naming the standard they can now plant.
        for (ServerPlayer p : level.players()) {
            // The alert radius of 48 blocks is strict and smaller than the 64-block reinforcement
            // radius.
            if (!p.blockPosition().closerThan(o.pos(), 48)) continue;
            Faction claimant = Outposts.allegiance(p);
            // Unpledged players and players of the owning faction get the plain message. Any
            // faction other than Mycilian is named with the Igneen standard.
            Component msg = (claimant != null && claimant != o.owner())
                    ? Component.translatable("message.sydaza.outpost_garrison_fallen_claim",
                            whom, Component.translatable(claimant == Faction.MYCILIAN
                                    ? "block.sydaza.etendard_mycilien" : "block.sydaza.etendard_igneen"))
                    : Component.translatable("message.sydaza.outpost_garrison_fallen", whom);
            Calendar.toast(p, CalendarType.OUTPOST, o.owner(), msg);
        }
    }

    /**
     * Outpost guards don't turn on players sworn to their own faction, unless that player hit
     * them last or their standing with that faction has dropped to -50 or below.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity guard = event.getEntity();
        if (guard.level().isClientSide) return;
        if (!guard.getTags().contains("sydaza_outpost_guard")) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof ServerPlayer player)) return;
        if (guard.getLastHurtByMob() == player) return; // self-defence is allowed

        // Mycilian guards report their own faction. Igneen guards are always Igneen, and any other
        // guard type is never spared.
        Faction guards = guard instanceof MycilianEntity m ? m.getFaction()
                : (guard instanceof IgneenEntity ? Faction.IGNEEN : null);
        if (guards == null) return;
        Faction claimant = Outposts.allegiance(player);
        if (claimant != guards) return; // only fellow faithful are spared
        // Spared unless their standing with the faction is hostile.
        if (MycilianReputation.get(player, guards) > -50)
            event.setCanceled(true);
    }

    /**
     * Taking the standard: placing your faction's standard atop an outpost either fails politely
     * (no pledge / wrong standard / already yours), is blocked when outposts can't be captured,
     * is held off by a living garrison, or captures it.
     */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getPlacedBlock().getBlock() instanceof StandardBlock std)) return;

        Outposts data = Outposts.get(level);
        Outposts.Outpost o = data.at(level, event.getPos(), 16.0);
        if (o == null || !Outposts.onTop(o, event.getPos())) return; // not on any outpost's platform

        Faction pledged = Outposts.allegiance(player);
        // These early refusals leave the event uncancelled, so the standard is still placed as an
        // ordinary block.
        if (pledged == null) {
            player.displayClientMessage(Component.translatable("message.sydaza.outpost_no_allegiance"), true);
            return; // only a pledged player can claim an outpost
        }
        if (std.faction() != pledged) { // the standard of a faction the player isn't sworn to
            player.displayClientMessage(Component.translatable("message.sydaza.outpost_wrong_standard",
                    Component.translatable(pledged.translationKey())), true);
            return;
        }
        if (o.owner() == pledged) {
            player.displayClientMessage(Component.translatable("message.sydaza.outpost_already_yours"), true);
            return; // your own standard: leave it be
        }
        // Only this refusal and a holding garrison cancel the event, which keeps the standard from
        // being placed.
        if (!Outposts.capturable(level)) {
            player.displayClientMessage(Component.translatable("message.sydaza.outpost_peaceful"), true);
            event.setCanceled(true);
            return;
        }
        int alive = Outposts.garrisonAlive(level, o);
        if (alive > 0) {
            player.displayClientMessage(Component.translatable("message.sydaza.outpost_garrison_holds", alive), true);
            event.setCanceled(true);
            return;
        }
        // The event is not cancelled, so the placed standard stays as the new owner's mark.
        Outposts.capture(level, o, pledged, player);
    }

    /** Reinforce garrisons periodically, but only at outposts where a player is close. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Game time advances once per tick, so this runs every 200 ticks, about every 10 seconds
        // at the normal 20 ticks per second, with each level counted on its own clock.
        if (level.getGameTime() % REINFORCE_CHECK != 0) return;
        // An empty level skips the per-outpost nearest-player lookups entirely.
        if (level.players().isEmpty()) return;

        Outposts data = Outposts.get(level);
        for (Outposts.Outpost o : data.all(level)) {
            // The search is centred on the middle of the outpost's block column, and only outposts
            // with a player within 64 blocks get a reinforcement roll.
            Player nearby = level.getNearestPlayer(o.pos().getX() + 0.5, o.pos().getY(),
                    o.pos().getZ() + 0.5, PLAYER_NEAR, false);
            if (nearby != null) data.maybeReinforce(level, o);
        }
    }
}

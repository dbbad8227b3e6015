package com.sydaza.sydaza.common.config;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.common.SydazaConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@link SydazaConfig#colonyProtectionEnabled} — une colonie protège ses abords : à
 * portée ({@link SydazaConfig#colonyProtectionRadius}), seuls sa fondatrice et les
 * joueurs de réputation suffisante auprès de sa faction peuvent casser ou poser.
 *
 * <p>Contournée par les admins (niveau 2). Le refus est posé en priorité haute sur
 * {@link BlockEvent.BreakEvent} et {@link BlockEvent.EntityPlaceEvent}.</p>
 */
@EventBusSubscriber(modid = "sydaza")
public final class ColonyProtection {

    private ColonyProtection() {}

    /** Colonie protégée contre ce joueur à cet endroit, ou {@code null} (libre). */
    @Nullable
    public static ColonySavedData.Colony deniedAt(LevelAccessor level, BlockPos pos, @Nullable Player player) {
        // A missing player or a client-side level never counts as protected.
        if (player == null || !(level instanceof ServerLevel server)) return null;
        if (!SydazaConfig.on(SydazaConfig.INSTANCE.colonyProtectionEnabled)) return null;
        // Operators at permission level 2 or higher always bypass protection.
        if (player.hasPermissions(2)) return null; // admins

        double radius = SydazaConfig.get(SydazaConfig.INSTANCE.colonyProtectionRadius);
        // Only the nearest colony within the radius is checked. Any other colony in range is not
        // consulted.
        ColonySavedData.Colony colony = ColonySavedData.get(server).nearest(server, pos, radius);
        if (colony == null) return null;
        if (player.getUUID().equals(colony.dev.founder)) return null;
        // A reputation of exactly 20 is enough to pass.
        if (MycilianReputation.get(player, colony.faction) >= 20) return null; // alliés libres
        return colony;
    }

    private static void tell(Player player, ColonySavedData.Colony colony) {
        player.displayClientMessage(Component.translatable("message.sydaza.colony_protected",
                Component.translatable(colony.faction.translationKey()))
                .withStyle(ChatFormatting.RED), true);
    }

    /**
     * HIGH priority cancels the event before normal-priority handlers react to the break.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        ColonySavedData.Colony colony = deniedAt(event.getLevel(), event.getPos(), event.getPlayer());
        if (colony != null) {
            event.setCanceled(true);
            // The true flag shows the message on the action bar, not in chat.
            tell(event.getPlayer(), colony);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Non-player placers are never blocked.
        if (!(event.getEntity() instanceof Player player)) return;
        ColonySavedData.Colony colony = deniedAt(event.getLevel(), event.getPos(), player);
        if (colony != null) {
            event.setCanceled(true);
            tell(player, colony);
        }
    }
}

/*
 * Serves the diplomacy table: it acts on button presses and sends the player a
 * DiplomacyStatusPayload describing the truce, neutrality, political marriage, festivals and
 * caravans. handle validates the player and anchor, resolves the nearest colony, and dispatches
 * the action to Diplomacy or Neutrality. It then calls open, which rebuilds the whole status
 * through build and sends it, so every accepted click returns a fresh screen with the action's
 * result as message.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.social.net.DiplomacyStatusPayload;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Stół dyplomacyjny — obsługa przycisków i składanie pakietu ze stanem rozejmu,
 * neutralności, małżeństw politycznych, świąt i karawan.
 */
public final class DiplomacyMenu {

    /**
     * Action codes from the client packet. REFRESH and any unknown value reach the default branch
     * in handle, which only resends the status with no message.
     */
    public static final int TRUCE           = 1;
    public static final int DECLARE_NEUTRAL = 2;
    public static final int RENOUNCE_NEUTRAL = 3;
    public static final int REFRESH         = 4;

    /** Jak daleko od stołu szukamy kolonii. */
    public static final double COLONY_RANGE = 64;

    private DiplomacyMenu() {}

    /**
     * Czy w tym miejscu stoi stół dyplomacyjny albo w pobliżu jest żywy Elder kolonii.
     */
    private static boolean validAnchor(ServerLevel overworld, BlockPos anchor) {
        // An unloaded position is rejected before its block state is read.
        if (!overworld.isLoaded(anchor)) return false;
        if (overworld.getBlockState(anchor).getBlock() instanceof DiplomacyTableBlock) return true;

        // Otherwise a living, settled Elder must stand within the block's box grown by 4 in every
        // direction, a 9 × 9 × 9 area.
        return !overworld.getEntitiesOfClass(MycilianEntity.class,
                        new AABB(anchor).inflate(4),
                        m -> m.getRole() == ColonistRole.ELDER && !m.isWild() && m.isAlive())
                .isEmpty();
    }

    /** Czyja to ziemia? null → pustkowie, Elderowie nie mają tu co słuchać. */
    @Nullable
    private static ColonySavedData.Colony colonyOf(ServerLevel overworld, BlockPos anchor) {
        // Null when no colony lies within COLONY_RANGE (64) of the anchor.
        return ColonySavedData.get(overworld).nearest(overworld, anchor, COLONY_RANGE);
    }

    /** Obsługa kliknięcia — pakiet C2S od jednego z przycisków. */
    public static void handle(ServerPlayer player, BlockPos anchor, int action) {
        ServerLevel overworld = player.serverLevel();
        // Spectators, players more than 8 away and invalid anchors are dropped silently, with no
        // reply packet.
        if (player.isSpectator() || !SocialUtil.near(player, anchor, 8) || !validAnchor(overworld, anchor)) return;

        ColonySavedData.Colony colony = colonyOf(overworld, anchor);

        Component result = switch (action) {
            // Having a colony nearby is what satisfies the atColony requirement of
            // Diplomacy.canNegotiate.
            case TRUCE          -> Diplomacy.negotiate(player, colony != null);
            case DECLARE_NEUTRAL -> Neutrality.declare(player);
            case RENOUNCE_NEUTRAL -> Neutrality.renounce(player);
            default             -> Component.empty();
        };

        // The reply is built after the action, so it already shows the new truce, neutrality and
        // payment state.
        open(player, anchor, result);
    }

    /** Otwiera / odświeża stół u gracza. */
    public static void open(ServerPlayer player, BlockPos anchor, @Nullable Component message) {
        // A null message is sent as an empty component.
        PacketDistributor.sendToPlayer(player, build(player, anchor,
                message == null ? Component.empty() : message));
    }

    /* ---------- SKŁADANIE PAKIETU ---------- */

    private static DiplomacyStatusPayload build(ServerPlayer player, BlockPos anchor, Component message) {
        ServerLevel overworld = player.serverLevel();
        SocialSavedData data = SocialSavedData.get(overworld);
        ColonySavedData.Colony colony = colonyOf(overworld, anchor);

        boolean neutral = FactionData.isNeutral(player);
        Faction sworn = FactionData.allegiance(player);
        // Encoding: -2 for neutral, checked first, -1 for no sworn faction, otherwise the faction
        // ordinal.
        int allegianceCode = neutral ? -2 : sworn == null ? -1 : sworn.ordinal();

        /* ---- Pokój ---- */

        List<Component> truceLines = new ArrayList<>();
        // One status line, with a running truce first, then cooldown, then none.
        long left = Diplomacy.truceTicksLeft(overworld);
        if (left > 0) {
            truceLines.add(Component.translatable("diplomacy.sydaza.truce_running",
                    Diplomacy.timeText(left)).withStyle(ChatFormatting.AQUA));
        } else if (data.truceCooldownUntil > overworld.getGameTime()) {
            truceLines.add(Component.translatable("diplomacy.sydaza.truce_resting",
                    Diplomacy.timeText(data.truceCooldownUntil - overworld.getGameTime())));
        } else {
            truceLines.add(Component.translatable("diplomacy.sydaza.truce_none"));
        }

        truceLines.add(Component.translatable("diplomacy.sydaza.truce_effects",
                Diplomacy.TRUCE_DAYS).withStyle(ChatFormatting.GRAY));

        truceLines.add(neutral
                ? Component.translatable("diplomacy.sydaza.truce_needs_mediator", 20)
                : Component.translatable("diplomacy.sydaza.truce_needs", 60));

        // Niech gracz od razu zobaczy zamiast dopiero klikać.
        Diplomacy.TruceRefusal refusal = Diplomacy.canNegotiate(player, colony != null);
        // ACTIVE is left out because the running line above already shows the remaining time.
        if (refusal != Diplomacy.TruceRefusal.NONE
                && refusal != Diplomacy.TruceRefusal.ACTIVE) {
            truceLines.add(Diplomacy.refusalMessage(player, refusal)
                    .copy().withStyle(ChatFormatting.RED));
        }

        // Komunikat musi raportować cenę, którą faktycznie pobiera dla każdego gracza.
        Component truceButton = Component.translatable("diplomacy.sydaza.truce_button",
                Diplomacy.truceEmeralds(player), Diplomacy.truceEmeralds(player),
                Diplomacy.TRUCE_DIAMONDS);

        /* ---- Neutral ---- */

        List<Component> neutralLines = new ArrayList<>();
        // Non-neutral players see the explanation quoted with 60, the same bar that respected uses
        // for sworn players.
        neutralLines.add(neutral
                ? Component.translatable("diplomacy.sydaza.neutral_is").withStyle(ChatFormatting.AQUA)
                : Component.translatable("diplomacy.sydaza.neutral_explain", (int) Math.round(60)));
        neutralLines.add(Component.translatable(
                neutral ? "diplomacy.sydaza.neutral_closed"
                        : "diplomacy.sydaza.neutral_cost", 20)
                .withStyle(ChatFormatting.GRAY));

        // Neutralność też ma warunki wstępu — inne niż rozejm.
        int neutralAction;
        // neutralAction is 2 when already neutral, 1 when Neutrality.canDeclare allows declaring,
        // and 0 when refused, which also adds a red line.
        if (neutral) {
            neutralAction = 2;
        } else if (Neutrality.canDeclare(player) == Neutrality.Refusal.NONE) {
            neutralAction = 1;
        } else {
            neutralAction = 0;
            neutralLines.add(Component.translatable("diplomacy.sydaza.neutral_distrusted")
                    .withStyle(ChatFormatting.RED));
        }

        /* ---- Małżeństwo polityczne ---- */

        List<Component> marriageLines = new ArrayList<>(PoliticalMarriage.lines(overworld, colony));
        // The union explanation is passed the numbers 60 and 2.
        marriageLines.add(Component.translatable("diplomacy.sydaza.union_how", 60, 2).withStyle(ChatFormatting.GRAY));
        marriageLines.addAll(PoliticalMarriage.giftList());

        // Brak kolonii w pobliżu — pokaż to, jeśli nie ma innego komunikatu.
        if (colony == null) {
            // The no-colony notice only replaces an empty message, so a result from the clicked
            // action is kept.
            message = message.getString().isEmpty()
                    ? Component.translatable("diplomacy.sydaza.no_colony").withStyle(ChatFormatting.YELLOW)
                    : message;
        }

        // The truce button flag is true only when canNegotiate returned NONE, the same test
        // negotiate applies before taking payment.
        return new DiplomacyStatusPayload(
                anchor, allegianceCode,
                MycilianReputation.get(player, Faction.MYCILIAN),
                MycilianReputation.get(player, Faction.IGNEEN),
                refusal == Diplomacy.TruceRefusal.NONE,
                truceButton, neutralAction,
                truceLines, neutralLines, marriageLines,
                Festivals.calendar(overworld), Caravans.lines(overworld),
                message);
    }
}

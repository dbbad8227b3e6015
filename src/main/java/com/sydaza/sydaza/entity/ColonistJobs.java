package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonyRaid;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ArcherTowers;
import com.sydaza.sydaza.colony.dev.ColonyMorale;
import com.sydaza.sydaza.colony.dev.ScoutService;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Aiguillage central des métiers des habitants : associe à chaque rôle son goal
 * comportemental (cycle de travail), son outil visible (main droite), son
 * statut de commerçant et son interaction au clic.
 */
public final class ColonistJobs {
    private ColonistJobs() {}

    /** Ajoute le goal de travail du rôle. */
    public static void addGoals(MycilianEntity mob, ColonistRole role,
                                GoalSelector goals, GoalSelector targets) {
        // Only roles listed here get a job goal. FARMER, SMITH, MERCHANT, ELDER, MAGE, COOK and
        // APOTHECARY fall to default and get none.
        switch (role) {
            case GUARD:     goals.addGoal(0, new TowerArcherGoal(mob)); break;   // en tête, avant toutes les autres IA
            case MINER:     goals.addGoal(3, new MinerZoneGoal(mob)); break;
            case BREEDER:   goals.addGoal(3, new BreederTendGoal(mob)); break;
            case FISHER:    goals.addGoal(3, new FisherGoal(mob)); break;
            case BUILDER:   goals.addGoal(3, new BuilderRepairGoal(mob)); break;
            case SCOUT:     goals.addGoal(3, new ScoutPatrolGoal(mob)); break;
            case BARD:      goals.addGoal(3, new BardPerformGoal(mob)); break;
            case ARCHIVIST: goals.addGoal(3, new ArchivistStudyGoal(mob)); break;
            default: break;
        }
    }

    /** Vrai pour les habitants commerçants ; exclut les sauvages, les archers de tour
     *  et les renforts de siège, ainsi que forgeron, ancien et éclaireur. */
    public static boolean isTrader(MycilianEntity e) {
        // These exclusions win over the role, so a wild, tower or reinforcement guard is never a
        // trader.
        if (e.isWild() || ArcherTowers.isTowerArcher(e) || ColonyRaid.isReinforcement(e)) return false;
        return switch (e.getRole()) {
            case GUARD, MINER, BREEDER, FISHER, BUILDER, BARD, ARCHIVIST,
                 MERCHANT, COOK, APOTHECARY, FARMER, MAGE -> true;
            // Any role not listed, including roles added later, defaults to non-trader.
            default -> false;
        };
    }

    /** Interaction au clic : l'éclaireur parle, un colon en grève refuse le commerce ;
     *  null = interaction par défaut. */
    @Nullable
    public static InteractionResult interact(MycilianEntity e, Player player) {
        // Wild colonists and tower archers always keep the default interaction.
        if (e.isWild() || ArcherTowers.isTowerArcher(e)) return null;
        boolean client = e.level().isClientSide;
        if (e.getRole() == ColonistRole.SCOUT) {
            if (!client && player instanceof ServerPlayer sp) ScoutService.talk(sp, e);
            // The scout consumes the click on both sides, so it never opens trading; talk runs
            // only on the server.
            return InteractionResult.sidedSuccess(client);
        }
        // Server side only, for traders and the smith, in roles ColonyMorale says can strike, and
        // never while a trade is already open. The client always reaches null below.
        if (!client && e.level() instanceof ServerLevel level
                && (isTrader(e) || e.getRole() == ColonistRole.SMITH)
                && ColonyMorale.strikes(e.getRole()) && !e.isTrading()) {
            // colon en grève : il refuse le commerce au clic
            ColonySavedData.Colony colony = ColonyMorale.colonyOf(level, e);
            // No colony means no strike, and the click falls through to the default interaction.
            if (colony != null && ColonyMorale.isOnStrike(colony)) {
                e.triggerAnim("action", "gesture");
                player.displayClientMessage(
                        Component.translatable("message.sydaza.strike"), true);
                return InteractionResult.SUCCESS;
            }
        }
        return null;
    }

    /** Outil dans la main droite selon le rôle (null = mains nues). */
    @Nullable
    public static Item tool(ColonistRole role, boolean sporeActive) {
        return switch (role) {
            case BREEDER   -> Items.WHEAT;
            // With spores active the vanilla rod is shown. Otherwise the mod item is used, or the
            // vanilla rod if that item is not registered.
            case FISHER    -> sporeActive ? Items.FISHING_ROD : item("canne_de_braise", Items.FISHING_ROD);
            case BUILDER   -> sporeActive ? item("hache_mycilienne", Items.IRON_AXE)
                                          : item("hache_de_forge", Items.IRON_AXE);
            case SCOUT     -> Items.SPYGLASS;
            case BARD      -> Items.GOAT_HORN;
            case ARCHIVIST -> Items.BOOK;
            default        -> null;
        };
    }

    /** Item du mod par id, ou {@code fallback} s'il n'est pas enregistré. */
    static Item item(String path, Item fallback) {
        // Namespace is fixed to "sydaza"; path must be the registered item name.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sydaza", path);
        // Checked first because looking up an unknown id on the item registry yields its default
        // entry rather than null, which would bypass the fallback.
        return BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : fallback;
    }
}

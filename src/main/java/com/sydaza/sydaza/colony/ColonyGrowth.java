package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.colony.dev.ColonyMorale;
import com.sydaza.sydaza.ui.ToastSender;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Prospérité et croissance d'une colonie.
 *
 * <p>La prospérité fait monter le niveau de la colonie (jusqu'à 5) aux seuils
 * {@link ColonySavedData#prosperityForLevel} ; l'étage correspondant à chaque
 * niveau est ensuite bâti quand un joueur se trouve à proximité.</p>
 */
public final class ColonyGrowth {

    /** Rayon (en blocs) autour d'une position dans lequel une colonie est créditée. */
    public static final double CREDIT_RANGE = 70.0;

    /**
     * Un joueur doit se trouver dans ce rayon (en blocs) pour que la colonie
     * bâtisse son étage suivant.
     */
    private static final double BUILD_PLAYER_RANGE = 80.0;

    public static final int QUEST_REWARD = 12;
    public static final int TRADE_REWARD = 1;
    public static final int RAIDER_REWARD = 2;

    private ColonyGrowth() {}

    /** Crédite la colonie la plus proche de la position donnée. */
    public static void addNear(ServerLevel level, BlockPos nearPlayer, int amount) {
        ColonySavedData data = ColonySavedData.get(level);
        // The nearest colony of any faction within 70 blocks is credited; nothing happens if none
        // is that close.
        ColonySavedData.Colony colony = data.nearest(level, nearPlayer, CREDIT_RANGE);
        if (colony != null) add(level, data, colony, amount);
    }

    /**
     * Ajoute de la prospérité et fait passer les niveaux dès qu'un seuil tombe.
     * À L5, la prospérité est plafonnée au seuil de ce niveau.
     */
    public static void add(ServerLevel level, ColonySavedData data,
                           ColonySavedData.Colony colony, int amount) {
        // Zero or negative amounts are ignored before morale is applied.
        if (amount <= 0) return;
        // Le moral de la colonie module le rythme de sa croissance.
        amount = ColonyMorale.scaleGrowth(colony, amount);
        // Morale can reduce the gain to nothing, and then only the dirty flag is set.
        if (amount <= 0) {
            data.setDirty();
            return;
        }
        if (colony.level >= 5) {
            // Niveau maximal : on grignote seulement jusqu'au seuil L5.
            int cap = ColonySavedData.prosperityForLevel(5);
            if (colony.prosperity < cap) {
                // For example, with prosperity 5 below the threshold, a gain of 10 adds only 5.
                colony.prosperity = Math.min(cap, colony.prosperity + amount);
                data.setDirty();
            }
            return;
        }
        colony.prosperity += amount;
        // Below L5 this loop can pass several thresholds in one call, announcing each level.
        // Prosperity beyond the L5 threshold is kept here; only later gains are capped.
        while (colony.level < 5
                && colony.prosperity >= ColonySavedData.prosperityForLevel(colony.level + 1)) {
            colony.level++;
            announce(level, colony, Component.translatable(
                    "message.sydaza.colony_level_up", colony.level));
            ToastSender.send(level, colony, ToastSender.Kind.COLONY_LEVEL);
            // Level only ever rises, so the advancement is granted only when L4 is first reached.
            if (colony.level == 4) {
                // L4 : succès pour les joueurs proches.
                for (net.minecraft.server.level.ServerPlayer player : level.players()) {
                    if (player.distanceToSqr(colony.center.getX(), colony.center.getY(),
                            colony.center.getZ()) <= 80 * 80) {
                        com.sydaza.sydaza.advancements.ModAdvancements.grant(
                                player, "metropole_souterraine");
                    }
                }
            }
        }
        data.setDirty();
    }

    /** Construit l'étage suivant quand un joueur est assez près : c'est la croissance visible. */
    public static void tick(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        // Stages trail levels. At most one stage is built per call, and only with a player within
        // 80 blocks.
        if (colony.built >= colony.level) return;
        if (level.getNearestPlayer(colony.center.getX(), colony.center.getY(),
                colony.center.getZ(), BUILD_PLAYER_RANGE, false) == null) return;
        buildNext(level, data, colony);
    }

    /**
     * Construit l'étage suivant <b>si c'est possible maintenant</b>.
     *
     * <p>Le drapeau {@code built} n'avance que si l'étage est entièrement posé ;
     * tant que {@link ColonyBuilder#buildStage} le reporte, il sera retenté plus tard.
     * Un étage dont la construction échoue est abandonné.</p>
     *
     * @return {@code true} si l'étage vient d'être posé en entier
     */
    public static boolean buildNext(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        if (colony.built >= colony.level) return false;
        int stage = colony.built + 1;
        Sydaza.LOGGER.info("[ColonyGrowth] building stage {} of the {} colony at {}",
                stage, colony.faction, colony.center);
        long started = System.currentTimeMillis();
        try {
            // A postponed stage leaves built unchanged, so the next colony tick tries it again.
            if (!ColonyBuilder.buildStage(level, data, colony, stage)) {
                Sydaza.LOGGER.info("[ColonyGrowth] stage {} postponed (chunks not all loaded)", stage);
                return false;
            }
        } catch (RuntimeException | StackOverflowError e) {
            // Un étage défectueux est abandonné plutôt que de faire tomber le serveur.
            Sydaza.LOGGER.error("[ColonyGrowth] stage {} of the colony at {} failed",
                    stage, colony.center, e);
            // Marking the failed stage as built skips it for good, so the same error is not
            // retried on every pass.
            colony.built = stage;
            data.setDirty();
            return false;
        }

        Sydaza.LOGGER.info("[ColonyGrowth] stage {} built in {} ms",
                stage, System.currentTimeMillis() - started);
        colony.built++;
        data.setDirty();
        announce(level, colony, Component.translatable(
                "message.sydaza.colony_grew", colony.built));
        return true;
    }

    private static void announce(ServerLevel level, ColonySavedData.Colony colony, Component message) {
        for (Player p : level.players()) {
            // Players strictly within 80 blocks get the message on the action bar, not in chat.
            if (p.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ()) < 80 * 80) {
                p.displayClientMessage(message, true);
            }
        }
    }
}

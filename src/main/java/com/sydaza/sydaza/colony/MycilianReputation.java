package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.gear.Jewels;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Réputation du joueur auprès de chaque faction, bornée entre {@link #MIN} et {@link #MAX}.
 */
public final class MycilianReputation {
    public static final int MIN = -100;
    public static final int MAX = 100;
    public static final int FRIEND_AT = 20;
    public static final int HONORED_AT = 60;
    public static final int HOSTILE_AT = -20;
    public static final int GUARDS_ATTACK_AT = -50;
    /** Points de réputation gagnés au maximum chaque jour et par faction en servant la colonie. */
    public static final int DAILY_SERVICE_CAP = 6;
    /** Au-delà, plus rien ne se gagne en servant. */
    public static final int SERVICE_CEILING = 40;

    public enum Level {
        HOSTILE,
        NEUTRAL,
        FRIEND,
        HONORED;

        public String translationKey() {
            return "reputation.sydaza." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private MycilianReputation() {}

    public static int get(Player player, Faction faction) {
        return FactionData.reputation(player, faction);
    }

    /**
     * Le niveau correspondant à une valeur de réputation : hostile sous le seuil, amical au-dessus,
     * honoré aux plus hauts honneurs.
     */
    public static Level levelOf(int reputation) {
        // The bounds are inclusive: -20 is already hostile, 20 is friend, 60 is honored.
        if (reputation <= HOSTILE_AT) {
            return Level.HOSTILE;
        }
        // HONORED is tested before FRIEND because any value of 60 or more also passes the friend
        // threshold.
        if (reputation >= HONORED_AT) {
            return Level.HONORED;
        }
        if (reputation >= FRIEND_AT) {
            return Level.FRIEND;
        }
        return Level.NEUTRAL;
    }

    /**
     * Ajoute delta, modifié par les bijoux du joueur, avant bornage de la réputation.
     */
    public static void add(ServerPlayer player, Faction faction, int delta) {
        addExact(player, faction, Jewels.withReputationBonus(player, faction, delta));
    }

    /**
     * Ajoute delta tel quel, borné entre {@link #MIN} et {@link #MAX}.
     */
    public static void addExact(ServerPlayer player, Faction faction, int delta) {
        // Example: 95 + 10 clamps to 100, and -98 - 5 clamps to -100.
        int value = Mth.clamp(get(player, faction) + delta, MIN, MAX);
        FactionData.setReputation(player, faction, value);
        // Devenir ami de la faction accorde l'advancement.
        if (get(player, faction) >= FRIEND_AT) {
            ModAdvancements.grant(player, "ami_de_la_colonie");
        }
    }

    /**
     * Réputation gagnée en servant une faction : rien au-delà de {@link #SERVICE_CEILING} points, et
     * jamais plus de {@link #DAILY_SERVICE_CAP} points par jour et par faction.
     */
    public static void addFromService(ServerPlayer player, Faction faction, int amount) {
        // Zero or negative amounts are ignored, as is any gain once the player has 40 or more.
        if (amount <= 0 || get(player, faction) >= SERVICE_CEILING) {
            return;
        }
        // État du jour : jour * 65536 + points_mycilien * 256 + points_igneen.
        long state = player.getData(ModAttachments.SERVICE_REPUTATION);
        long day = Quests.today(player.level());
        int mycilian = 0;
        int igneen = 0;
        // A state from another day resets both counters to 0. Each counter stays at 6 or less, so
        // it fits in its 8 bits. Example: day 12, 3 and 5 pack to 787205.
        if (state / 65536L == day) {
            mycilian = (int) ((state / 256L) % 256L);
            igneen = (int) (state % 256L);
        }
        int earned = faction == Faction.MYCILIAN ? mycilian : igneen;
        // Example: 4 already earned today with an amount of 5 grants 2. The jewel bonus in add()
        // applies after the cap, and only the granted value is counted.
        int granted = Math.min(amount, DAILY_SERVICE_CAP - earned);
        if (granted <= 0) {
            return;
        }
        add(player, faction, granted);
        if (faction == Faction.MYCILIAN) {
            mycilian += granted;
        } else {
            igneen += granted;
        }
        // The day is a long, so the product does not overflow.
        player.setData(ModAttachments.SERVICE_REPUTATION,
                day * 65536L + mycilian * 256L + igneen);
    }

    /**
     * Balancier : soutenir une faction fait perdre de la réputation auprès de sa rivale, tant que
     * celle-ci reste au-dessus de -10.
     */
    public static void seesaw(ServerPlayer player, Faction gains, int amount) {
        if (get(player, gains) < SERVICE_CEILING) {
            add(player, gains, amount);
        }
        // The rival loses at least 1 point even when amount is 0, and stops losing once it is at
        // -10 or lower.
        if (get(player, gains.enemy()) > -10) {
            add(player, gains.enemy(), -Math.max(1, amount));
        }
    }
}

package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonySavedData;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/**
 * Le prestige acquis grandit davantage pendant les fêtes
 * (Festivals.prosperityMultiplier) et une part (25 %) profite au foyer allié.
 */
final class ProsperityBonus {

    /** Part du prestige acquis qui irrigue le foyer allié. */
    private static final int ALLY_SHARE_PERCENT = 25;

    /** prestige vu, réserve fête, réserve allié — par foyer. */
    private static final Map<ColonySavedData.Colony, int[]> SEEN = new WeakHashMap<>();

    private ProsperityBonus() {}

    static void tick(ServerLevel level, ColonySavedData data) {
        for (ColonySavedData.Colony colony : data.all(level)) {
            // The map is weakly keyed on the Colony object. Slot 0 is the last prosperity seen,
            // slot 1 the festival remainder and slot 2 the ally remainder, both in hundredths.
            int[] seen = SEEN.get(colony);
            if (seen == null) {
                // The first sighting only records a baseline, so prosperity held before that earns
                // no bonus.
                SEEN.put(colony, new int[] {colony.prosperity, 0, 0});
                continue;
            }
            int gained = colony.prosperity - seen[0];
            if (gained > 0) {
                // surplus de fête : la part au-dessus de ×1 reste en réserve
                // (ça s'accumule jusqu'à compter — consommée en bonus croissance)
                double extra = Festivals.prosperityMultiplier(level, colony) - 1.0;
                if (extra > 0) {
                    // Example: a gain of 3 with a multiplier of 1.5 gives 150 hundredths, which is
                    // a bonus of 1 with 50 kept for later.
                    seen[1] += (int) Math.round(gained * extra * 100);
                    int bonus = seen[1] / 100;
                    seen[1] %= 100;
                    if (bonus > 0) ColonyGrowth.add(level, data, colony, bonus);
                }
                // alliance : une part du gain va au foyer partenaire
                ColonySavedData.Colony partner = Diplomacy.partner(level, colony);
                if (partner != null) {
                    // Example: a gain of 3 gives 75 hundredths and no share yet. A later gain of 1
                    // brings it to 100, which is a share of 1.
                    seen[2] += gained * ALLY_SHARE_PERCENT;
                    int share = seen[2] / 100;
                    seen[2] %= 100;
                    if (share > 0) {
                        int before = partner.prosperity;
                        ColonyGrowth.add(level, data, partner, share);
                        // la part reçue ne compte pas comme gain propre de
                        // l'allié : elle ne revient pas vers nous en boucle
                        int[] partnerSeen = SEEN.get(partner);
                        if (partnerSeen != null) {
                            // The partner's baseline rises by what was actually added, measured
                            // before and after. A partner not yet seen absorbs the share into its
                            // first baseline instead.
                            partnerSeen[0] += partner.prosperity - before;
                        }
                    }
                }
            }
            // The baseline is reset even on a loss, and it also absorbs this colony's own festival
            // bonus, so neither is counted again as a gain.
            seen[0] = colony.prosperity;
        }
    }

    static void forget() {
        SEEN.clear();
    }
}

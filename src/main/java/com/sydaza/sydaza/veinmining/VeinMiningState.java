/*
 * Holds the in-memory set of players who switched vein mining on, which the break handler checks
 * before doing anything. It also pushes each player's current vein limits to their client.
 */
package com.sydaza.sydaza.veinmining;

import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.network.VeinLimitPayload;
import com.sydaza.sydaza.skills.SkillData;
import com.sydaza.sydaza.skills.SkillManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-authoritative per-player vein-mining toggle, plus sync of the perk-gated block limits. */
public final class VeinMiningState {

    /**
     * Only kept in memory, so a toggle is lost when the server stops; the synchronized wrapper
     * guards each single add, remove or contains call.
     */
    private static final Set<UUID> ENABLED_PLAYERS = Collections.synchronizedSet(new HashSet<>());

    private VeinMiningState() {}

    public static void setEnabled(UUID playerId, boolean enabled) {
        if (enabled) {
            ENABLED_PLAYERS.add(playerId);
        } else {
            ENABLED_PLAYERS.remove(playerId);
        }
    }

    public static boolean isEnabled(UUID playerId) {
        return ENABLED_PLAYERS.contains(playerId);
    }

    public static void syncLimits(ServerPlayer player) {
        SkillData data = SkillData.get(player.server);
        UUID id = player.getUUID();
        // The size becomes 0 when neither the perk nor the bonus effect applies, and with only the
        // bonus effect both wood and crop flags are false.
        boolean minerPerk = data.has(id, "miner_vein_1");
        boolean filterBonus = ModEffects.veinBonus(player) > 0;
        // Wood and crop veins additionally require the miner perk itself.
        PacketDistributor.sendToPlayer(player,
                new VeinLimitPayload((minerPerk || filterBonus) ? SkillManager.veinSize(player) : 0,
                        minerPerk && data.has(id, "miner_wood"),
                        minerPerk && data.has(id, "miner_crops")));
    }
}

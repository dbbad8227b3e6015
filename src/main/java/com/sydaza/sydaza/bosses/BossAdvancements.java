package com.sydaza.sydaza.bosses;

import com.sydaza.sydaza.advancements.ModAdvancements;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Identifiants des accomplissements liés aux boss. Cette classe évite que ces
 * chaînes de caractère soient répétées dans les fichiers de combat.
 */
public final class BossAdvancements {

    /**
     * Advancement paths in the sydaza namespace. grant() and award() take one of these as the
     * path.
     */
    public static final String COLOSSUS = "colosse_terrasse";
    public static final String ANVIL = "enclume_brisee";
    public static final String MATRIARCH = "matriarche_terrassee";
    public static final String WORM = "ver_des_trefonds_vaincu";
    public static final String ELDER = "fin_de_la_corruption";
    public static final String AVATAR = "etoile_dechue";
    public static final String TITAN_HUNTER = "chasseur_de_titans";

    private BossAdvancements() {
    }

    public static void grant(ServerPlayer player, String path) {
        ModAdvancements.grant(player, path);
    }

    /** Valide un critère précis d'un accomplissement, si l'accomplissement et le critère existent. */
    public static void award(ServerPlayer player, String path, String criterion) {
        // Looks up sydaza:path among the server's loaded advancements.
        AdvancementHolder holder = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("sydaza", path));
        // An unknown path or criterion is silently ignored rather than failing.
        if (holder != null && holder.value().criteria().containsKey(criterion)) {
            player.getAdvancements().award(holder, criterion);
        }
    }
}

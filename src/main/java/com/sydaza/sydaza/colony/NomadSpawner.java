package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.NomadEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;

/**
 * Occasionnellement, un chasseur nomade apparaît aux abords d'une colonie développée.
 */
public final class NomadSpawner {
    /** Une chance sur (cette valeur) par colonie et par tirage. */
    private static final int CHANCE = 300;

    private NomadSpawner() {}

    public static void tick(ServerLevel level, ColonySavedData.Colony colony) {
        // Colonies below level 2 never get nomads. Otherwise the odds are 1 in 300 per call.
        if (colony.level < 2 || level.random.nextInt(CHANCE) != 0) {
            return;
        }
        // Pas de nouveau nomade si un autre est déjà dans les parages.
        if (!level.getEntitiesOfClass(NomadEntity.class,
                new AABB(colony.center).inflate(80, 30, 80)).isEmpty()) {
            return;
        }
        // Un emplacement libre entre 8 et 14 blocs du centre sur chaque axe.
        BlockPos spot = null;
        for (int attempt = 0; attempt < 20 && spot == null; attempt++) {
            // 8 + nextInt(7) gives 8 to 14 blocks, with a random sign on each axis.
            int dx = (level.random.nextBoolean() ? 1 : -1) * (8 + level.random.nextInt(7));
            int dz = (level.random.nextBoolean() ? 1 : -1) * (8 + level.random.nextInt(7));
            // Scans downward from +3 to -3 for two air blocks above a solid one.
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos p = colony.center.offset(dx, dy, dz);
                if (!level.isLoaded(p) || !level.isLoaded(p.below())) {
                    // An unloaded block abandons this column only, and the next attempt tries
                    // another.
                    break;
                }
                if (level.getBlockState(p).isAir()
                        && level.getBlockState(p.above()).isAir()
                        && level.getBlockState(p.below()).canOcclude()) {
                    spot = p;
                    break;
                }
            }
        }
        if (spot == null) {
            return;
        }
        NomadEntity nomad = ModEntities.NOMAD.get().create(level);
        if (nomad == null) {
            return;
        }
        nomad.setKind(0);
        Component name = Component.translatable("entity.sydaza.nomad_hunter");
        nomad.setCustomName(name);
        nomad.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        // Ils ne font que passer : ils s'en vont d'eux-mêmes après deux jours.
        nomad.setDespawnDelay(48_000);
        nomad.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
                MobSpawnType.EVENT, null);
        level.addFreshEntity(nomad);
        for (ServerPlayer p : level.players()) {
            // The squared distance is compared to 80², so only players within 80 blocks of the
            // centre are told.
            if (p.distanceToSqr(colony.center.getX(), colony.center.getY(), colony.center.getZ())
                    <= 80 * 80) {
                p.displayClientMessage(
                        Component.translatable("message.sydaza.nomad_arrived", name), true);
            }
        }
    }
}

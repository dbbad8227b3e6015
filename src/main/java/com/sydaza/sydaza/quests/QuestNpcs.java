package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Les personnages et monstres des quêtes : apparition, places où se tenir, suivi du joueur, et
 * indications (direction, distance, profondeur) pour les messages.
 */
public final class QuestNpcs {

    /** Marque des colons de quête ; QuestEvents retire au chargement ceux qu'aucune quête ne réclame. */
    public static final String NPC_TAG = "sydaza_quest_npc";
    /** Marque des monstres de quête, retirés de même. */
    public static final String MOB_TAG = "sydaza_quest_mob";

    /** Au-delà de cette distance, un suiveur rejoint directement le joueur. */
    private static final double CATCH_UP = 24.0;
    /** En deçà, il s'arrête à côté du joueur. */
    private static final double CLOSE = 3.0;

    private QuestNpcs() {}

    public static boolean isQuestNpc(Entity entity) {
        return entity.getTags().contains(NPC_TAG);
    }

    /** Distance à plat, arrondie au bloc. */
    public static int horizontalDistance(BlockPos from, BlockPos to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /** La direction de la boussole (8 secteurs, le nord vers -Z) de {@code from} vers {@code to}. */
    public static Component direction(BlockPos from, BlockPos to) {
        double heading = Math.toDegrees(Math.atan2(to.getX() - from.getX(), from.getZ() - to.getZ()));
        int sector = Math.floorMod((int) Math.round(heading / 45.0), 8);
        String[] directions = {"north", "north_east", "east", "south_east",
                "south", "south_west", "west", "north_west"};
        return Component.translatable("direction.sydaza." + directions[sector]);
    }

    /** Plus haut, plus bas ou au même niveau (à 3 blocs près), avec l'écart en blocs. */
    public static Component depth(BlockPos from, BlockPos to) {
        int dy = to.getY() - from.getY();
        if (Math.abs(dy) <= 3) return Component.translatable("depth.sydaza.level");
        return dy < 0 ? Component.translatable("depth.sydaza.below", -dy)
                : Component.translatable("depth.sydaza.above", dy);
    }

    /** Un sol solide sous {@code pos} et deux blocs libres (ni obstacle ni liquide), chunk chargé. */
    public static boolean isStandable(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return false;
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && free(level, pos) && free(level, pos.above());
    }

    private static boolean free(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }

    /**
     * Une place où se tenir à une distance de {@code minR} à {@code maxR} blocs de {@code center}, et
     * de {@code up} blocs au-dessus à {@code down} blocs en dessous : {@code tries} colonnes tirées au
     * hasard, chacune lue de la hauteur du centre vers le haut et le bas. Les chunks non chargés sont
     * sautés ; null si aucune place.
     */
    @Nullable
    public static BlockPos standingSpot(ServerLevel level, BlockPos center, int minR, int maxR,
                                       int up, int down, int tries) {
        int span = Math.max(0, maxR - minR);
        for (int i = 0; i < tries; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            int radius = minR + level.random.nextInt(span + 1);
            BlockPos column = center.offset((int) Math.round(Math.cos(angle) * radius), 0,
                    (int) Math.round(Math.sin(angle) * radius));
            if (!level.isLoaded(column)) continue;
            for (int d = 0; d <= Math.max(up, down); d++) {
                if (d <= up && isStandable(level, column.above(d))) return column.above(d);
                if (d > 0 && d <= down && isStandable(level, column.below(d))) return column.below(d);
            }
        }
        return null;
    }

    /** Un petit nuage de particules autour de la créature. */
    public static void puff(ServerLevel level, Entity entity, ParticleOptions particle) {
        level.sendParticles(particle, entity.getX(), entity.getY() + entity.getBbHeight() * 0.6,
                entity.getZ(), 10, 0.35, 0.45, 0.35, 0.02);
    }

    /**
     * Fait suivre le joueur : la zone d'errance suit le joueur, la créature marche vers lui, et le
     * rejoint d'un coup si elle est restée trop loin.
     */
    public static void follow(Mob mob, Player player) {
        if (mob.level() != player.level() || !mob.isAlive()) return;
        BlockPos at = player.blockPosition();
        if (mob instanceof MycilianEntity colonist) {
            colonist.setHome(at);
        } else {
            mob.restrictTo(at, 16);
        }
        mob.getLookControl().setLookAt(player, 30.0F, 30.0F);
        double distance = mob.distanceTo(player);
        if (distance > CATCH_UP && mob.level() instanceof ServerLevel level) {
            BlockPos spot = standingSpot(level, at, 1, 3, 2, 2, 8);
            if (spot != null) {
                mob.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                mob.getNavigation().stop();
            }
        } else if (distance > CLOSE) {
            mob.getNavigation().moveTo(player, 1.0);
        } else {
            mob.getNavigation().stop();
        }
    }

    /** Un colon de quête, persistant et marqué ; null si l'apparition échoue. */
    @Nullable
    public static MycilianEntity spawnColonist(ServerLevel level, Faction faction, ColonistRole role,
                                               BlockPos pos, String tag) {
        MycilianEntity colonist = ModEntities.colonist(faction, role).create(level);
        if (colonist == null) return null;
        colonist.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        colonist.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        colonist.addTag(NPC_TAG);
        colonist.addTag(tag);
        colonist.setPersistenceRequired();
        return level.addFreshEntity(colonist) ? colonist : null;
    }

    /** Un monstre de quête, persistant et marqué ; null si ce type n'est pas un Mob ou si l'apparition échoue. */
    @Nullable
    public static Mob spawnMonster(ServerLevel level, EntityType<?> type, BlockPos pos, String tag) {
        if (!(type.create(level) instanceof Mob mob)) return null;
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        mob.addTag(MOB_TAG);
        mob.addTag(tag);
        mob.setPersistenceRequired();
        return level.addFreshEntity(mob) ? mob : null;
    }
}

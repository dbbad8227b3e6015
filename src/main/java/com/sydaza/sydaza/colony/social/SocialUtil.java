package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.entity.ForgeLordEntity;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;
import com.sydaza.sydaza.quests.QuestNpcs;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Petits outils partagés par la vie sociale des colonies (convois, fêtes, diplomatie, mariages). */
final class SocialUtil {

    /** Tirages au hasard avant le balayage complet de la zone. */
    private static final int RANDOM_TRIES = 12;

    private SocialUtil() {}

    /** Donne l'objet au joueur ; ce qui ne rentre pas tombe à ses pieds. */
    static void give(ServerPlayer player, ItemStack stack) {
        if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
    }

    static boolean near(ServerPlayer player, BlockPos pos, double range) {
        return player.distanceToSqr(Vec3.atCenterOf(pos)) <= range * range;
    }

    /** La colonie dont le centre est exactement {@code center} dans cette dimension. */
    @Nullable
    static ColonySavedData.Colony colonyAt(ServerLevel level, ResourceKey<Level> dimension, @Nullable BlockPos center) {
        if (center == null) return null;
        for (ColonySavedData.Colony colony : ColonySavedData.get(level).all()) {
            if (center.equals(colony.center) && dimension.equals(colony.dimension)) return colony;
        }
        return null;
    }

    /** Le peuple d'une créature, ou null si elle n'en a pas. */
    @Nullable
    static Faction peopleOf(Entity entity) {
        if (entity instanceof MycilianEntity m) return m.getFaction();
        if (entity instanceof IgneenEntity || entity instanceof ForgeLordEntity) return Faction.IGNEEN;
        if (entity instanceof SporeQueenEntity) return Faction.MYCILIAN;
        return null;
    }

    /** Le peuple refuse ce joueur : sa réputation auprès de lui est au rang hostile. */
    static boolean hostileTo(ServerPlayer player, @Nullable Faction people) {
        return people != null && MycilianReputation.levelOf(MycilianReputation.get(player, people))
                == MycilianReputation.Level.HOSTILE;
    }

    static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) n += stack.getCount();
        }
        return n;
    }

    /** Retire jusqu'à {@code amount} exemplaires de l'inventaire. */
    static void take(ServerPlayer player, Item item, int amount) {
        for (int i = 0; i < player.getInventory().getContainerSize() && amount > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.is(item)) continue;
            int taken = Math.min(amount, stack.getCount());
            stack.shrink(taken);
            amount -= taken;
        }
        player.getInventory().setChanged();
    }

    /**
     * Un endroit où se tenir près de {@code pos} (sol solide, deux blocs libres), à au plus
     * {@code horizontal} blocs de côté et {@code vertical} blocs de haut ou de bas ; quelques tirages
     * au hasard puis le plus proche. Ne lit que des chunks chargés ; null si rien ne convient.
     */
    @Nullable
    static BlockPos standable(ServerLevel level, BlockPos pos, int horizontal, int vertical) {
        for (int i = 0; i < RANDOM_TRIES; i++) {
            int dx = level.random.nextInt(2 * horizontal + 1) - horizontal;
            int dz = level.random.nextInt(2 * horizontal + 1) - horizontal;
            BlockPos found = inColumn(level, pos.offset(dx, 0, dz), vertical);
            if (found != null) return found;
        }
        // Balayage par anneaux, du plus proche au plus lointain.
        for (int r = 0; r <= horizontal; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos found = inColumn(level, pos.offset(dx, 0, dz), vertical);
                    if (found != null) return found;
                }
            }
        }
        return null;
    }

    /** Dans une colonne : la hauteur de départ, puis en alternant au-dessus et en dessous. */
    @Nullable
    private static BlockPos inColumn(ServerLevel level, BlockPos start, int vertical) {
        if (!level.isLoaded(start)) return null;
        for (int d = 0; d <= vertical; d++) {
            if (QuestNpcs.isStandable(level, start.above(d))) return start.above(d);
            if (d > 0 && QuestNpcs.isStandable(level, start.below(d))) return start.below(d);
        }
        return null;
    }

    /** Tire une fusée de feu d'artifice depuis ce bloc. */
    static void firework(ServerLevel level, BlockPos pos, ItemStack rocket) {
        level.addFreshEntity(new FireworkRocketEntity(level, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, rocket));
    }

    /** Message aux joueurs de ce niveau à moins de {@code range} blocs. */
    static void tellNear(ServerLevel level, BlockPos pos, double range, Component message, boolean actionBar) {
        for (ServerPlayer player : level.players()) {
            if (near(player, pos, range)) player.displayClientMessage(message, actionBar);
        }
    }

    /** Les entités de tous les chunks à moins de {@code radius} blocs sont chargées. */
    static boolean entitiesLoadedAround(ServerLevel level, BlockPos pos, int radius) {
        ChunkPos min = new ChunkPos(pos.offset(-radius, 0, -radius));
        ChunkPos max = new ChunkPos(pos.offset(radius, 0, radius));
        for (int x = min.x; x <= max.x; x++) {
            for (int z = min.z; z <= max.z; z++) {
                if (!level.areEntitiesLoaded(ChunkPos.asLong(x, z))) return false;
            }
        }
        return true;
    }

    /** Distance à plat, arrondie au bloc. */
    static int horizontalDistance(BlockPos from, BlockPos to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /** La direction de la boussole de {@code from} vers {@code to}. */
    static Component direction(BlockPos from, BlockPos to) {
        return QuestNpcs.direction(from, to);
    }
}

package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.colony.dev.ArcherTowers;
import com.sydaza.sydaza.colony.dev.DevNetwork;
import com.sydaza.sydaza.colony.social.SocialHooks;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.network.ColonyHeartPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The colony heart: placing its block, listing the colony's residents, pending revivals and
 * vacancies for the screen, and paying to bring colonists back through
 * {@link ColonyEventHandler#spawnReplacement}.
 */
public final class ColonyHeart {

    /** What each role costs in {@link Currency}. */
    public static int cost(ColonistRole role) {
        // Other roles cost 8. SMITH, MERCHANT, BUILDER and SCOUT all cost 10, split over two
        // cases.
        return switch (role) {
            case ELDER -> 24;
            case SMITH, MERCHANT -> 10;
            case BUILDER, SCOUT -> 10;
            case ARCHIVIST -> 12;
            case FARMER -> 6;
            default -> 8;
        };
    }

    private ColonyHeart() {}

    /** The colony whose heart sits at this position, or else the nearest one within 48 blocks. */
    @Nullable
    public static ColonySavedData.Colony colonyAt(ServerLevel level, BlockPos bankPos) {
        // An exact heart match wins over a nearer colony, so a heart block always resolves to its
        // own colony.
        ColonySavedData data = ColonySavedData.get(level);
        for (ColonySavedData.Colony c : data.all(level)) {
            if (bankPos.equals(c.heart)) return c;
        }
        // Falls back to the nearest colony within 48 blocks. This can still be null.
        return data.nearest(level, bankPos, 48);
    }

    /**
     * Makes sure the colony has its heart block. A founded colony gets it restored at its recorded
     * position; otherwise it is moved into the elder's house if there is room there (never next to
     * the elder's bed or a door), or placed on a ring around the centre when none is present.
     */
    public static void ensurePlaced(ServerLevel level, ColonySavedData data, ColonySavedData.Colony colony) {
        // The elder's house is taken to be the cell one block +Z of the elder's bed.
        BlockPos bed = colony.beds.get(ColonistRole.ELDER);
        BlockPos house = bed == null ? null : bed.offset(0, 0, 1);
        // Nothing is placed or moved until the 25x9x25 box around the centre is loaded, so block
        // checks never read unloaded chunks.
        if (!level.hasChunksAt(colony.center.offset(-12, -4, -12), colony.center.offset(12, 4, 12))) return;
        // Wait until the heart's own chunk is loaded too.
        if (colony.heart != null && !level.isLoaded(colony.heart)) return;

        boolean inPlace = colony.heart != null
                && level.getBlockState(colony.heart).is(ModBlocks.COLONY_HEART.get());
        // A founded colony's heart is never relocated. It is only restored where it was recorded,
        // and only onto a replaceable block.
        if (colony.dev.founded && colony.heart != null) {
            // The colony is founded and its heart position is known: stand the block back up there.
            if (!inPlace && level.getBlockState(colony.heart).canBeReplaced()) {
                level.setBlock(colony.heart, ModBlocks.COLONY_HEART.get().stateFor(colony), Block.UPDATE_ALL);
            }
            return;
        }
        // The heart counts as in the house when it is within 2 blocks of the house cell
        // horizontally and 1 vertically.
        boolean inTheHouse = inPlace && house != null
                && Math.abs(colony.heart.getX() - house.getX()) <= 2
                && Math.abs(colony.heart.getZ() - house.getZ()) <= 2
                && Math.abs(colony.heart.getY() - house.getY()) <= 1;
        // With no elder bed there is no house to move into, so a heart that is already standing
        // stays.
        if (inPlace && (inTheHouse || house == null)) return;

        BlockPos spot = house != null ? findInHouse(level, bed, house) : null;
        if (spot == null) {
            // No room indoors: keep the heart where it already is rather than move it around the plaza.
            if (inPlace) return;
            spot = findSpot(level, colony.center);
            if (spot == null) return;
        }
        // The old block is cleared before the new one is set, so the colony never shows two
        // hearts.
        if (inPlace) level.setBlock(colony.heart, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(spot, ModBlocks.COLONY_HEART.get().stateFor(colony), Block.UPDATE_ALL);
        colony.heart = spot;
        // Marks the data dirty so the new heart position is saved.
        data.setDirty();
    }

    /**
     * Picks a cell in the 5x5 square around the house cell, or returns null when none passes every
     * check.
     */
    @Nullable
    private static BlockPos findInHouse(ServerLevel level, BlockPos throne, BlockPos house) {
        List<int[]> cells = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) cells.add(new int[]{dx, dz});
        }
        // Farthest cells first, so corners are tried before the middle.
        cells.sort(Comparator.comparingInt((int[] c) -> -(Math.abs(c[0]) + Math.abs(c[1]))));
        for (int[] c : cells) {
            BlockPos pos = house.offset(c[0], 0, c[1]);
            // Away from the bed, roomy, floored, against the wall, and not next to a door.
            if (Math.max(Math.abs(pos.getX() - throne.getX()), Math.abs(pos.getZ() - throne.getZ())) < 2) continue;
            // The heart needs three blocks of air above its floor.
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()
                    || !level.getBlockState(pos.above(2)).isAir()) continue;
            if (!level.getBlockState(pos.below()).canOcclude()) continue;
            boolean backedByAWall = false;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos wall = pos.relative(d);
                // At least one horizontal side needs a two-high occluding wall.
                backedByAWall |= level.getBlockState(wall).canOcclude()
                        && level.getBlockState(wall.above()).canOcclude();
            }
            if (!backedByAWall) continue;
            boolean nearDoor = false;
            for (int dx = -1; dx <= 1 && !nearDoor; dx++) {
                for (int dz = -1; dz <= 1 && !nearDoor; dz++) {
                    // A door at foot or head height anywhere in the surrounding 3x3 rules the cell
                    // out.
                    nearDoor = level.getBlockState(pos.offset(dx, 0, dz)).is(BlockTags.DOORS)
                            || level.getBlockState(pos.offset(dx, 1, dz)).is(BlockTags.DOORS);
                }
            }
            if (!nearDoor) return pos;
        }
        return null;
    }

    /**
     * Falls back to the plaza. Returns the first fitting cell, or null when the rings from 4 to 10
     * hold none.
     */
    @Nullable
    private static BlockPos findSpot(ServerLevel level, BlockPos center) {
        // Search square rings 4 to 10 blocks out from the centre.
        for (int ring = 4; ring <= 10; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only the perimeter of each square, 8 * ring cells, so nearer rings are
                    // always tried first.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    // Scans from 3 above the centre down to 3 below, so the highest open cell in
                    // each column wins.
                    for (int dy = 3; dy >= -3; dy--) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()
                                || !level.getBlockState(pos.above(2)).isAir()) continue;
                        if (!level.getBlockState(pos.below()).canOcclude()) continue;
                        // An occluding floor can still be waterlogged. Such floors are rejected.
                        if (!level.getBlockState(pos.below()).getFluidState().isEmpty()) continue;
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    private static int emeralds(ServerPlayer player, Faction colonyFaction) {
        return Currency.count(player, colonyFaction);
    }

    /**
     * The colony's residents: living, non-wild mycilians of the colony's faction near its centre,
     * excluding raid reinforcements, tower archers and anyone social hooks mark as not resident.
     *
     * <p>Sorted by role, then entity id, so the order is stable between snapshots.
     */
    public static List<MycilianEntity> residents(ServerLevel level, ColonySavedData.Colony c) {
        List<MycilianEntity> out = new ArrayList<>();
        for (MycilianEntity m : level.getEntitiesOfClass(MycilianEntity.class,
                new AABB(c.center).inflate(40, 20, 40))) {
            if (m.isAlive() && !m.isWild() && m.getFaction() == c.faction
                    && !ColonyRaid.isReinforcement(m)
                    && !ArcherTowers.isTowerArcher(m)
                    && !SocialHooks.notResident(m)) {
                out.add(m);
            }
        }
        // Sorting by role ordinal and then entity id keeps the list order stable between
        // snapshots.
        out.sort(Comparator.comparingInt((MycilianEntity m) -> m.getRole().ordinal())
                .thenComparingInt(Entity::getId));
        return out;
    }

    /** Build the colony's state from the actual world, for the screen to render. */
    public static ColonyHeartPayload snapshot(ServerLevel level, ColonySavedData.Colony c, ServerPlayer player) {
        long now = level.getGameTime();
        List<ColonyHeartPayload.Member> members = new ArrayList<>();
        int living = 0;

        // Member kinds: 0 = alive, 1 = pending revival, 2 = vacancy.
        for (MycilianEntity m : residents(level, c)) {
            float max = (float) m.getAttributeValue(Attributes.MAX_HEALTH);
            members.add(new ColonyHeartPayload.Member(
                    m.getRole().ordinal(), 0,
                    Math.round(100f * m.getHealth() / max), 0));
            living++;
        }
        for (ColonySavedData.Pending p : c.pending) {
            members.add(new ColonyHeartPayload.Member(p.role.ordinal(),
                    1,
                    (int) Math.max(0, p.atTick - now), cost(p.role)));
        }
        for (ColonistRole role : ColonistRole.values()) {
            // A negative or zero difference means a role is full or over target, and it adds no
            // vacancy rows.
            int vacant = ColonyBuilder.target(role, c.built) - ColonyBuilder.count(level, c, role);
            for (int i = 0; i < vacant; i++) {
                members.add(new ColonyHeartPayload.Member(role.ordinal(),
                        2, 0, cost(role)));
            }
        }

        // There is no next threshold from level 5 on, and the payload then carries 0.
        int nextProsperity = c.level >= 5 ? 0 : ColonySavedData.prosperityForLevel(c.level + 1);
        return new ColonyHeartPayload(c.faction.ordinal(), c.level, c.prosperity, nextProsperity,
                c.raidsWon, c.raidsLost, living, emeralds(player, c.faction), members);
    }

    /**
     * Bring back one colonist through the ordinary replacement path, without charging. Returns
     * false when nobody is pending and there is no vacancy.
     */
    public static boolean reviveOne(ServerLevel level, ColonySavedData.Colony c, ServerPlayer player) {
        // A pending elder, then a missing elder, then the first pending colonist, then any vacancy.
        ColonistRole pick = null;
        boolean fromPending = false;
        for (ColonySavedData.Pending p : c.pending) {
            if (p.role == ColonistRole.ELDER) { pick = ColonistRole.ELDER; fromPending = true; break; }
        }
        // An elder can be missing without being pending. Reviving that elder does not touch the
        // pending list.
        if (pick == null && ColonyBuilder.target(ColonistRole.ELDER, c.built)
                - ColonyBuilder.count(level, c, ColonistRole.ELDER) > 0) pick = ColonistRole.ELDER;
        if (pick == null && !c.pending.isEmpty()) {
            pick = c.pending.get(0).role;
            fromPending = true;
        }
        if (pick == null) {
            for (ColonistRole role : ColonistRole.values()) {
                if (ColonyBuilder.target(role, c.built) - ColonyBuilder.count(level, c, role) > 0) {
                    pick = role;
                    break;
                }
            }
        }
        if (pick == null) return false;
        if (fromPending) {
            Iterator<ColonySavedData.Pending> it = c.pending.iterator();
            while (it.hasNext()) {
                // Only the first pending entry of the chosen role is removed.
                if (it.next().role == pick) { it.remove(); break; }
            }
        }
        prepareSpawn(level, c, pick);
        ColonyEventHandler.spawnReplacement(level, c, pick);
        ColonySavedData.get(level).setDirty();
        player.displayClientMessage(Component.translatable("message.sydaza.heart_paid",
                ModEntities.colonist(c.faction, pick).getDescription()), true);
        return true;
    }

    /**
     * In a founded colony, gives the role a bed spot from {@link ColonyBuilder#openSpot} if it has
     * none yet; a spot on the centre itself is moved one block up.
     */
    private static void prepareSpawn(ServerLevel level, ColonySavedData.Colony c, ColonistRole role) {
        // Only founded colonies assign beds here. A role that already has a bed keeps it.
        if (!c.dev.founded || c.beds.containsKey(role)) return;
        BlockPos spot = ColonyBuilder.openSpot(level, c, level.random);
        // A spot on the centre itself becomes the block above it.
        c.beds.put(role, spot.equals(c.center) ? c.center.above() : spot);
    }

    /** Pay for a colonist, then send the player fresh dev and heart snapshots of that colony. */
    public static void payAndRefresh(ServerPlayer player, int roleOrdinal, int kind) {
        // pay also returns the colony when it refuses the request or finds too little money. The
        // screens are refreshed in those cases too.
        ColonySavedData.Colony c = pay(player, roleOrdinal, kind);
        if (c != null) {
            // Refresh the screens so the player sees what the payment bought.
            PacketDistributor.sendToPlayer(player, DevNetwork.snapshot(player.serverLevel(), c, player));
            PacketDistributor.sendToPlayer(player, ColonyHeart.snapshot(player.serverLevel(), c, player));
        }
    }

    /**
     * The charge itself, without the refresh: {@code kind} is 1 for a pending colonist and 2 for a
     * vacancy. Returns the colony within reach, or null when the request is invalid or no colony
     * is near enough.
     */
    @Nullable
    public static ColonySavedData.Colony pay(ServerPlayer player, int roleOrdinal, int kind) {
        ServerLevel level = player.serverLevel();
        // The ordinal and kind come from the client and are range-checked before use.
        if (roleOrdinal < 0 || roleOrdinal >= ColonistRole.values().length) return null;
        if (kind != 1 && kind != 2) return null;
        if (player.isSpectator()) return null;

        ColonistRole role = ColonistRole.values()[roleOrdinal];
        ColonySavedData data = ColonySavedData.get(level);
        ColonySavedData.Colony c = null;
        // 100 is a squared distance, so the player must be within 10 blocks of the heart, or of
        // the centre if the colony has no heart.
        double best = 100.0;
        for (ColonySavedData.Colony k : data.all(level)) {
            BlockPos at = k.heart != null ? k.heart : k.center;
            double d = player.distanceToSqr(Vec3.atCenterOf(at));
            // Because the test is <=, a later colony at exactly the same distance replaces an
            // earlier one.
            if (d <= best) { best = d; c = k; }
        }
        if (c == null) return null;

        // A hostile colony refuses the sale.
        if (MycilianReputation.levelOf(MycilianReputation.get(player, c.faction))
                == MycilianReputation.Level.HOSTILE) {
            player.displayClientMessage(Component.translatable("message.sydaza.heart_refused"), true);
            return c;
        }
        int price = cost(role);
        // Funds are checked before the pending entry is removed, so a player who cannot pay leaves
        // the queue as it was.
        if (emeralds(player, c.faction) < price) {
            player.displayClientMessage(Component.translatable("message.sydaza.heart_poor",
                    Currency.amount(c.faction, price)), true);
            return c;
        }

        if (kind == 1) {
            Iterator<ColonySavedData.Pending> it = c.pending.iterator();
            boolean found = false;
            while (it.hasNext()) {
                if (it.next().role == role) { it.remove(); found = true; break; }
            }
            if (!found) return c; // It arrived (or was killed) between the screen and the charge.
        } else if (ColonyBuilder.target(role, c.built) - ColonyBuilder.count(level, c, role) <= 0) {
            // The vacancy was filled since the quote was taken.
            return c;
        }

        // Payment is taken only after the request has been validated against the colony's current
        // state.
        Currency.take(player, c.faction, price);
        prepareSpawn(level, c, role);
        ColonyEventHandler.spawnReplacement(level, c, role);
        data.setDirty();
        player.displayClientMessage(Component.translatable("message.sydaza.heart_paid",
                ModEntities.colonist(c.faction, role).getDescription()), true);
        return c;
    }
}

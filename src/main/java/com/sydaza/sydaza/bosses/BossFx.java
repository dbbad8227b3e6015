package com.sydaza.sydaza.bosses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Effets de combat partagés des boss : points d'appui au sol et pics de cristal éphémères.
 *
 * <p>Un pic est une entité d'affichage de bloc étiquetée {@value #TAG}, retirée par
 * {@link #tick} à son terme. Un pic sauvegardé avec son chunk (serveur arrêté en plein
 * combat) est refusé au rechargement par BossEvents.
 */
public final class BossFx {
    /** Étiquette des entités d'effet, refusées au rechargement. */
    public static final String TAG = "sydaza_boss_fx";

    /** Pics vivants, par dimension, avec le game time de leur retrait. */
    private static final Map<ResourceKey<Level>, List<Spike>> SPIKES = new HashMap<>();

    private BossFx() {
    }

    private record Spike(Display.BlockDisplay entity, long until) {
    }

    /**
     * Le point d'appui sur le premier sol sous {@code from}, au plus {@code maxDrop} blocs plus
     * bas : même x et z, y sur le dessus de la forme de collision du sol. Un départ dans un
     * bloc plein remonte d'au plus deux blocs (une marche). Sans sol trouvé, renvoie l'objet
     * {@code from} lui-même (DeepWormEntity compare par référence).
     */
    public static Vec3 floorBelow(ServerLevel level, Vec3 from, int maxDrop) {
        BlockPos pos = BlockPos.containing(from);
        for (int up = 0; up < 2 && solid(level, pos); up++) {
            pos = pos.above();
        }
        if (solid(level, pos)) {
            return from;
        }
        for (int drop = 0; drop <= maxDrop; drop++) {
            BlockPos below = pos.below();
            if (!level.isInWorldBounds(below)) {
                return from;
            }
            VoxelShape shape = level.getBlockState(below).getCollisionShape(level, below);
            if (!shape.isEmpty()) {
                return new Vec3(from.x, below.getY() + shape.max(Direction.Axis.Y), from.z);
            }
            pos = below;
        }
        return from;
    }

    private static boolean solid(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Pic de sporite (le bloc {@code pointe_de_sporite}) jaillissant en {@code at}. */
    public static void crystal(ServerLevel level, Vec3 at, float width, float height, int ticks) {
        crystal(level, BossBlocks.SPORITE_SPIKE.get().defaultBlockState(), at, width, height, ticks);
    }

    /**
     * Un pic du bloc {@code state}, large de {@code width} et haut de {@code height} blocs, posé
     * au sol en {@code at} (centré en x et z), lumineux, qui disparaît après {@code ticks} ticks.
     * Purement visuel : il ne touche ni aux blocs du monde ni aux entités.
     */
    public static void crystal(ServerLevel level, BlockState state, Vec3 at, float width, float height, int ticks) {
        Display.BlockDisplay spike = EntityType.BLOCK_DISPLAY.create(level);
        if (spike == null) {
            return;
        }
        // L'état et la forme d'un affichage ne se règlent que par ses données sauvegardées.
        CompoundTag tag = spike.saveWithoutId(new CompoundTag());
        tag.put("block_state", NbtUtils.writeBlockState(state));
        CompoundTag transformation = new CompoundTag();
        transformation.put("translation", floats(-width / 2.0F, 0.0F, -width / 2.0F));
        transformation.put("left_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
        transformation.put("scale", floats(width, height, width));
        transformation.put("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
        tag.put("transformation", transformation);
        CompoundTag brightness = new CompoundTag();
        brightness.putInt("sky", 15);
        brightness.putInt("block", 15);
        tag.put("brightness", brightness);
        spike.load(tag);
        spike.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0F, 0.0F);
        spike.addTag(TAG);
        if (level.addFreshEntity(spike)) {
            SPIKES.computeIfAbsent(level.dimension(), key -> new ArrayList<>())
                    .add(new Spike(spike, level.getGameTime() + Math.max(1, ticks)));
        }
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.valueOf(value));
        }
        return list;
    }

    /** Retire les pics arrivés à terme (ou déjà partis) de cette dimension. */
    public static void tick(ServerLevel level) {
        List<Spike> spikes = SPIKES.get(level.dimension());
        if (spikes == null) {
            return;
        }
        long now = level.getGameTime();
        for (Iterator<Spike> it = spikes.iterator(); it.hasNext(); ) {
            Spike spike = it.next();
            if (spike.entity().isRemoved() || now >= spike.until()) {
                spike.entity().discard();
                it.remove();
            }
        }
        if (spikes.isEmpty()) {
            SPIKES.remove(level.dimension());
        }
    }

    /** Oublie tout : appelé au démarrage et à l'arrêt du serveur. */
    public static void reset() {
        SPIKES.clear();
    }
}

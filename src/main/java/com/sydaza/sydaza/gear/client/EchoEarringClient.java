/*
 * Runs on the client for the local player. A tick counter fires a search every 100 unpaused ticks
 * while the earring is worn. nearest scans loaded sections within 16 blocks for the rare-ore tag
 * and returns the closest match. A resonate sound is then played toward that ore, with volume and
 * pitch growing as it gets nearer. The sound's position and settings are kept in static fields, so
 * that six ticks later the tick handler plays a quieter, lower chime from the same spot.
 */
package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.gear.Jewels;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The echo earring, played for the wearer alone: every five seconds, when a
 * rare ore lies within sixteen blocks, a resonance chime sounds in its
 * direction, louder and higher the closer it is, followed shortly by a softer
 * echo.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class EchoEarringClient {
    private static final TagKey<Block> RARE_ORES = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", "minerais_rares"));
    // only the mod's rare-ore tag counts
    private static final Predicate<BlockState> IS_RARE = state -> state.is(RARE_ORES);
    /**
     * Search radius in blocks and the chime period in ticks (100 ticks is five seconds at 20 ticks
     * per second).
     */
    private static final int RANGE = 16;
    private static final int PERIOD = 100;

    // ticks between the chime and its echo
    private static final int ECHO_DELAY = 6;

    /**
     * Counts only ticks that have a player and a level and are not paused, so the period pauses
     * with the game.
     */
    private static int ticks;
    /**
     * -1 means no echo is pending; a chime sets it to ECHO_DELAY, each tick lowers it, and the
     * echo plays when it reaches 0.
     */
    private static int echoIn = -1;
    private static Vec3 echoAt;
    private static float echoVolume, echoPitch;

    private EchoEarringClient() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null || mc.isPaused()) return;

        // The pending echo is handled before a new chime can start, and ECHO_DELAY is far below
        // PERIOD, so one echo finishes before the next chime.
        if (echoIn > 0 && --echoIn == 0 && echoAt != null) {
            // a quieter, slightly lower second chime
            level.playLocalSound(
                    echoAt.x,
                    echoAt.y,
                    echoAt.z,
                    SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS,
                    echoVolume * 0.45f,
                    echoPitch * 0.9f,
                    false);
        }

        // The earring check runs only on period ticks, so wearing it mid-period waits for the next
        // multiple of 100.
        if (++ticks % PERIOD != 0 || !Jewels.wearsEchoEarring(player)) return;
        BlockPos ore = nearest(level, player.blockPosition());
        if (ore == null) return;

        // the sound comes from at most three blocks away from the eyes, in
        // the ore's direction
        Vec3 eye = player.getEyePosition();
        Vec3 to = Vec3.atCenterOf(ore).subtract(eye);
        double dist = to.length();
        // A far ore's sound is placed 3 blocks from the eyes toward it, for example an ore 10
        // blocks away plays at eye + to × 0.3; an ore closer than 3 blocks plays at its own
        // center.
        Vec3 at = dist < 3 ? Vec3.atCenterOf(ore) : eye.add(to.scale(3 / dist));

        // closeness runs from 1 at the eye to 0 at 16 blocks, with max cutting off ores measured a
        // little past the range. For example, 8 blocks gives 0.5, so volume is 0.675 and pitch is
        // 1.1; at 16 blocks or more they are 0.35 and 0.7.
        float closeness = (float) Math.max(0, 1 - dist / RANGE);
        float volume = 0.35f + 0.65f * closeness;
        float pitch = 0.7f + 0.8f * closeness;
        level.playLocalSound(
                at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, volume, pitch, false);
        echoAt = at;
        echoVolume = volume;
        echoPitch = pitch;
        echoIn = ECHO_DELAY;
    }

    /** Section-palette sweep: cheap presence test first, block reads only where wanted. */
    @Nullable
    private static BlockPos nearest(ClientLevel level, BlockPos center) {
        BlockPos best = null;
        // One above 16 × 16 turns the cube into a sphere of radius 16: squared distances up to 256
        // qualify.
        long bestR = RANGE * RANGE + 1;
        int yLo = Math.max(center.getY() - RANGE, level.getMinBuildHeight());
        int yHi = Math.min(center.getY() + RANGE, level.getMaxBuildHeight() - 1);
        for (int cx = SectionPos.blockToSectionCoord(center.getX() - RANGE);
                cx <= SectionPos.blockToSectionCoord(center.getX() + RANGE);
                cx++) {
            for (int cz = SectionPos.blockToSectionCoord(center.getZ() - RANGE);
                    cz <= SectionPos.blockToSectionCoord(center.getZ() + RANGE);
                    cz++) {
                // With the load flag false, a chunk the client has not loaded comes back null and
                // its column is skipped.
                LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, false);
                if (chunk == null) continue;
                for (int sy = SectionPos.blockToSectionCoord(yLo); sy <= SectionPos.blockToSectionCoord(yHi); sy++) {
                    int index = level.getSectionIndexFromSectionY(sy);
                    if (index < 0 || index >= chunk.getSectionsCount()) continue;
                    LevelChunkSection section = chunk.getSection(index);
                    // Sections that are all air or whose palette holds no rare-ore state are never
                    // read block by block.
                    if (section.hasOnlyAir() || !section.maybeHas(IS_RARE)) continue;
                    int baseX = SectionPos.sectionToBlockCoord(cx);
                    int baseY = SectionPos.sectionToBlockCoord(sy);
                    int baseZ = SectionPos.sectionToBlockCoord(cz);
                    for (int dx = 0; dx < 16; dx++)
                        for (int dy = 0; dy < 16; dy++)
                            for (int dz = 0; dz < 16; dz++) {
                                long ddx = baseX + dx - center.getX();
                                long ddy = baseY + dy - center.getY();
                                long ddz = baseZ + dz - center.getZ();
                                long r = ddx * ddx + ddy * ddy + ddz * ddz;
                                // Only strictly nearer blocks are tested, so ties keep the first
                                // one found in x, then z, then y section order.
                                if (r >= bestR) continue;
                                if (IS_RARE.test(section.getBlockState(dx, dy, dz))) {
                                    bestR = r;
                                    best = new BlockPos(baseX + dx, baseY + dy, baseZ + dz);
                                }
                            }
                }
            }
        }
        return best;
    }
}

package com.sydaza.sydaza.world.event;

import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Underground tremor (timed). A player underground triggers a tremor that lasts a
 * fixed window: the screen shakes for nearby players, dust falls, and natural
 * overhead blocks collapse as gravel or cobble. It ends on its own.
 *
 * <p>Sometimes it also reveals an ore vein 10–16 blocks out by placing the
 * {@code sydaza:rich_cavern} configured feature.</p>
 */
public final class UndergroundTremor {

    private UndergroundTremor() {}

    /** Per-eligible-roll base chance, scaled by {@code tremorsFrequency}. */
    static final int CHANCE = 90;

    /** 30 minutes between this player's tremors. */
    static final long COOLDOWN = 30 * 60 * 20L;

    /**
     * Game time of this player's last tremor, kept in persistent data. An absent key reads as 0,
     * which means never.
     */
    private static final String LAST_KEY = "sydaza_last_tremor";

    /**
     * Tremor length in ticks: 80 ticks is 4 seconds.
     */
    private static final int DURATION = 80;
    /**
     * Cap on collapsed blocks for one tremor.
     */
    private static final int MAX_FALLS = 14;
    /**
     * Players within this many blocks of the target feel the shake.
     */
    private static final double REACH = 48;

    private static final ResourceKey<ConfiguredFeature<?, ?>> RICH_CAVERN =
            ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("sydaza", "rich_cavern"));

    /**
     * falls is a one-element array so the otherwise fixed record can carry a counter that tick
     * increments.
     */
    private record Active(UUID player, long end, int[] falls) {}
    /**
     * This list is static, so it outlives a single server; reset() clears it.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();

    /** Forget any in-flight tremors. Called when the server starts/stops. */
    static void reset() {
        ACTIVE.clear();
    }

    /**
     * True if a tremor could run for {@code player} right now: not a spectator,
     * and underground.
     */
    static boolean eligible(ServerPlayer player) {
        return !player.isSpectator() && EventGuard.underground(player);
    }

    /** True if this player is past their tremor cooldown. */
    static boolean offCooldown(ServerPlayer player) {
        long last = player.getPersistentData().getLong(LAST_KEY);
        long now = player.level().getGameTime();
        // A stamp ahead of the current time (the world clock went back) also counts as off
        // cooldown instead of locking the player out.
        return last <= 0 || last > now || now - last >= COOLDOWN;
    }

    /**
     * Begin a tremor near {@code target}. Returns true if it started; stamps the
     * player's cooldown and records the event in the calendar.
     */
    public static boolean trigger(ServerLevel level, ServerPlayer target) {
        if (!eligible(target)) return false;
        // The stamp is at least 1, so a tremor at game time 0 is not read back as never by
        // offCooldown.
        target.getPersistentData().putLong(LAST_KEY, Math.max(1, level.getGameTime()));
        // There is one calendar key per player; revealVein updates this same entry.
        Calendar.event(CalendarType.TREMOR).key("tremor:" + target.getUUID())
            .detail(Component.translatable("calendar.sydaza.tremor.start"))
            .at(level, target.blockPosition()).lasting(DURATION).record(level);

        for (ServerPlayer p : level.players()) {
            double d = p.distanceTo(target);
            if (d > REACH) continue;
            // Falloff is linear: 2.9 at the target, 1.65 at 24 blocks, 0.4 at 48 blocks.
            float strength = (float) (2.5 * (1.0 - d / REACH)) + 0.4f;
            TremorShakePayload.send(p, DURATION, strength);
            p.displayClientMessage(Component.translatable("message.sydaza.tremor"), true);
        }
        level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.AMBIENT, 1.2f, 0.35f);
        level.playSound(null, target.blockPosition(), SoundEvents.WARDEN_DIG,
                SoundSource.AMBIENT, 1.5f, 0.5f);

        // tick drops the entry once game time reaches end, so the tremor runs for DURATION ticks.
        ACTIVE.add(new Active(target.getUUID(), level.getGameTime() + DURATION, new int[]{0}));
        // One tremor in four also tries a vein, and that attempt can still fail without notice.
        if (level.random.nextInt(4) == 0) revealVein(level, target);
        return true;
    }

    static void tick(ServerLevel level) {
        Iterator<Active> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Active a = it.next();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(a.player());
            // An entry also ends early when its player logs out or is no longer in this level.
            if (p == null || p.serverLevel() != level || level.getGameTime() >= a.end()) {
                it.remove();
                continue;
            }
            RandomSource r = level.random;

            // Dust falling from the ceiling around the player.
            if (level.getGameTime() % 4 == 0) {
                for (int i = 0; i < 6; i++) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.GRAVEL.defaultBlockState()),
                            p.getX() + r.nextGaussian() * 6,
                            p.getY() + 3 + r.nextDouble() * 3,
                            p.getZ() + r.nextGaussian() * 6,
                            1, 0, 0, 0, 0);
                }
            }

            // Collapse — overhead drops, roughly four times a second.
            if (level.getGameTime() % 5 == 0 && a.falls()[0] < MAX_FALLS) {
                // The cap is checked again on each attempt so two successes cannot push the count
                // past MAX_FALLS. Two attempts per pass over 16 passes in 80 ticks can reach 14.
                for (int i = 0; i < 2 && a.falls()[0] < MAX_FALLS; i++) {
                    if (collapseOne(level, p, r)) a.falls()[0]++;
                }
            }

            if (level.getGameTime() % 20 == 0) {
                level.playSound(null, p.blockPosition(), SoundEvents.DEEPSLATE_BREAK,
                        SoundSource.AMBIENT, 1.0f, 0.5f);
            }
        }
    }

    /**
     * Drop one ceiling block near the player. Only a natural block with air
     * beneath it may fall, never over the player's own spot, next to a player,
     * under open sky, or near a structure.
     */
    private static boolean collapseOne(ServerLevel level, ServerPlayer p, RandomSource r) {
        // nextInt(25) - 12 gives an offset of -12..12 on each axis.
        int x = p.getBlockX() + r.nextInt(25) - 12;
        int z = p.getBlockZ() + r.nextInt(25) - 12;
        // Skip the 5x5 columns centred on the player.
        if (Math.abs(x - p.getBlockX()) <= 2 && Math.abs(z - p.getBlockZ()) <= 2) return false;
        // Walk up from just above the player looking for the first solid block;
        // that is the ceiling this column would fall from.
        int y0 = p.getBlockY();
        // Only the first non-air block counts. If it fails any check, the column is dropped, not
        // searched higher.
        for (int y = y0 + 2; y <= y0 + 14; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            // Stop at an unloaded position instead of reading into it.
            if (!level.isLoaded(pos)) return false;
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            if (!EventGuard.natural(state)) return false;            // not in a placed block
            // This matters on the first step: y0+1 was never checked, and the block needs air
            // below to fall into.
            if (!level.getBlockState(pos.below()).isAir()) return false;
            if (level.canSeeSky(pos)) return false;                  // open sky is not a ceiling
            if (EventGuard.playerWithin(level, pos.below(), 2)) return false;
            if (EventGuard.nearStructure(level, pos, 32)) return false;
            // Three in five are gravel. Otherwise the block is cobbled deepslate below y 0 and
            // cobblestone above.
            BlockState falling = r.nextInt(5) < 3 ? Blocks.GRAVEL.defaultBlockState()
                    : (pos.getY() < 0 ? Blocks.COBBLED_DEEPSLATE : Blocks.COBBLESTONE).defaultBlockState();
            FallingBlockEntity.fall(level, pos, falling);
            return true;
        }
        return false;
    }

    /**
     * Reveal the {@code sydaza:rich_cavern} vein 10–16 blocks out by placing
     * the registered configured feature.
     */
    private static void revealVein(ServerLevel level, ServerPlayer p) {
        RandomSource r = level.random;
        double angle = r.nextDouble() * Math.PI * 2;
        // The vein centre is 10–16 blocks out horizontally in a random direction, offset -3..3
        // vertically.
        double dist = 10 + r.nextDouble() * 6;
        BlockPos centre = BlockPos.containing(
                p.getX() + Math.cos(angle) * dist,
                p.getY() + r.nextInt(7) - 3,
                p.getZ() + Math.sin(angle) * dist);
        // Place only when chunks 40 blocks out on each side of the centre are loaded.
        if (!level.hasChunksAt(centre.offset(-40, 0, -40), centre.offset(40, 0, 40))) return;
        if (!EventGuard.natural(level.getBlockState(centre))) return;
        // 24 + 16 = 40 blocks of clearance from any structure.
        if (EventGuard.nearStructure(level, centre, 24 + 16)) return;

        Registry<ConfiguredFeature<?, ?>> reg =
                level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE);
        ConfiguredFeature<?, ?> feature = reg.get(RICH_CAVERN);
        // The calendar update and toast follow only a successful placement; a missing feature
        // entry gives no reveal.
        if (feature != null && feature.place(level, level.getChunkSource().getGenerator(), r, centre)) {
            Calendar.update(level, "tremor:" + p.getUUID(),
                Component.translatable("calendar.sydaza.tremor.vein"));
            Calendar.toast(p, CalendarType.TREMOR, null, Component.translatable("message.sydaza.tremor_vein"));
        }
    }

}

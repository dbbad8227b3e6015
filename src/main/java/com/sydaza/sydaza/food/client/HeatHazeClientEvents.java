/*
 * Eases a haze intensity toward 1 on each client tick while the player stands in heat without
 * protection, and back toward 0 otherwise. While the haze is building it also spawns ash and the
 * odd small flame around the player. The fog-plane and fog-colour handlers read the previous and
 * current intensity and blend them by the frame's partial tick, so the fog closes in smoothly
 * between ticks. The two static intensity fields are the only shared state: the tick handler
 * writes them and both viewport handlers read them.
 */
package com.sydaza.sydaza.food.client;

import com.sydaza.sydaza.food.HeatHaze;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client half of the heat haze: while the player is in unprotected heat, the fog
 * closes in to a few blocks around the player, takes on a bronze tint and ash
 * and small flames drift around.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class HeatHazeClientEvents {

    /**
     * Far fog distance at full haze; it is capped by the vanilla far plane, so the haze can only
     * pull fog closer, never push it out.
     */
    private static final float HAZE_FAR = 14.0f;
    private static final float HAZE_RED = 0.62f;
    private static final float HAZE_GREEN = 0.36f;
    private static final float HAZE_BLUE = 0.18f;

    /** Current and previous haze intensity, 0…1, eased per tick. */
    private static float haze;
    private static float hazeOld;

    private HeatHazeClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;

        // Keeps last tick's value so the render handlers can interpolate between ticks instead of
        // stepping.
        hazeOld = haze;
        // False when no player or level exists, so the haze fades out again after leaving a world
        // rather than sticking.
        final boolean choking = player != null && minecraft.level != null
                && !player.isSpectator() && HeatHaze.isInHeat(player) && !HeatHaze.isProtected(player);
        // A step of 0.04 per tick takes 25 ticks to go from clear to full haze, and the same to
        // clear again.
        haze = Mth.approach(haze, choking ? 1.0f : 0.0f, 0.04f);

        // The intensity still eases while paused; only the particles stop.
        if (choking && !minecraft.isPaused()) {
            final RandomSource random = player.getRandom();
            // Three ash particles per tick, scattered over an 8×8 square centred on the player and
            // up to 3 blocks above the feet; the first of each batch is white ash.
            for (int i = 0; i < 3; i++) {
                minecraft.level.addParticle(i == 0 ? ParticleTypes.WHITE_ASH : ParticleTypes.ASH,
                        player.getX() + (random.nextDouble() - 0.5) * 8.0,
                        player.getY() + random.nextDouble() * 3.0,
                        player.getZ() + (random.nextDouble() - 0.5) * 8.0,
                        0.0, 0.0, 0.0);
            }
            // One tick in eight adds a small flame within a 6×6 square near foot level, drifting
            // slightly upward.
            if (random.nextInt(8) == 0) {
                minecraft.level.addParticle(ParticleTypes.SMALL_FLAME,
                        player.getX() + (random.nextDouble() - 0.5) * 6.0,
                        player.getY() + random.nextDouble() * 0.5,
                        player.getZ() + (random.nextDouble() - 0.5) * 6.0,
                        0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * Blends the previous and current tick values by the partial tick, e.g. old 0.40, new 0.44 at
     * partialTick 0.5 gives 0.42.
     */
    private static float hazeAmount(final double partialTick) {
        return Mth.lerp((float) partialTick, hazeOld, haze);
    }

    /**
     * Pulls the fog planes in once the haze takes hold, but only in clear air:
     * a player standing in water or lava keeps the vanilla fluid fog untouched.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void onRenderFog(final ViewportEvent.RenderFog event) {
        final float amount = hazeAmount(event.getPartialTick());
        if (amount <= 0.0f || event.getType() != FogType.NONE) {
            return;
        }
        final float far = event.getFarPlaneDistance();
        // Near plane slides to 0. At amount 0.5 a far plane of 192 becomes lerp(0.5, 192, 14) =
        // 103.
        event.setNearPlaneDistance(Mth.lerp(amount, event.getNearPlaneDistance(), 0.0f));
        event.setFarPlaneDistance(Mth.lerp(amount, far, Math.min(far, HAZE_FAR)));
        // Cancelling the event is what makes the changed plane distances take effect;
        // receiveCanceled lets this run even if another handler cancelled first.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColor(final ViewportEvent.ComputeFogColor event) {
        final float amount = hazeAmount(event.getPartialTick());
        // Reads the camera's fluid directly, matching the fluid check in onRenderFog.
        if (amount <= 0.0f || event.getCamera().getFluidInCamera() != FogType.NONE) {
            return;
        }
        // Each channel blends toward the bronze tint, e.g. red 0.8 at amount 0.5 becomes 0.71.
        event.setRed(Mth.lerp(amount, event.getRed(), HAZE_RED));
        event.setGreen(Mth.lerp(amount, event.getGreen(), HAZE_GREEN));
        event.setBlue(Mth.lerp(amount, event.getBlue(), HAZE_BLUE));
    }
}

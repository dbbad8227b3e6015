package com.sydaza.sydaza.bosses.client;

import com.sydaza.sydaza.bosses.DeepWormEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Shakes the camera near a deep worm: a faint tremor while it is buried and hunting, and a
 * stronger one while it is in state 1. The shake fades with distance.
 *
 * <p>Visual only; it drives no game logic.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class WormTremorClient {
    private WormTremorClient() {}

    /** How far from the camera a worm can cause a shake. */
    private static final double RANGE = 16.0;

    /** The current shake, 0..1.6, recomputed every client tick. */
    private static float strength;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Entity view = mc.getCameraEntity();
        // Zeroing here stops a stale shake from lingering while paused or with no world loaded,
        // because onCameraAngles only reads strength.
        if (mc.level == null || view == null || mc.isPaused()) {
            strength = 0f;
            return;
        }
        float s = 0f;
        // The search box is inflated 16 blocks on each side, so its corners reach further than 16.
        // The distance fade below zeroes anything beyond RANGE.
        List<DeepWormEntity> worms = mc.level.getEntitiesOfClass(DeepWormEntity.class,
                view.getBoundingBox().inflate(RANGE));
        for (DeepWormEntity worm : worms) {
            // buried and hunting: faint tremor; state 1: strong heave
            boolean active = worm.isBuried() && worm.isHunting() || worm.getState() == 1;
            if (!active) continue;
            // Linear fade by distance: 4 blocks gives 0.75 and 16 blocks gives 0. Anything further
            // goes negative and is clamped to 0.
            float range = 1f - (float) (Math.sqrt(worm.distanceToSqr(view)) / RANGE);
            float intensity = worm.getState() == 1 ? 1.6f : 0.7f;
            // The strongest single worm wins and shakes are not summed. The top value is 1.6, from
            // a state-1 worm at the camera.
            s = Math.max(s, Mth.clamp(range, 0f, 1f) * intensity);
        }
        strength = s;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Strengths this small would move the camera by a negligible fraction of a degree.
        if (strength <= 0.01f) return;
        // sines over the game clock plus partial tick, so the shake is smooth between ticks
        double t = event.getPartialTick()
                + (Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0);
        // The two pitch sines together stay within ±0.9, so at strength 1.6 pitch moves by up to
        // ±1.44.
        float pitch = (float) (Math.sin(t * 2.7) * 0.6 + Math.sin(t * 5.3) * 0.3) * strength;
        // Roll stays within ±0.7 × strength, for example ±1.12 at 1.6.
        float roll = (float) (Math.sin(t * 3.1 + 1.0) * 0.7) * strength;
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }
}

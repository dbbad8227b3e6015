package com.sydaza.sydaza.world.event.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-local camera shake: a fading oscillation added to the camera's
 * yaw, pitch and roll while a shake is running.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class CameraShake {
    private static int remaining = 0;
    private static int duration = 0;
    private static float strength = 0f;

    private CameraShake() {}

    /** Starts a shake, or extends/strengthens the one already running. */
    public static void start(int ticks, float power) {
        // A longer request resets both counters, so the fade restarts from full. A shorter one
        // leaves the running shake's length alone and can only raise its strength.
        if (ticks > remaining) { remaining = ticks; duration = ticks; }
        // Old strength counts only while a shake is running. With nothing running, the new power
        // replaces it outright.
        strength = Math.max(power, remaining > 0 ? strength : 0f);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        if (remaining > 0) {
            remaining--;
            // Clearing here keeps an expired shake's power from lifting the next start.
            if (remaining == 0) strength = 0f;
        }
    }

    /**
     * Adds sine/cosine offsets to yaw, pitch and roll, scaled by the
     * strength and faded out linearly over the shake's duration.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        if (remaining <= 0 || duration <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        // Skip while paused so the view holds still.
        if (mc.isPaused()) return;
        float prt = (float) e.getPartialTick();
        float time = (float) ((mc.level == null ? 0L : mc.level.getGameTime()) + e.getPartialTick());
        // The fade is interpolated between ticks. For example, duration 20, remaining 10 and
        // partial tick 0.5 give (10 - 0.5) / 20 = 0.475.
        float fade = Mth.clamp((remaining - prt) / duration, 0f, 1f);
        float a = strength * fade;
        e.setYaw(e.getYaw() + Mth.sin(time * 1.9f) * a);
        e.setPitch(e.getPitch() + Mth.cos(time * 2.7f) * a * 0.7f);
        e.setRoll(e.getRoll() + Mth.sin(time * 3.3f) * a * 0.5f);
    }

}

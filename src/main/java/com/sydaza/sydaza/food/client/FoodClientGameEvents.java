package com.sydaza.sydaza.food.client;

import com.sydaza.sydaza.food.ModEffects;
import com.sydaza.sydaza.food.SporeFog;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * In-world feedback for the player's own afflictions: the spore fog closing in while choking,
 * the miner-drunk camera sway, and bewilderment's inverted steering.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class FoodClientGameEvents {
    private FoodClientGameEvents() {}

    /** How hard the fog is closing in, eased so it rolls in and lifts instead of blinking. */
    private static float fog;
    /**
     * The previous tick's value, used to interpolate smoothly between ticks.
     */
    private static float fogOld;
    /** How far the fog lets the eye see. */
    private static final float FOG_FAR = 9f;
    private static final float FOG_COLOUR_R = 0.36f, FOG_COLOUR_G = 0.46f, FOG_COLOUR_B = 0.37f;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Saved before stepping, so fogAmount blends from the last tick to this one.
        fogOld = fog;
        boolean choking = player != null && mc.level != null && !player.isSpectator()
                && SporeFog.isInFog(player) && !SporeFog.isProtected(player);
        // Moves 0.04 per tick, so fully rolling in or lifting takes 25 ticks.
        fog = Mth.approach(fog, choking ? 1f : 0f, 0.04f);
        // Spores drifting down around the choking player.
        if (choking && !mc.isPaused()) {
            // player cannot be null here, because choking requires it.
            RandomSource rand = player.getRandom();
            for (int i = 0; i < 2; i++) {
                mc.level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR,
                        player.getX() + (rand.nextDouble() - 0.5) * 8,
                        player.getY() + rand.nextDouble() * 3,
                        player.getZ() + (rand.nextDouble() - 0.5) * 8,
                        0, -0.01, 0);
            }
        }
    }

    private static float fogAmount(double partialTick) {
        return Mth.lerp((float) partialTick, fogOld, fog);
    }

    /**
     * Pulls the fog planes in towards the player while choking; the render distance itself is
     * left where the player put it.
     */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float amount = fogAmount(event.getPartialTick());
        // Only open-air fog is changed; water, lava and other fog types are left alone.
        if (amount <= 0 || event.getType() != FogType.NONE) return;
        float distance = event.getFarPlaneDistance();
        event.setNearPlaneDistance(Mth.lerp(amount, event.getNearPlaneDistance(), 0f));
        // Math.min ensures the far plane is only ever pulled in, never pushed past the current
        // distance.
        event.setFarPlaneDistance(Mth.lerp(amount, distance, Math.min(distance, FOG_FAR)));
        // Cancelling the event is what makes the changed plane distances apply.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float amount = fogAmount(event.getPartialTick());
        // Same open-air rule as the fog planes, so the colour and the distance change together.
        if (amount <= 0 || event.getCamera().getFluidInCamera() != FogType.NONE) return;
        event.setRed(Mth.lerp(amount, event.getRed(), FOG_COLOUR_R));
        event.setGreen(Mth.lerp(amount, event.getGreen(), FOG_COLOUR_G));
        event.setBlue(Mth.lerp(amount, event.getBlue(), FOG_COLOUR_B));
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        MobEffectInstance drunk = player.getEffect(ModEffects.MINER_DRUNK);
        if (drunk == null) return;

        // Strength is 1 to 3, from the amplifier.
        float strength = Math.min(3, drunk.getAmplifier() + 1);
        // Ease out while the effect runs down, so it fades instead of snapping off.
        if (drunk.getDuration() >= 0 && drunk.getDuration() < 60) strength *= drunk.getDuration() / 60f;
        // Each axis swings at its own frequency, so roll, yaw and pitch drift independently.
        float t = player.tickCount + (float) event.getPartialTick();
        event.setRoll(event.getRoll() + Mth.sin(t * 0.060f) * 3f * strength);
        event.setYaw(event.getYaw() + Mth.sin(t * 0.043f) * 1.2f * strength);
        event.setPitch(event.getPitch() + Mth.sin(t * 0.071f) * 0.8f * strength);
    }

    /** Bewilderment swaps forward with back and left with right. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!event.getEntity().hasEffect(ModEffects.BEWILDERMENT)) return;
        Input input = event.getInput();
        // Both the analog impulses and the key flags are swapped, so code reading either one sees
        // the inversion.
        input.forwardImpulse = -input.forwardImpulse;
        input.leftImpulse = -input.leftImpulse;
        boolean up = input.up;
        input.up = input.down;
        input.down = up;
        boolean left = input.left;
        input.left = input.right;
        input.right = left;
    }
}

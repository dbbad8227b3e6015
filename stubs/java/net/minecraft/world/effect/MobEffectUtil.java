// Stand-in for Minecraft 1.21.1's MobEffectUtil: plain, only what Sydaza calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    public static Component formatDuration(MobEffectInstance instance, float durationFactor, float ticksPerSecond) {
        if (instance.isInfiniteDuration()) return Component.translatable("effect.duration.infinite");
        return Component.literal(StringUtil.formatTickDuration(Mth.floor(instance.getDuration() * durationFactor), ticksPerSecond));
    }

    /**
     * Only haste counts; Minecraft also counts conduit power, and below takes the higher
     * amplifier.
     */
    public static boolean hasDigSpeed(LivingEntity entity) {
        return entity.hasEffect(MobEffects.DIG_SPEED);
    }

    public static int getDigSpeedAmplification(LivingEntity entity) {
        MobEffectInstance haste = entity.getEffect(MobEffects.DIG_SPEED);
        return haste == null ? 0 : haste.getAmplifier();
    }
}

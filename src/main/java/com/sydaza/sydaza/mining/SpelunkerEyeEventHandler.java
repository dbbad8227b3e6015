package com.sydaza.sydaza.mining;

import com.sydaza.sydaza.common.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Spelunker's Eye — while a miner is underground with the enchanted helmet worn, grant them a refreshed
 * Night Vision effect (with a short duration so it lapses once they surface). Checked every
 * two seconds.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class SpelunkerEyeEventHandler {

    private static final int CHECK_INTERVAL_TICKS = 40;
    /**
     * 260 ticks outlasts the 40-tick check interval and stays above the 200 remaining ticks at which
     * vanilla Night Vision starts to flicker, so the effect stays steady while the conditions hold.
     * It ends at most thirteen seconds after they stop.
     */
    private static final int EFFECT_DURATION_TICKS = 260;

    private SpelunkerEyeEventHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // At 20 ticks per second, tickCount modulo 40 checks once every two seconds.
        if (player.tickCount % CHECK_INTERVAL_TICKS != 0) return;

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (ModEnchantments.getLevel(player.serverLevel(), helmet, ModEnchantments.SPELUNKER_EYE) <= 0) return;
        BlockPos eye = player.blockPosition();
        // The sky test uses the player's feet block position.
        if (player.serverLevel().canSeeSky(eye)) return; // only useful below ground

        // The effect is ambient at amplifier 0, with no particles and no HUD icon.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, EFFECT_DURATION_TICKS, 0, true, false, false));
    }
}

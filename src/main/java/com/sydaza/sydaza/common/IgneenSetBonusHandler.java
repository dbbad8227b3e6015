package com.sydaza.sydaza.common;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Set bonuses of the Igneen armour:
 *
 * <ul>
 *   <li><b>2 pieces</b> — fire resistance (granted through
 *       {@link ArmorSetBonusHandler}).</li>
 *   <li><b>4 pieces</b> — living attackers that hurt the wearer catch fire.</li>
 *   <li><b>Magma weapons</b> — anything hurt by a magma sword or axe catches
 *       fire, armour or not.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sydaza")
public final class IgneenSetBonusHandler {

    private IgneenSetBonusHandler() {
    }

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Duration of each fire-resistance grant; renewed every 40 ticks. */
    public static final int FIRE_RESISTANCE_TICKS = 300;

    /** How many Igneen pieces the entity wears. */
    public static int pieces(LivingEntity entity) {
        int count = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // Only the four armour slots count, not the hands.
            if (entity.getItemBySlot(slot).getItem() instanceof IgneenArmorItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * Two or more pieces grant fire resistance.  Otherwise our own grant is
     * revoked, unless the Igneen emblem is worn; fire resistance from other
     * sources is left untouched.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server side only, once every 40 ticks. The 300-tick grant outlasts that interval.
        if (player.level().isClientSide || player.tickCount % 40 != 0) {
            return;
        }
        if (pieces(player) >= 2) {
            ArmorSetBonusHandler.grant(player, MobEffects.FIRE_RESISTANCE, FIRE_RESISTANCE_TICKS, true);
        } else if (!ArmorSetBonusHandler.wears(player, ModGear.EMBLEM_IGNEEN.get())) {
            // Revoking strips only our own grant's shape, so fire resistance from a potion stays.
            ArmorSetBonusHandler.revoke(player, MobEffects.FIRE_RESISTANCE, FIRE_RESISTANCE_TICKS);
        }
    }

    /** Sets attackers of a full-set wearer, and victims of magma weapons, on fire. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        // Only a player wearing all four pieces retaliates, and fire-immune attackers are skipped.
        if (victim instanceof Player player && pieces(player) >= 4
                && event.getSource().getEntity() instanceof LivingEntity attacker
                && !attacker.fireImmune()) {
            attacker.igniteForSeconds(5.0F);
        }

        // This runs independently of the armour check, so a hit can ignite both attacker and
        // victim. The source entity is the one causing the damage, so a magma weapon in the main
        // hand also counts when its holder hurts with a projectile.
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            ItemStack weapon = attacker.getMainHandItem();
            if (weapon.is(ModItems.MAGMA_SWORD.get()) || weapon.is(ModItems.MAGMA_AXE.get())) {
                // Five seconds of fire on the victim.
                victim.igniteForSeconds(5.0F);
            }
        }
    }
}

package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.food.ModEffects;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Bijou passif porté dans un emplacement Curios, chacun avec son trait :
 * <ul>
 *   <li><b>Collier des Tréfonds</b> — retire la fatigue fongique à son porteur.</li>
 *   <li><b>Bracelet de Braise</b> — hors de la lave, le feu sur le porteur ne dure jamais plus de
 *       {@link #BRACELET_FIRE_TICKS} ticks.</li>
 *   <li><b>Talisman de l'Ancien</b> — soigne peu à peu le porteur blessé près d'une colonie amie.</li>
 *   <li><b>Boucle d'oreille d'écho</b> — pas d'effet ici ; lue via {@link Jewels#wearsEchoEarring}.</li>
 * </ul>
 */
public class JewelItem extends Item implements ICurioItem {

    /** Durée de feu maximale, en ticks, laissée au porteur du bracelet. */
    public static final int BRACELET_FIRE_TICKS = 3 * 20;

    /** Distance de recherche de la colonie la plus proche pour le Talisman. */
    private static final double COLONY_RANGE = 40D;

    /**
     * id builds the tooltip key. slot names the Curios slot shown in the second tooltip line.
     */
    public enum Kind {
        NECKLACE("collier_des_trefonds", "necklace"),
        BRACELET("bracelet_de_braise", "bracelet"),
        TALISMAN("talisman_de_l_ancien", "charm"),
        EARRING("boucle_d_oreille_d_echo", "ring");

        final String id;
        final String slot;

        Kind(String id, String slot) {
            this.id = id;
            this.slot = slot;
        }
    }

    private final Kind kind;

    public JewelItem(Kind kind) {
        // Single stacks. The Talisman alone is rare.
        super(new Properties().stacksTo(1)
                .rarity(kind == Kind.TALISMAN ? Rarity.RARE : Rarity.UNCOMMON)
                .fireResistant()); // les bijoux ne brûlent pas
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        // All traits apply on the server only.
        if (wearer.level().isClientSide) {
            return;
        }
        switch (kind) {
            case NECKLACE -> {
                // Toutes les dix ticks, la fatigue fongique est retirée.
                if (wearer.tickCount % 10 == 0 && wearer.hasEffect(ModEffects.FUNGAL_FATIGUE)) {
                    wearer.removeEffect(ModEffects.FUNGAL_FATIGUE);
                }
            }
            case BRACELET -> {
                // Le feu du porteur est écourté, sauf dans la lave.
                if (wearer.tickCount % 5 == 0
                        && !wearer.isInLava()
                        && wearer.getRemainingFireTicks() > BRACELET_FIRE_TICKS) {
                    wearer.setRemainingFireTicks(BRACELET_FIRE_TICKS);
                }
            }
            case TALISMAN -> {
                // One health point every 100 ticks, only while hurt and near a friendly colony.
                if (wearer.tickCount % 100 == 0
                        && wearer instanceof ServerPlayer player
                        && player.getHealth() < player.getMaxHealth()
                        && inFriendlyColony(player)) {
                    player.heal(1F);
                    player.serverLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER,
                            player.getX(), player.getY() + 1.2D, player.getZ(), 3, 0.3D, 0.4D, 0.3D, 0.0D);
                }
            }
            // EARRING has no tick effect.
            default -> {
            }
        }
    }

    /** Une colonie proche dont la faction accorde au joueur au moins 20 de réputation. */
    private static boolean inFriendlyColony(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ColonySavedData.Colony colony = ColonySavedData.get(level)
                .nearest(level, player.blockPosition(), COLONY_RANGE);
        // No colony within 40 blocks means false. Reputation of exactly 20 counts.
        return colony != null && FactionData.reputation(player, colony.faction) >= 20;
    }

    /**
     * The list is empty for the first copy, so allMatch returns true. An entity without a Curios
     * inventory is also accepted.
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Un seul exemplaire de ce bijou à la fois : seul l'emplacement qu'il occupe déjà est accepté.
        return CuriosApi.getCuriosInventory(slotContext.entity())
                .map(handler -> handler.findCurios(worn -> worn.getItem() == this).stream()
                        .allMatch(found -> found.slotContext().identifier()
                                        .equals(slotContext.identifier())
                                && found.slotContext().index() == slotContext.index()))
                .orElse(true);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza." + kind.id).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.sydaza.curio_slot." + kind.slot)
                .withStyle(ChatFormatting.GRAY));
    }
}

/*
 * A single-stack curio emblem whose Faction picks its bonus: an attribute modifier while worn,
 * plus a status effect renewed every 40 ticks on the server. When it is unequipped, the effect is
 * revoked only if the faction's armor set is not also granting it. MYCILIAN gets max health and
 * night vision; every other faction gets attack damage and fire resistance.
 */
package com.sydaza.sydaza.common;

import com.sydaza.sydaza.colony.Faction;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Emblèmes de peuple, portés en curio, à effet automatique. Mycilien : +4 points
 * de vie max et vision nocturne ; igneen : +2 d'attaque et résistance au feu.
 */
public class PeopleEmblemItem extends Item implements ICurioItem {

    /** Durée de la résistance au feu accordée par l'emblème igneen. */
    private static final int EMBER_FIRE_TICKS = 100;

    private final Faction faction;

    public PeopleEmblemItem(Faction faction) {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
                .fireResistant());
        this.faction = faction;
    }

    /**
     * The modifier is keyed by the id Curios passes in for the slot, so each worn emblem's
     * modifier has an id of its own.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slot, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = HashMultimap.create();
        if (this.faction == Faction.MYCILIAN) {
            // +4 points de vie max.
            map.put(Attributes.MAX_HEALTH, new AttributeModifier(
                    id, 4.0, AttributeModifier.Operation.ADD_VALUE));
        } else {
            // +2 d'attaque.
            map.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                    id, 2.0, AttributeModifier.Operation.ADD_VALUE));
        }
        return map;
    }

    /** Toutes les 40 ticks côté serveur, renouvelle l'effet du peuple. */
    @Override
    public void curioTick(SlotContext slot, ItemStack stack) {
        LivingEntity wearer = slot.entity();
        // Renewal happens every 40 ticks (2 s), server side only. The 400-tick night vision
        // therefore never runs out while worn. Fire resistance lasts 100 ticks (5 s), so it is
        // renewed well before it ends and lapses within 5 s of the last renewal.
        if (wearer.level().isClientSide || wearer.tickCount % 40 != 0) {
            return;
        }
        if (this.faction == Faction.MYCILIAN) {
            ArmorSetBonusHandler.grant(wearer, MobEffects.NIGHT_VISION, 400, false);
        } else {
            ArmorSetBonusHandler.grant(wearer, MobEffects.FIRE_RESISTANCE, EMBER_FIRE_TICKS, false);
        }
    }

    @Override
    public void onUnequip(SlotContext slot, ItemStack newStack, ItemStack stack) {
        LivingEntity wearer = slot.entity();
        // If the replacing stack is the same emblem item, the new one keeps the effect going, so
        // nothing is revoked.
        if (wearer.level().isClientSide || newStack.is(this)) {
            return;
        }
        // L'effet n'est retiré que si le set d'armure du peuple ne l'accorde
        // plus (moins de 2 pièces portées).
        if (this.faction == Faction.MYCILIAN) {
            // The mycilian armor set also grants this effect from 2 pieces, so it is removed only
            // when fewer than 2 pieces are worn.
            if (ArmorSetBonusHandler.pieces(wearer) < 2) {
                ArmorSetBonusHandler.revoke(wearer, MobEffects.NIGHT_VISION, 400);
            }
        } else if (IgneenSetBonusHandler.pieces(wearer) < 2) {
            // The igneen piece count comes from IgneenSetBonusHandler, but the revoke still goes
            // through ArmorSetBonusHandler, with a duration of 100 + 200 = 300 ticks.
            ArmorSetBonusHandler.revoke(wearer, MobEffects.FIRE_RESISTANCE, EMBER_FIRE_TICKS + 200);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The key becomes tooltip.sydaza.emblem_mycilian or tooltip.sydaza.emblem_igneen; any
        // non-mycilian faction uses the igneen key.
        tooltip.add(Component.translatable(
                "tooltip.sydaza.emblem_" + (this.faction == Faction.MYCILIAN ? "mycilian" : "igneen"))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable(
                "tooltip.sydaza.emblem_worn")
                .withStyle(ChatFormatting.GRAY));
    }
}

package com.sydaza.sydaza.common;

import com.sydaza.sydaza.skills.SkillCategory;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * A job ring, worn as a Curio.
 *
 * Wearing a ring matching a job grants {@link #XP_BONUS} for that job;
 * wearing more than one matching ring does not stack it. It also grants
 * a small stat bonus depending on the ring's job.
 */
public class JobRingItem extends Item implements ICurioItem {

    /** Extra fraction of base XP gained toward the matching skill's level. */
    public static final double XP_BONUS = 0.10;

    private final SkillCategory category;

    public JobRingItem(SkillCategory category) {
        // One ring per stack, so each worn copy is a separate item in its own slot.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        this.category = category;
    }

    public SkillCategory category() {
        return category;
    }

    /**
     * Returns the XP bonus (0.0 or {@link #XP_BONUS}) a player gets for
     * gaining XP in {@code category}'s job right now.
     */
    public static double xpBonus(ServerPlayer player, SkillCategory category) {
        // A player with no Curios inventory gets no bonus. isEquipped stops at the first match, so
        // two matching rings still give one XP_BONUS.
        boolean worn = CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.isEquipped(stack -> {
                    Item item = stack.getItem();
                    return item instanceof JobRingItem ring && ring.category == category;
                }))
                .orElse(false);
        return worn ? XP_BONUS : 0.0;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // Built fresh on each call. Any category without a case below yields an empty map and no
        // stat bonus.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        switch (category) {
            case MINER -> modifiers.put(Attributes.BLOCK_INTERACTION_RANGE,
                    new AttributeModifier(id, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case ENCHANTER -> modifiers.put(Attributes.ARMOR_TOUGHNESS,
                    new AttributeModifier(id, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case FIGHTER -> modifiers.put(Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(id, 1.0, AttributeModifier.Operation.ADD_VALUE));
            // ADD_MULTIPLIED_BASE scales the base value: 0.04 on a base speed of 0.1 adds 0.004,
            // or 4%.
            case FARMER -> modifiers.put(Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(id, 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FISHER -> modifiers.put(Attributes.LUCK,
                    new AttributeModifier(id, 1.0, AttributeModifier.Operation.ADD_VALUE));
        }
        return modifiers;
    }

    /**
     * Only one copy of the same ring at a time — equipping is allowed
     * only if every copy already worn sits in this very slot.
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Compares the item instance, so rings of other categories never block this one. An empty
        // match (no copy worn) passes allMatch, and a missing Curios inventory also allows
        // equipping.
        return CuriosApi.getCuriosInventory(slotContext.entity())
                .map(inv -> inv.findCurios(s -> s.getItem() == this).stream()
                        .allMatch(found -> found.slotContext().identifier()
                                .equals(slotContext.identifier())
                                && found.slotContext().index() == slotContext.index()))
                .orElse(true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flags) {
        // Shown as a whole percent: 0.10 * 100 = 10.
        tooltip.add(Component.translatable("tooltip.sydaza.ring_xp",
                        (int) Math.round(XP_BONUS * 100),
                        Component.translatable(category.translationKey()))
                .withStyle(ChatFormatting.GOLD));
        // The per-job description key comes from category.id(), so each category needs a matching
        // "ring_<id>" translation.
        tooltip.add(Component.translatable("tooltip.sydaza.ring_" + category.id())
                .withStyle(ChatFormatting.GRAY));
    }
}

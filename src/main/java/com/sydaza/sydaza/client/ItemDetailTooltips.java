/*
 * Appends extra lines to the tooltips of items registered under the sydaza namespace, at low
 * priority so they follow other listeners' lines. onTooltip reads the Shift state once and routes
 * the stack three ways: setLines for armour set counts, statLines for numbers shown under Shift,
 * and ProvenanceData for where the item comes from. It then decides whether a hold-Shift hint is
 * needed. Stat values come from the stack's main-hand attribute modifiers and from the item's tier
 * or armour material. The nested Reload listener drops the provenance cache on each client
 * resource reload.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.common.ArmorSetBonusHandler;
import com.sydaza.sydaza.common.IgneenArmorItem;
import com.sydaza.sydaza.common.IgneenSetBonusHandler;
import com.sydaza.sydaza.common.MycilianArmorItem;
import com.sydaza.sydaza.ores.BraiseForgeeArmorItem;
import com.sydaza.sydaza.ores.OreGearHandler;
import com.sydaza.sydaza.ores.SporiteArmorItem;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Layers extended detail onto Sydaza items' tooltips.
 * <p>
 * Armour always shows its live set-bonus line, and items with provenance always show one compact
 * provenance line. Stats (damage, attack speed, mining tier, durability, enchantability, armour
 * points/toughness) and the full provenance list stay behind <b>Shift</b>; a dim "hold Shift"
 * hint is added only when something is actually hidden.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class ItemDetailTooltips {
    /**
     * Prints at most two decimals and drops trailing zeros, so 1.6 prints as 1.6, 9.600001 as 9.6
     * and 7.0 as 7.
     */
    private static final DecimalFormat NUMBER = new DecimalFormat("0.##");

    private ItemDetailTooltips() {
    }

    /** Clears the provenance cache on resource reload. */
    @EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        private Reload() {
        }

        @SubscribeEvent
        public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
            // Registered on the mod bus. Each client resource reload clears the provenance cache,
            // so the next tooltip rebuilds it from the reloaded data.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> ProvenanceData.invalidate());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW) // after other mods' lines are placed
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        Item item = stack.getItem();
        // Empty stacks and items whose registry id lies outside the sydaza namespace keep their
        // tooltip untouched.
        if (stack.isEmpty()
                || !"sydaza".equals(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getNamespace())) {
            return;
        }
        List<Component> lines = event.getToolTip();
        boolean shift = Screen.hasShiftDown();
        // The event can carry no entity, so the local player stands in. With neither available,
        // the set lines are skipped.
        Player player = event.getEntity() != null ? event.getEntity() : Minecraft.getInstance().player;

        // Set items get a compact piece-count line with the currently active bonus.
        if (player != null && item instanceof ArmorItem) {
            setLines(lines, item, player);
        }
        // True for tools, weapons, armour and anything with durability, which are the items
        // statLines has numbers for. The same flag later decides whether a Shift hint is needed.
        boolean hasOperational = item instanceof TieredItem || item instanceof ArmorItem || stack.isDamageableItem();
        if (shift && hasOperational) {
            statLines(lines, stack);
        }

        // Sources are grouped by kind. An empty map means no provenance line is added at all.
        Map<ProvenanceData.Kind, List<ProvenanceData.Source>> grouped = ProvenanceData.grouped(item);
        if (!grouped.isEmpty()) {
            if (shift) {
                lines.add(Component.translatable("tooltip.sydaza.provenance.title").withStyle(ChatFormatting.GOLD));
                for (Map.Entry<ProvenanceData.Kind, List<ProvenanceData.Source>> entry : grouped.entrySet()) {
                    // Under Shift, each kind gets its own indented line listing up to six sources.
                    lines.add(Component.literal(" ").append(ProvenanceData.line(entry.getKey(), entry.getValue(), 6))
                            .withStyle(ChatFormatting.GRAY));
                }
            } else {
                // Resting tooltip: only the first kind, with at most two sources — the full
                // list appears only on Shift.
                Map.Entry<ProvenanceData.Kind, List<ProvenanceData.Source>> first = grouped.entrySet().iterator().next();
                // Which kind counts as first follows the map's own iteration order.
                lines.add(ProvenanceData.line(first.getKey(), first.getValue(), 2).withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        // Hint only when something is actually hidden behind Shift: stats, more than one
        // provenance kind, or a kind with more than two sources.
        if (!shift && (hasOperational || grouped.size() > 1 || grouped.values().stream().anyMatch(s -> s.size() > 2))) {
            // Together with the limit of two on the resting line, this shows the hint whenever a
            // kind is cut short, further kinds are hidden, or the item has stats.
            lines.add(Component.translatable("tooltip.sydaza.detail.hold_shift")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /**
     * Each check is independent, so an item matching several armour classes gets one line per
     * match. Mycilian and Igneen sets have bonuses at two and four pieces, Sporite and Braise only
     * at four. Below the lowest threshold the active key is null, and setLine shows the none text.
     */
    private static void setLines(List<Component> lines, Item item, Player player) {
        if (item instanceof MycilianArmorItem) {
            int count = ArmorSetBonusHandler.pieces(player);
            lines.add(setLine("tooltip.sydaza.detail.set_mycilian", count,
                    count >= 4 ? "tooltip.sydaza.detail.set_mycilian_4"
                            : count >= 2 ? "tooltip.sydaza.detail.set_mycilian_2" : null));
        }
        if (item instanceof SporiteArmorItem) {
            int count = OreGearHandler.sporitePieces(player);
            lines.add(setLine("tooltip.sydaza.detail.set_sporite", count,
                    count >= 4 ? "tooltip.sydaza.detail.set_sporite_4" : null));
        }
        if (item instanceof IgneenArmorItem) {
            int count = IgneenSetBonusHandler.pieces(player);
            lines.add(setLine("tooltip.sydaza.detail.set_igneen", count,
                    count >= 4 ? "tooltip.sydaza.detail.set_igneen_4"
                            : count >= 2 ? "tooltip.sydaza.detail.set_igneen_2" : null));
        }
        if (item instanceof BraiseForgeeArmorItem) {
            int count = OreGearHandler.braisePieces(player);
            lines.add(setLine("tooltip.sydaza.detail.set_braise", count,
                    count >= 4 ? "tooltip.sydaza.detail.set_braise_4" : null));
        }
    }

    /**
     * Colour follows the raw piece count rather than whether a bonus exists. Three Sporite pieces
     * give a yellow line that still reads the none text, while three Mycilian pieces give yellow
     * with the two-piece bonus.
     */
    private static Component setLine(String key, int pieces, String activeKey) {
        MutableComponent line = Component.translatable(key, pieces);
        line.append(Component.literal(" : "));
        line.append(activeKey == null
                ? Component.translatable("tooltip.sydaza.detail.set_none")
                : Component.translatable(activeKey));
        return line.withStyle(pieces >= 4 ? ChatFormatting.GREEN
                : pieces >= 2 ? ChatFormatting.YELLOW : ChatFormatting.GRAY);
    }

    /**
     * Adds a gold header, then only the stats that apply. A plain damageable item with no
     * enchantability shows just the header and its durability.
     */
    private static void statLines(List<Component> lines, ItemStack stack) {
        Item item = stack.getItem();
        lines.add(Component.translatable("tooltip.sydaza.detail.stats").withStyle(ChatFormatting.GOLD));
        if (item instanceof TieredItem tiered) {
            net.minecraft.world.item.Tier tier = tiered.getTier();
            // Swords are TieredItems too, but their tier speed is not a mining speed.
            if (item instanceof DiggerItem) {
                lines.add(stat("tooltip.sydaza.detail.tier",
                        Component.translatable("tooltip.sydaza.detail.tier." + tierName(tier))));
                lines.add(stat("tooltip.sydaza.detail.mining_speed", Component.literal(NUMBER.format(tier.getSpeed()))));
            }
        }

        // The bases 1.0 and 4.0 are the player's default attack damage and attack speed. A sword
        // with +5 damage and -2.4 speed therefore shows 6 damage, 1.6 speed and 9.6 per second.
        double damage = total(stack, Attributes.ATTACK_DAMAGE, 1.0);
        double speed = total(stack, Attributes.ATTACK_SPEED, 4.0);
        // Damage, speed and DPS lines all appear only when the stack has some main-hand damage
        // modifier.
        if (has(stack, Attributes.ATTACK_DAMAGE)) {
            lines.add(stat("tooltip.sydaza.detail.damage", Component.literal(NUMBER.format(damage))));
            lines.add(stat("tooltip.sydaza.detail.attack_speed", Component.literal(NUMBER.format(speed))));
            // DPS is damage times attacks per second. It is left out when the total speed is zero
            // or less.
            if (speed > 0) lines.add(stat("tooltip.sydaza.detail.dps", Component.literal(NUMBER.format(damage * speed))));
        }

        if (item instanceof ArmorItem armor) {
            lines.add(stat("tooltip.sydaza.detail.armor", Component.literal(String.valueOf(armor.getDefense()))));
            if (armor.getToughness() > 0) {
                lines.add(stat("tooltip.sydaza.detail.toughness", Component.literal(NUMBER.format(armor.getToughness()))));
            }
            // Knockback resistance is the material's fraction, shown times ten, so 0.1 reads as 1.
            float knockback = ((ArmorMaterial) armor.getMaterial().value()).knockbackResistance();
            if (knockback > 0) {
                lines.add(stat("tooltip.sydaza.detail.knockback", Component.literal(NUMBER.format(knockback * 10.0f))));
            }
        }
        if (stack.isDamageableItem()) {
            // Shows remaining durability over the maximum: a maximum of 250 with 40 damage taken
            // reads 210 / 250.
            int max = stack.getMaxDamage();
            lines.add(stat("tooltip.sydaza.detail.durability",
                    Component.literal((max - stack.getDamageValue()) + " / " + max)));
        }
        // Zero means the item can't be enchanted at a table, so no line is added.
        int enchantability = item.getEnchantmentValue(stack);
        if (enchantability > 0) {
            lines.add(stat("tooltip.sydaza.detail.enchantability", Component.literal(String.valueOf(enchantability))));
        }
    }

    /**
     * Indents the line by one space and styles it gray, with only the value argument in white.
     * Copying the value leaves the caller's component unstyled.
     */
    private static Component stat(String key, Component value) {
        return Component.literal(" ").append(Component.translatable(key, value.copy().withStyle(ChatFormatting.WHITE)))
                .withStyle(ChatFormatting.GRAY);
    }

    /**
     * Unlike total, this ignores the modifier's operation, so any main-hand entry for the
     * attribute counts.
     */
    private static boolean has(ItemStack stack, net.minecraft.core.Holder<Attribute> attribute) {
        net.minecraft.world.item.component.ItemAttributeModifiers modifiers = stack.getAttributeModifiers();
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().equals(attribute) && entry.slot() == net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums only additive main-hand modifiers. Multiplicative modifiers and other slots are
     * ignored, so the result is the base plus those additions.
     */
    private static double total(ItemStack stack, net.minecraft.core.Holder<Attribute> attribute, double base) {
        double value = base;
        net.minecraft.world.item.component.ItemAttributeModifiers modifiers = stack.getAttributeModifiers();
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().equals(attribute) && entry.slot() == net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                value += entry.modifier().amount();
            }
        }
        return value;
    }

    // Derived from mining requirements because Tier exposes no public tier level. Any
    // unrecognised tier is labelled special.
    private static String tierName(net.minecraft.world.item.Tier tier) {
        // A tier with any other tag falls to "special", which needs its own translation key under
        // tooltip.sydaza.detail.tier.
        TagKey<Block> blocks = tier.getIncorrectBlocksForDrops();
        // Checks run from the highest tier to the lowest. Each vanilla tier has its own
        // incorrect-for tag, so at most one can match.
        if (blocks.equals(BlockTags.INCORRECT_FOR_NETHERITE_TOOL)) return "netherite";
        if (blocks.equals(BlockTags.INCORRECT_FOR_DIAMOND_TOOL)) return "diamond";
        if (blocks.equals(BlockTags.INCORRECT_FOR_IRON_TOOL)) return "iron";
        if (blocks.equals(BlockTags.INCORRECT_FOR_STONE_TOOL)) return "stone";
        if (blocks.equals(BlockTags.INCORRECT_FOR_GOLD_TOOL)) return "gold";
        if (blocks.equals(BlockTags.INCORRECT_FOR_WOODEN_TOOL)) return "wood";
        return "special";
    }
}

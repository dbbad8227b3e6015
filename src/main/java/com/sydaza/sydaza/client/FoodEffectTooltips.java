/*
 * Adds effect lines to the tooltips of this mod's foods through a client-side event listener. For
 * a stack whose FOOD component lists effects, each effect becomes one line worded like a potion's
 * (name, potency, duration, chance) and coloured by its category. A header is then inserted just
 * above those lines.
 */
package com.sydaza.sydaza.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds an effects block to the tooltip of every Sydaza food that has effects, formatted the
 * way potions list theirs.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT)
public final class FoodEffectTooltips {
    private FoodEffectTooltips() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Non-food stacks and foods without effects add nothing.
        if (food == null || food.effects().isEmpty()) {
            return;
        }
        // Only this mod's foods.
        if (!"sydaza".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace())) {
            return;
        }
        // Durations are formatted against the level's current tick rate, falling back to 20 when
        // no level is loaded.
        float ticksPerSecond = Minecraft.getInstance().level == null
                ? 20f
                : Minecraft.getInstance().level.tickRateManager().tickrate();

        List<Component> lines = event.getToolTip();
        for (FoodProperties.PossibleEffect possible : food.effects()) {
            MobEffectInstance instance = possible.effect();
            MutableComponent line = Component.translatable(instance.getDescriptionId());
            // Amplifier 0 is the base level, so only higher values add a potency; amplifier 1 uses
            // potion.potency.1.
            if (instance.getAmplifier() > 0) {
                line = Component.translatable("potion.withAmplifier", line,
                        Component.translatable("potion.potency." + instance.getAmplifier()));
            }
            // Effects that end within 20 ticks are listed without a duration.
            if (!instance.endsWithin(20)) {
                line = Component.translatable("potion.withDuration", line,
                        MobEffectUtil.formatDuration(instance, 1.0f, ticksPerSecond));
            }
            // Shows the chance when the effect is not certain.
            if (possible.probability() < 1.0f) {
                // The chance is a whole percentage, e.g. 0.25 becomes 25.
                line = Component.translatable("tooltip.sydaza.food_chance", line,
                        Math.round(possible.probability() * 100.0f));
            }
            lines.add(line.withStyle(instance.getEffect().value().getCategory().getTooltipFormatting()));
        }
        // Every effect adds exactly one line, so size minus the effect count is the first effect
        // line's index. With 3 existing lines and 2 effects, size is 5 and the header goes in at
        // 3.
        lines.add(lines.size() - food.effects().size(),
                Component.translatable("tooltip.sydaza.food_effects").withStyle(ChatFormatting.DARK_PURPLE));
    }
}

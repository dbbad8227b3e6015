/*
 * Registers two brewing-stand recipes that turn an Awkward potion into one of two antidote potions
 * when a creature drop is added as the ingredient.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.food.ModPotions;

import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/** Brewing recipes that use creature drops. */
@EventBusSubscriber(modid = "sydaza")
public final class CreatureBrewing {
    private CreatureBrewing() {
    }

    @SubscribeEvent
    public static void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        // Recipes are added through the event's builder; each addMix takes the base potion, then
        // the ingredient item, then the resulting potion.
        PotionBrewing.Builder builder = event.getBuilder();
        // Awkward base + creature drop → antidote.
        builder.addMix(Potions.AWKWARD, CreatureItems.VOILE_DE_SPORELIN.get(), ModPotions.SPORE_ANTIDOTE);
        builder.addMix(Potions.AWKWARD, CreatureItems.ECAILLE_DE_SALAMANDRE.get(), ModPotions.ASH_ANTIDOTE);
    }
}

package com.sydaza.sydaza.common.config;

import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.common.SydazaConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * {@code sydaza:config} — condition de données : vaut le booléen de
 * {@link SydazaConfig} portant le nom donné, et rend la recette (ou le loot table, ou
 * le tag) absente quand l'option vaut {@code false}.
 *
 * <pre>"neoforge:conditions": [
 *   { "type": "sydaza:config", "option": "option_name" }
 * ]</pre>
 *
 * <p>Un nom inconnu rend la recette active : mieux vaut une recette de trop qu'une
 * disparition silencieuse après une faute de frappe (un avertissement est journalisé).</p>
 */
public record ConfigCondition(String option) implements ICondition {

    /**
     * The JSON object carries one string field, "option", next to "type".
     */
    public static final MapCodec<ConfigCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.STRING.fieldOf("option").forGetter(ConfigCondition::option))
            .apply(instance, ConfigCondition::new));

    @Override
    public boolean test(IContext context) {
        Object value;
        try {
            // The name must point to a boolean value of SPEC. A section or a non-boolean value
            // falls through to true.
            value = SydazaConfig.SPEC.getValues().get(option);
        } catch (RuntimeException e) { // spec non encore chargée : ne pas bloquer les recettes
            value = null;
        }
        if (value instanceof ModConfigSpec.BooleanValue bool) return SydazaConfig.on(bool);
        Sydaza.LOGGER.warn("[config] unknown boolean option '{}' in an sydaza:config condition: treated as true", option);
        return true;
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }

    @Override
    public String toString() {
        return "sydaza:config(\"" + option + "\")";
    }

    /** Le codec s'enregistre sur le bus mod. */
    @EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {

        private Registration() {}

        @SubscribeEvent
        public static void onRegister(RegisterEvent event) {
            // This id must match the "type" written in the data files.
            event.register(NeoForgeRegistries.Keys.CONDITION_CODECS, helper -> helper.register(
                    ResourceLocation.fromNamespaceAndPath("sydaza", "config"), CODEC));
        }
    }
}

/*
 * Defines resource keys in the "sydaza" namespace for the mod's enchantments, along with helpers
 * that resolve a key against the live enchantment registry to read its level. The keys are only
 * names: the enchantments themselves come from the registry at runtime, so every level lookup
 * returns 0 when the registry has no entry for a key. getLevel reads one stack, and armorLevels
 * adds up the levels over the four armour slots.
 */
package com.sydaza.sydaza.common;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/**
 * Enchantment keys of the mod and helpers to read their levels.
 */
public final class ModEnchantments {
    /**
     * Some field names differ from their registry paths; EMBER_HEART, for example, is
     * sydaza:coeur_de_braise, and data files must use the path.
     */
    public static final ResourceKey<Enchantment> TELEKINESIS = key("telekinesis");
    public static final ResourceKey<Enchantment> ORE_SENSE = key("ore_sense");
    public static final ResourceKey<Enchantment> AUTO_SMELT = key("auto_smelt");
    public static final ResourceKey<Enchantment> VEIN_ECHO = key("vein_echo");
    public static final ResourceKey<Enchantment> BLACKSMITH = key("blacksmith");
    public static final ResourceKey<Enchantment> ANVIL_REST = key("anvil_rest");
    public static final ResourceKey<Enchantment> XP_BOOST = key("xp_boost");
    public static final ResourceKey<Enchantment> INDESTRUCTIBLE = key("indestructible");
    public static final ResourceKey<Enchantment> SPELUNKER_EYE = key("spelunker_eye");
    public static final ResourceKey<Enchantment> ECHO_SPORAL = key("echo_sporal");
    public static final ResourceKey<Enchantment> EMBER_HEART = key("coeur_de_braise");
    public static final ResourceKey<Enchantment> PEOPLE_LOYALTY = key("fidelite_de_peuple");
    public static final ResourceKey<Enchantment> ROOTS = key("racines");
    public static final ResourceKey<Enchantment> SEEKER = key("chercheur");
    public static final ResourceKey<Enchantment> SPORE_CURSE = key("malediction_de_spores");

    private ModEnchantments() {
    }

    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("sydaza", path));
    }

    public static Optional<Holder<Enchantment>> getHolder(RegistryAccess registryAccess, ResourceKey<Enchantment> key) {
        // registryOrThrow throws if the enchantment registry is absent. The identity map widens
        // the optional's element type to a plain Holder.
        return registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolder(key).map(holder -> holder);
    }

    public static int getLevel(ServerLevel level, ItemStack stack, ResourceKey<Enchantment> key) {
        // The cast picks the Level overload; without it this method would call itself endlessly.
        return getLevel((Level) level, stack, key);
    }

    public static int getLevel(Level level, ItemStack stack, ResourceKey<Enchantment> key) {
        // An empty stack returns 0 before any registry lookup.
        if (stack.isEmpty()) return 0;
        // A key missing from the registry gives 0, and so does an enchantment the stack does not
        // carry.
        return getHolder(level.registryAccess(), key).map(holder -> stack.getEnchantments().getLevel(holder)).orElse(0);
    }

    /** Sum of a level over the four worn pieces. */
    public static int armorLevels(LivingEntity entity, ResourceKey<Enchantment> key) {
        int sum = 0;
        // Only the four armour slots are read; held items are ignored. A helmet at level 2 and
        // boots at level 1, for example, sum to 3.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            sum += getLevel((Level) entity.level(), entity.getItemBySlot(slot), key);
        }
        return sum;
    }
}

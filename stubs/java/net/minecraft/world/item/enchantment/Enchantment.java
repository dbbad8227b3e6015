// Stand-in for Minecraft 1.21.1's Enchantment: a data-driven record read from data/*/enchantment/*.json (no effect components).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, EnchantmentDefinition definition, List<String> exclusiveSet) {
    public static final int MAX_LEVEL = 255;
    private static final Codec<List<String>> ID_LIST = Codec.withAlternative(Codec.STRING.listOf(), Codec.STRING.xmap(List::of, l -> l.get(0)));
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            EnchantmentDefinition.MAP_CODEC.forGetter(Enchantment::definition),
            ID_LIST.optionalFieldOf("exclusive_set", List.of()).forGetter(Enchantment::exclusiveSet)
    ).apply(i, Enchantment::new));
    public static final Codec<Holder<Enchantment>> CODEC = RegistryFixedCodec.create(Registries.ENCHANTMENT);
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<Enchantment>> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    static {
        RegistryAccess.registerDataCodec(Registries.ENCHANTMENT, DIRECT_CODEC);
    }

    /** Makes sure the element codec is registered with the data-driven registries. */
    public static void bootstrap() {
    }

    public static Cost constantCost(int base) {
        return new Cost(base, 0);
    }

    public static Cost dynamicCost(int base, int perLevel) {
        return new Cost(base, perLevel);
    }

    public boolean isSupportedItem(ItemStack stack) {
        return matches(definition.supportedItems(), stack);
    }

    public boolean isPrimaryItem(ItemStack stack) {
        return isSupportedItem(stack) && (definition.primaryItems().isEmpty() || matches(definition.primaryItems().get(), stack));
    }

    public boolean canEnchant(ItemStack stack) {
        return definition.supportedItems().isEmpty() || isSupportedItem(stack);
    }

    private static boolean matches(List<String> ids, ItemStack stack) {
        for (String id : ids) {
            if (id.startsWith("#")) {
                if (stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(id.substring(1))))) return true;
            } else if (BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ResourceLocation.parse(id))) {
                return true;
            }
        }
        return false;
    }

    public int getWeight() {
        return definition.weight();
    }

    public int getMaxLevel() {
        return definition.maxLevel();
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMinCost(int level) {
        return definition.minCost().calculate(level);
    }

    public int getMaxCost(int level) {
        return definition.maxCost().calculate(level);
    }

    public int getAnvilCost() {
        return definition.anvilCost();
    }

    public boolean matchingSlot(EquipmentSlot slot) {
        for (EquipmentSlotGroup g : definition.slots()) if (g.test(slot)) return true;
        return false;
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !inExclusiveSet(first.value(), second) && !inExclusiveSet(second.value(), first);
    }

    private static boolean inExclusiveSet(Enchantment enchantment, Holder<Enchantment> other) {
        for (String id : enchantment.exclusiveSet) {
            if (id.startsWith("#")) {
                if (other.is(TagKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id.substring(1))))) return true;
            } else if (other.is(ResourceLocation.parse(id))) {
                return true;
            }
        }
        return false;
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        boolean curse = enchantment.is(TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("curse")));
        name.withStyle(curse ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    @Override
    public String toString() {
        return "Enchantment " + description.getString();
    }

    public record Cost(int base, int perLevelAboveFirst) {
        public static final Codec<Cost> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("base").forGetter(Cost::base),
                Codec.INT.fieldOf("per_level_above_first").forGetter(Cost::perLevelAboveFirst)
        ).apply(i, Cost::new));

        public int calculate(int level) {
            return base + perLevelAboveFirst * (level - 1);
        }
    }

    public record EnchantmentDefinition(List<String> supportedItems, Optional<List<String>> primaryItems, int weight,
                                        int maxLevel, Cost minCost, Cost maxCost, int anvilCost,
                                        List<EquipmentSlotGroup> slots) {
        /**
         * Every field here is optional with a default, whereas Minecraft's definition codec
         * requires supported_items, weight, max_level, min_cost, max_cost, anvil_cost and slots,
         * and rejects a negative anvil_cost, which this stub accepts.
         */
        public static final com.mojang.serialization.MapCodec<EnchantmentDefinition> MAP_CODEC =
                RecordCodecBuilder.mapCodec(i -> i.group(
                        ID_LIST.optionalFieldOf("supported_items", List.of()).forGetter(EnchantmentDefinition::supportedItems),
                        ID_LIST.optionalFieldOf("primary_items").forGetter(EnchantmentDefinition::primaryItems),
                        Codec.intRange(1, 1024).optionalFieldOf("weight", 1).forGetter(EnchantmentDefinition::weight),
                        Codec.intRange(1, MAX_LEVEL).optionalFieldOf("max_level", 1).forGetter(EnchantmentDefinition::maxLevel),
                        Cost.CODEC.optionalFieldOf("min_cost", new Cost(1, 0)).forGetter(EnchantmentDefinition::minCost),
                        Cost.CODEC.optionalFieldOf("max_cost", new Cost(1, 0)).forGetter(EnchantmentDefinition::maxCost),
                        Codec.INT.optionalFieldOf("anvil_cost", 1).forGetter(EnchantmentDefinition::anvilCost),
                        EquipmentSlotGroup.CODEC.listOf().optionalFieldOf("slots", List.of()).forGetter(EnchantmentDefinition::slots)
                ).apply(i, EnchantmentDefinition::new));
    }

    public static EnchantmentDefinition definition(List<String> supportedItems, int weight, int maxLevel, Cost minCost,
                                                   Cost maxCost, int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems, Optional.empty(), weight, maxLevel, minCost, maxCost, anvilCost, List.of(slots));
    }
}

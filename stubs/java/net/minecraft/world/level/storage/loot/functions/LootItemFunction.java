// Stand-in for Minecraft 1.21.1's LootItemFunction: plain, functions read by "function" from JSON
// (set_count and set_custom_data work; other function types are read and leave the stack as it is).
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    Codec<LootItemFunction> DIRECT_CODEC = ResourceLocation.CODEC.dispatch("function",
            f -> f instanceof SetItemCountFunction ? ResourceLocation.withDefaultNamespace("set_count")
                    : f instanceof SetCustomDataFunction ? ResourceLocation.withDefaultNamespace("set_custom_data") : Ignored.ID,
            id -> switch (id.toString()) {
                case "minecraft:set_count" -> SetItemCountFunction.CODEC;
                case "minecraft:set_custom_data" -> SetCustomDataFunction.CODEC;
                // Any other function id decodes to a no-op here, whereas Minecraft runs each
                // registered function type (such as set_name or enchant_randomly) and rejects ids
                // that are not registered.
                default -> Ignored.CODEC;
            });

    // A function type the stand-in does not model.
    record Ignored() implements LootItemFunction {
        /**
         * An ignored function encodes back under this id with no fields, so its original type and
         * settings are not written out again.
         */
        static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("stand_in", "ignored");
        static final MapCodec<Ignored> CODEC = MapCodec.unit(Ignored::new);

        @Override
        public ItemStack apply(ItemStack stack, LootContext context) {
            return stack;
        }
    }

    static MapCodec<List<LootItemCondition>> conditionsField() {
        return LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of());
    }

    static <T> RecordCodecBuilder<T, List<LootItemCondition>> conditions(java.util.function.Function<T, List<LootItemCondition>> getter) {
        return conditionsField().forGetter(getter);
    }
}

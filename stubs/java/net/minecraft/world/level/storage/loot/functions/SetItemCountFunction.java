// Stand-in for Minecraft 1.21.1's SetItemCountFunction: sets or adds to the stack count.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.NumberProviders;

public record SetItemCountFunction(List<LootItemCondition> predicates, NumberProvider value, boolean add)
        implements LootItemFunction {
    static final MapCodec<SetItemCountFunction> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LootItemFunction.conditions(SetItemCountFunction::predicates),
            NumberProviders.CODEC.fieldOf("count").forGetter(SetItemCountFunction::value),
            Codec.BOOL.optionalFieldOf("add", false).forGetter(SetItemCountFunction::add)
    ).apply(i, SetItemCountFunction::new));

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        for (LootItemCondition condition : predicates) {
            if (!condition.test(context)) return stack;
        }
        int base = add ? stack.getCount() : 0;
        stack.setCount(base + value.getInt(context));
        return stack;
    }
}

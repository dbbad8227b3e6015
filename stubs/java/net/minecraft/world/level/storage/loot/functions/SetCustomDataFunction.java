// Stand-in for Minecraft 1.21.1's SetCustomDataFunction: merges its tag into the stack's custom data.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record SetCustomDataFunction(List<LootItemCondition> predicates, CompoundTag tag) implements LootItemFunction {
    static final MapCodec<SetCustomDataFunction> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LootItemFunction.conditions(SetCustomDataFunction::predicates),
            CompoundTag.CODEC.fieldOf("tag").forGetter(SetCustomDataFunction::tag)
    ).apply(i, SetCustomDataFunction::new));

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        for (LootItemCondition condition : predicates) {
            if (!condition.test(context)) return stack;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.merge(tag));
        return stack;
    }
}

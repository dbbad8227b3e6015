// Stand-in for Minecraft 1.21.1's EmptyLootItem: a weighted entry that gives nothing.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class EmptyLootItem extends LootPoolEntryContainer {
    static final MapCodec<EmptyLootItem> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            weightField(), qualityField(), conditionsField(), functionsField()
    ).apply(i, EmptyLootItem::new));

    EmptyLootItem(int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
    }

    @Override
    ResourceLocation typeId() {
        return ResourceLocation.withDefaultNamespace("empty");
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
    }
}

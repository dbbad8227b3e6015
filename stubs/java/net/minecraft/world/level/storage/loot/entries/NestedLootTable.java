// Stand-in for Minecraft 1.21.1's NestedLootTable: rolls another table, named by id (looked up through
// the context's resolver) or written inline.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class NestedLootTable extends LootPoolEntryContainer {
    static final MapCodec<NestedLootTable> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.either(ResourceKey.codec(Registries.LOOT_TABLE), Codec.lazyInitialized(() -> LootTable.DIRECT_CODEC))
                    .fieldOf("value").forGetter(e -> e.contents),
            weightField(), qualityField(), conditionsField(), functionsField()
    ).apply(i, NestedLootTable::new));

    private final Either<ResourceKey<LootTable>, LootTable> contents;

    NestedLootTable(Either<ResourceKey<LootTable>, LootTable> contents, int weight, int quality,
                    List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.contents = contents;
    }

    @Override
    ResourceLocation typeId() {
        return ResourceLocation.withDefaultNamespace("loot_table");
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
        LootTable table = contents.map(
                key -> context.getResolver().get(Registries.LOOT_TABLE, key).map(h -> h.value()).orElse(LootTable.EMPTY),
                inline -> inline);
        table.getRandomItemsRaw(context, decorate(output, context));
    }
}

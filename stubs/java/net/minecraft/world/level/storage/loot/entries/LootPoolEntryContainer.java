// Stand-in for Minecraft 1.21.1's LootPoolEntryContainer: plain weighted pool entries read by "type"
// from JSON (item, loot_table, empty).
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    public static final Codec<LootPoolEntryContainer> CODEC = ResourceLocation.CODEC.dispatch("type",
            LootPoolEntryContainer::typeId, LootPoolEntryContainer::codecOf);

    protected final int weight;
    protected final int quality;
    protected final List<LootItemCondition> conditions;
    protected final List<LootItemFunction> functions;

    protected LootPoolEntryContainer(int weight, int quality, List<LootItemCondition> conditions,
                                     List<LootItemFunction> functions) {
        this.weight = weight;
        this.quality = quality;
        this.conditions = conditions;
        this.functions = functions;
    }

    private static MapCodec<? extends LootPoolEntryContainer> codecOf(ResourceLocation type) {
        // Minecraft also reads alternatives, group, sequence, tag and dynamic entries; this stub
        // knows only these three types.
        return switch (type.toString()) {
            case "minecraft:item" -> LootItem.CODEC;
            case "minecraft:loot_table" -> NestedLootTable.CODEC;
            case "minecraft:empty" -> EmptyLootItem.CODEC;
            default -> null; // unsupported type: decoding reports an error
        };
    }

    abstract ResourceLocation typeId();

    public boolean canRun(LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    public int getWeight(float luck) {
        return Math.max(Mth.floor(weight + quality * luck), 0);
    }

    // Makes this entry's stacks, each passed through the entry's functions.
    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    protected Consumer<ItemStack> decorate(Consumer<ItemStack> output, LootContext context) {
        if (functions.isEmpty()) return output;
        return stack -> {
            ItemStack result = stack;
            for (LootItemFunction function : functions) result = function.apply(result, context);
            output.accept(result);
        };
    }

    // weight, quality, conditions and functions, shared by every entry type
    static <E extends LootPoolEntryContainer> com.mojang.serialization.codecs.RecordCodecBuilder<E, Integer> weightField() {
        return Codec.INT.optionalFieldOf("weight", 1).forGetter(e -> e.weight);
    }

    static <E extends LootPoolEntryContainer> com.mojang.serialization.codecs.RecordCodecBuilder<E, Integer> qualityField() {
        return Codec.INT.optionalFieldOf("quality", 0).forGetter(e -> e.quality);
    }

    static <E extends LootPoolEntryContainer> com.mojang.serialization.codecs.RecordCodecBuilder<E, List<LootItemCondition>> conditionsField() {
        return LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(e -> e.conditions);
    }

    static <E extends LootPoolEntryContainer> com.mojang.serialization.codecs.RecordCodecBuilder<E, List<LootItemFunction>> functionsField() {
        return LootItemFunction.DIRECT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(e -> e.functions);
    }
}

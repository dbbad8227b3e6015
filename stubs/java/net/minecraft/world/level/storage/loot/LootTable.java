// Stand-in for Minecraft 1.21.1's LootTable (with NeoForge's table id): rolls its pools; read from
// data/*/loot_table/**.json ({"type", "pools", "functions"}).
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.common.CommonHooks;

public class LootTable {
    /**
     * Encoding writes "minecraft:generic" as the type for every parameter set in this stub, while
     * Minecraft writes the set's own registered id.
     */
    private static final Codec<LootContextParamSet> PARAM_SET_CODEC = ResourceLocation.CODEC.comapFlatMap(id -> {
        LootContextParamSet set = LootContextParamSets.get(id);
        return set != null ? com.mojang.serialization.DataResult.success(set)
                : com.mojang.serialization.DataResult.success(LootContextParamSets.ALL_PARAMS);
    }, set -> ResourceLocation.withDefaultNamespace("generic"));

    /**
     * Unlike Minecraft, this stub reads no "random_sequence" field, so every roll it starts passes
     * an empty sequence to the context builder.
     */
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            PARAM_SET_CODEC.optionalFieldOf("type", LootContextParamSets.ALL_PARAMS).forGetter(t -> t.paramSet),
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(t -> t.pools),
            LootItemFunction.DIRECT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(t -> t.functions)
    ).apply(i, LootTable::new));

    public static final LootTable EMPTY = new LootTable(LootContextParamSets.EMPTY, List.of(), List.of());

    static {
        RegistryAccess.registerDataCodec(Registries.LOOT_TABLE, DIRECT_CODEC);
    }

    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;
    private ResourceLocation lootTableId;

    LootTable(LootContextParamSet paramSet, List<LootPool> pools, List<LootItemFunction> functions) {
        this.paramSet = paramSet;
        this.pools = List.copyOf(pools);
        this.functions = List.copyOf(functions);
    }

    /**
     * The level argument is ignored in this stub: Minecraft drops stacks whose item is not enabled
     * by the level's feature flags, while here only empty stacks are dropped before splitting.
     */
    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> output) {
        return stack -> {
            if (stack.isEmpty()) return;
            int max = stack.getMaxStackSize();
            if (stack.getCount() < max) {
                output.accept(stack);
                return;
            }
            int left = stack.getCount();
            while (left > 0) {
                ItemStack part = stack.copyWithCount(Math.min(max, left));
                left -= part.getCount();
                output.accept(part);
            }
        };
    }

    public void getRandomItemsRaw(LootParams params, Consumer<ItemStack> output) {
        getRandomItemsRaw(new LootContext.Builder(params).create(Optional.empty()), output);
    }

    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        // A table already in the visited set is skipped silently here, whereas Minecraft also logs
        // a warning about an infinite loop in loot tables.
        if (!context.pushVisitedTable(this)) return;
        Consumer<ItemStack> decorated = output;
        if (!functions.isEmpty()) {
            decorated = stack -> {
                ItemStack result = stack;
                for (LootItemFunction function : functions) result = function.apply(result, context);
                output.accept(result);
            };
        }
        for (LootPool pool : pools) pool.addRandomItems(decorated, context);
        context.popVisitedTable(this);
    }

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        getRandomItemsRaw(new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.empty()),
                createStackSplitter(params.getLevel(), output));
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        getRandomItemsRaw(params, createStackSplitter(params.getLevel(), output));
    }

    public void getRandomItems(LootContext context, Consumer<ItemStack> output) {
        getRandomItemsRaw(context, createStackSplitter(context.getLevel(), output));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSource(random).create(Optional.empty()));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.empty()));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(new LootContext.Builder(params).create(Optional.empty()));
    }

    private ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        getRandomItems(context, items::add);
        // NeoForge runs the global loot modifiers over every table rolled into a list.
        return CommonHooks.modifyLoot(lootTableId, items, context);
    }

    public LootContextParamSet getParamSet() {
        return paramSet;
    }

    // Spreads the rolled stacks over random empty slots of the container.
    public void fill(Container container, LootParams params, long seed) {
        LootContext context = new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.empty());
        ObjectArrayList<ItemStack> items = getRandomItems(context);
        RandomSource random = context.getRandom();
        List<Integer> slots = new ArrayList<>();
        for (int n = 0; n < container.getContainerSize(); n++) {
            if (container.getItem(n).isEmpty()) slots.add(n);
        }
        for (int n = slots.size() - 1; n > 0; n--) Collections.swap(slots, n, random.nextInt(n + 1));
        // Unlike Minecraft, this stub neither splits rolled stacks into smaller ones to use more
        // empty slots nor shuffles the item list, and it stops without a warning when the slots
        // run out, so the remaining items are lost.
        for (ItemStack stack : items) {
            if (slots.isEmpty()) return;
            container.setItem(slots.remove(slots.size() - 1), stack.isEmpty() ? ItemStack.EMPTY : stack);
        }
    }

    public void setLootTableId(ResourceLocation id) {
        if (lootTableId != null && !lootTableId.equals(id)) {
            throw new IllegalStateException("Attempted to rename loot table from '" + lootTableId + "' to '" + id + "'");
        }
        lootTableId = id;
    }

    public ResourceLocation getLootTableId() {
        return lootTableId;
    }
}

// Stand-in for NeoForge 21.1's ICondition: a data-load condition decoded through the condition codec registry.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface ICondition {
    Codec<ICondition> CODEC = Codec.lazyInitialized(() -> NeoForgeRegistries.CONDITION_SERIALIZERS.byNameCodec())
            .dispatch(ICondition::codec, Function.identity());
    Codec<List<ICondition>> LIST_CODEC = CODEC.listOf();
    String DEFAULT_FIELD = "neoforge:conditions";

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** Stand-in hook: whether the "neoforge:conditions" of a JSON data file all hold (true when it has none). */
    static boolean conditionsMatched(JsonElement json) {
        if (!(json instanceof JsonObject object) || !object.has(DEFAULT_FIELD)) return true;
        JsonElement raw = object.get(DEFAULT_FIELD);
        JsonArray array = raw.isJsonArray() ? raw.getAsJsonArray() : new JsonArray();
        if (!raw.isJsonArray()) array.add(raw);
        List<ICondition> conditions = LIST_CODEC.parse(JsonOps.INSTANCE, array).getOrThrow();
        for (ICondition condition : conditions) {
            if (!condition.test(IContext.EMPTY)) return false;
        }
        return true;
    }

    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}

// Stand-in for Minecraft 1.21.1's RuleTestType: plain, the rule test types by id (no registry).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public interface RuleTestType<P extends RuleTest> {
    Map<ResourceLocation, RuleTestType<?>> TYPES = new LinkedHashMap<>();

    /**
     * Only these three types exist in this stub; the game also registers random block and block
     * state match types, which decoding here rejects.
     */
    RuleTestType<AlwaysTrueTest> ALWAYS_TRUE_TEST = register("always_true", AlwaysTrueTest.CODEC);
    RuleTestType<BlockMatchTest> BLOCK_TEST = register("block_match", BlockMatchTest.CODEC);
    RuleTestType<TagMatchTest> TAG_TEST = register("tag_match", TagMatchTest.CODEC);

    MapCodec<P> codec();

    static <P extends RuleTest> RuleTestType<P> register(String name, MapCodec<P> codec) {
        RuleTestType<P> type = () -> codec;
        // A name registered twice silently replaces the earlier type here, where the game's
        // registry rejects a duplicate key.
        TYPES.put(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    static ResourceLocation idOf(RuleTestType<?> type) {
        for (Map.Entry<ResourceLocation, RuleTestType<?>> e : TYPES.entrySet()) {
            if (e.getValue() == type) return e.getKey();
        }
        throw new IllegalStateException("Unregistered rule test type");
    }
}

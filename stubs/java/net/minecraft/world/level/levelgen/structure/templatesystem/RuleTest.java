// Stand-in for Minecraft 1.21.1's RuleTest: plain, block tests read by "predicate_type" from JSON.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RuleTest {
    public static final Codec<RuleTest> CODEC = ResourceLocation.CODEC.dispatch("predicate_type",
            test -> RuleTestType.idOf(test.getType()), id -> {
                // An unknown type has no codec: decoding reports an error.
                RuleTestType<?> type = RuleTestType.TYPES.get(id);
                return type == null ? null : type.codec();
            });

    public abstract boolean test(BlockState state, RandomSource random);

    protected abstract RuleTestType<?> getType();
}

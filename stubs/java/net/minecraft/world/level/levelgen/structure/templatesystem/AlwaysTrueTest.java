// Stand-in for Minecraft 1.21.1's AlwaysTrueTest: plain, only what the ore targets need.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class AlwaysTrueTest extends RuleTest {
    public static final AlwaysTrueTest INSTANCE = new AlwaysTrueTest();
    public static final MapCodec<AlwaysTrueTest> CODEC = MapCodec.unit(() -> INSTANCE);

    private AlwaysTrueTest() {
    }

    @Override
    public boolean test(BlockState state, RandomSource random) {
        return true;
    }

    @Override
    protected RuleTestType<?> getType() {
        return RuleTestType.ALWAYS_TRUE_TEST;
    }
}

// Stand-in for Minecraft 1.21.1's WorldGenLevel: plain, only what Sydaza calls.
package net.minecraft.world.level;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    default boolean ensureCanWrite(BlockPos pos) {
        return true;
    }

    default void setCurrentlyGenerating(@Nullable Supplier<String> task) {
    }
}

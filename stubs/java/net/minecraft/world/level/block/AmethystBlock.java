// Stand-in for Minecraft 1.21.1's AmethystBlock: plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Plays no chime when hit by a projectile, unlike Minecraft.
 */
public class AmethystBlock extends Block {
    public static final MapCodec<AmethystBlock> CODEC = simpleCodec(AmethystBlock::new);

    public AmethystBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends AmethystBlock> codec() {
        return CODEC;
    }
}

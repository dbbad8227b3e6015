package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A people's lamp (spore lamp, ember lantern), standing or hanging like a lantern. When HANGING,
 * the block model leaves the body out and HangingLampRenderer draws it swaying from
 * {@link #bodyModel()}; a few motes of the people's kind drift from it.
 */
public class HangingLampBlock extends LanternBlock implements EntityBlock {

    private final PeopleTorch.Kind kind;

    public HangingLampBlock(PeopleTorch.Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    /** The standalone model of the swaying body, e.g. {@code sydaza:block/lampe_a_spores_corps}. */
    public ResourceLocation bodyModel() {
        return ResourceLocation.fromNamespaceAndPath("sydaza",
                kind == PeopleTorch.Kind.SPORE ? "block/lampe_a_spores_corps" : "block/lanterne_ignee_corps");
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HangingLampBlockEntity(pos, state);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one animate tick in four, a mote rises from the light.
        if (random.nextInt(4) != 0) return;
        double y = pos.getY() + (state.getValue(HANGING) ? 0.45 : 0.35);
        level.addParticle(kind == PeopleTorch.Kind.SPORE ? DecorParticles.SPORE_GLOW.get() : DecorParticles.EMBER_SPARK.get(),
                pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.2, y,
                pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.2, 0.0, 0.02, 0.0);
    }
}

package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.Faction;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Le fanal de guerre d'un camp : brasier igneen ou pilier de spores mycilien. Le briser près de
 * son camp brise le camp (WarCamps).
 */
public class WarBeaconBlock extends Block {

    /**
     * The faction is a constructor argument, not a block state, so each faction needs its own
     * codec to rebuild the same kind of block.
     */
    private static final MapCodec<WarBeaconBlock> IGNEEN_CODEC =
            simpleCodec(p -> new WarBeaconBlock(Faction.IGNEEN, p));
    private static final MapCodec<WarBeaconBlock> MYCILIAN_CODEC =
            simpleCodec(p -> new WarBeaconBlock(Faction.MYCILIAN, p));

    /** A post two pixels in from each side, full height. */
    private static final VoxelShape SHAPE = Block.box(2.0D, 0.0D, 2.0D, 14.0D, 16.0D, 14.0D);

    private final Faction faction;

    public WarBeaconBlock(Faction faction, BlockBehaviour.Properties properties) {
        super(properties);
        this.faction = faction;
    }

    /** Le camp dont ce fanal est l'étendard. */
    public Faction faction() {
        return faction;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return faction == Faction.IGNEEN ? IGNEEN_CODEC : MYCILIAN_CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Flammes et fumée au-dessus du brasier, spores autour du pilier. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 1.0D;
        double z = pos.getZ() + 0.5D;
        if (faction == Faction.IGNEEN) {
            level.addParticle(ParticleTypes.FLAME, x + (random.nextDouble() - 0.5D) * 0.5D, y,
                    z + (random.nextDouble() - 0.5D) * 0.5D, 0.0D, 0.03D, 0.0D);
            if (random.nextInt(3) == 0) {
                level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y + 0.2D, z, 0.0D, 0.07D, 0.0D);
            }
        } else if (random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR, pos.getX() + random.nextDouble(),
                    pos.getY() + random.nextDouble() * 1.5D, pos.getZ() + random.nextDouble(), 0.0D, 0.0D, 0.0D);
        }
    }
}

package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Pousse d'arbre des profondeurs : grandit d'un coup en arbre entier ({@link UndergroundTrees}),
 * sans besoin de lumière, au hasard ou sous l'engrais. Le joueur qui l'a nourrie
 * ({@link #noteGardener}) gagne de l'expérience de fermier quand l'arbre sort.
 */
public class UndergroundSaplingBlock extends BushBlock implements EntityBlock, BonemealableBlock {

    /** Which tree the sapling grows, and the soils it takes root on. */
    public enum Kind implements StringRepresentable {
        GLOWCAP("glowcap"),
        EMBER_WILLOW("ember_willow");

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /** Dirt suits both; the glowcap also takes spore soil, the willow volcanic ash. */
        boolean grows(BlockState soil) {
            if (soil.is(BlockTags.DIRT)) return true;
            return this == GLOWCAP
                    ? soil.is(ModBlocks.RESONANT_SOIL.get()) || soil.is(ModBlocks.TILLED_RESONANT_SOIL.get())
                    : soil.is(ModBlocks.ASH_SOIL.get()) || soil.is(ModBlocks.TILLED_ASH_SOIL.get());
        }
    }

    public static final MapCodec<UndergroundSaplingBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Kind.CODEC.fieldOf("kind").forGetter(block -> block.kind),
            propertiesCodec()
    ).apply(i, UndergroundSaplingBlock::new));

    private static final VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 12.0, 14.0);

    /** Farmer XP for the gardener when the tree comes out. */
    private static final int GARDENER_XP = 5;

    private final Kind kind;

    public UndergroundSaplingBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return kind.grows(state);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UndergroundSaplingBlockEntity(pos, state);
    }

    /** La pousse retient le joueur qui l'a fait grandir. */
    public static void noteGardener(ServerLevel level, BlockPos pos, @Nullable Player player) {
        if (player != null && level.getBlockEntity(pos) instanceof UndergroundSaplingBlockEntity sapling) {
            sapling.setGardener(player.getUUID());
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // One chance in seven, as for a vanilla sapling, but in the dark as well.
        if (level.isAreaLoaded(pos, 1) && random.nextInt(7) == 0) {
            grow(level, pos, random);
        }
    }

    /** Grows the whole tree if it fits, then credits the gardener. */
    private void grow(ServerLevel level, BlockPos pos, RandomSource random) {
        // The gardener is read first: a grown tree replaces the sapling and its block entity.
        UUID gardener = level.getBlockEntity(pos) instanceof UndergroundSaplingBlockEntity sapling
                ? sapling.gardener() : null;
        if (UndergroundTrees.grow(kind, level, pos, random) && gardener != null
                && level.getPlayerByUUID(gardener) instanceof ServerPlayer player) {
            SkillManager.gainXp(player, SkillCategory.FARMER, GARDENER_XP);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // As a vanilla sapling: 45% of the applications take.
        return random.nextFloat() < 0.45F;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        grow(level, pos, random);
    }
}

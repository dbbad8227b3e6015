package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.decor.TwoTallBlock;
import com.sydaza.sydaza.farming.GlowCapBlock;
import com.sydaza.sydaza.worldgen.StructureGuard;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootTable;

/** Shared WorldGenLevel building primitives for structure pieces. */
public final class Build {

    /**
     * Static helpers only; never instantiated.
     */
    private Build() {}

    /** Loot-table key in the mod's namespace. */
    public static ResourceKey<LootTable> loot(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("sydaza", path));
    }

    /** Flag 2 (notify clients) — no neighbour updates during worldgen. */
    public static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 2);
    }

    /** Block shorthand — uses the default state. */
    public static void set(WorldGenLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 2);
    }

    /**
     * Clears the cell with the same flag 2 as set().
     */
    public static void air(WorldGenLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
    }

    /** Place a block only if the slot is air or natural terrain — never overwrite anything that
     *  was built there before. */
    public static boolean setIfNatural(WorldGenLevel level, BlockPos pos, BlockState state) {
        BlockState old = level.getBlockState(pos);
        // Returns false, leaving the cell as it was, when something built is already there.
        if (!old.isAir() && !StructureGuard.isNaturalTerrain(old)) return false;
        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Replaces a block holding fluid with {@code with}; anything without fluid is left untouched.
     */
    public static void seal(WorldGenLevel level, BlockPos pos, BlockState with) {
        // Anything holding fluid counts, waterlogged blocks included.
        if (!level.getBlockState(pos).getFluidState().isEmpty()) level.setBlock(pos, with, 2);
    }

    public static BlockState stairs(Block stair, Direction facing, boolean top) {
        return stair.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, top ? Half.TOP : Half.BOTTOM);
    }

    public static BlockState slab(Block slab, boolean top) {
        return slab.defaultBlockState().setValue(SlabBlock.TYPE, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    public static void chest(WorldGenLevel level, BlockPos pos, Direction facing,
                             ResourceKey<LootTable> loot, RandomSource random) {
        // The block must be placed first; its block entity is then looked up at that position.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, facing), 2);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            // The seed comes from the supplied random, so the same worldgen random yields the same
            // loot.
            chest.setLootTable(loot, random.nextLong());
        }
    }

    public static void barrel(WorldGenLevel level, BlockPos pos, Direction facing,
                              ResourceKey<LootTable> loot, RandomSource random) {
        level.setBlock(pos, Blocks.BARREL.defaultBlockState()
                .setValue(BarrelBlock.FACING, facing), 2);
        if (level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) {
            barrel.setLootTable(loot, random.nextLong());
        }
    }

    public static void spawner(WorldGenLevel level, BlockPos pos,
                               EntityType<?> type, RandomSource random) {
        // Without a matching block entity the spawner keeps its default entity.
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 2);
        if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
            spawner.setEntityId(type, random);
        }
    }

    /** Two-block-tall block: the lower half plus its upper-half paired block above. */
    public static void twoTall(WorldGenLevel level, BlockPos lower, Block block, Direction facing) {
        BlockState state = block.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        level.setBlock(lower, state.setValue(TwoTallBlock.HALF, DoubleBlockHalf.LOWER), 2);
        BlockPos upper = lower.above();
        BlockState upperState = state.setValue(TwoTallBlock.HALF, DoubleBlockHalf.UPPER);
        // Cleanup runs only when the upper half was placed and the block would create no block
        // entity for it.
        if (level.setBlock(upper, upperState, 2)
                && block instanceof EntityBlock eb
                && eb.newBlockEntity(upper, upperState) == null) {
            // The upper half has no block entity of its own; remove any the chunk holds for it.
            level.getChunk(upper).removeBlockEntity(upper);
        }
    }

    /**
     * Glow-cap at a random phase, with a tick scheduled 20 to 59 ticks ahead.
     */
    public static void glowCap(WorldGenLevel level, RandomSource random, BlockPos pos) {
        Block cap = ModBlocks.GLOW_CAP.get();
        level.setBlock(pos, cap.defaultBlockState()
                .setValue(GlowCapBlock.PHASE, random.nextInt(4)), 2);
        level.scheduleTick(pos, cap, 20 + random.nextInt(40));
    }

    /**
     * Places a standing sign whose four front lines are the translation keys {@code key1} to
     * {@code key4}.
     */
    public static void sign(WorldGenLevel level, BlockPos pos, Block signBlock,
                            int rotation, String key) {
        level.setBlock(pos, signBlock.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, rotation & 15), 2);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            SignText text = new SignText();
            for (int i = 0; i < 4; i++) {
                // Line indices 0 to 3 map to key suffixes 1 to 4.
                text = text.setMessage(i, Component.translatable(key + (i + 1)));
            }
            // Front text is set by round-tripping the block entity through NBT: save, replace
            // front_text, reload. getOrThrow throws if the text cannot be encoded.
            CompoundTag tag = sign.saveWithoutMetadata(level.registryAccess());
            tag.put("front_text", SignText.DIRECT_CODEC.encodeStart(NbtOps.INSTANCE, text)
                    .getOrThrow());
            sign.loadWithComponents(tag, level.registryAccess());
        }
    }

    /** True when a post-process may write here: inside a WorldGenRegion only the centre chunk and
        its direct neighbours; any other level is always writable. */
    public static boolean writable(WorldGenLevel level, BlockPos pos) {
        if (level instanceof WorldGenRegion region) {
            ChunkPos centre = region.getCenter();
            // Shifting by 4 is floor division by 16, so x = -1 lies in chunk -1. The allowed area
            // is the 3 by 3 chunks around the centre.
            return Math.abs((pos.getX() >> 4) - centre.x) <= 1
                    && Math.abs((pos.getZ() >> 4) - centre.z) <= 1;
        }
        return true;
    }

    /**
     * Hollow out a hemispherical dome above {@code origin}. Inside the disc, the layer just below
     * the origin becomes {@code floor}, and the layer under that is filled with {@code shell}
     * wherever it does not occlude. Every other cell in the surrounding box that holds fluid is
     * sealed with {@code shell}.
     */
    public static void carveDome(WorldGenLevel level, RandomSource random, BlockPos origin, int r, int height,
                                 Supplier<BlockState> floor, BlockState shell) {
        // The loop reaches one block past the radius so the ring around the dome is sealed too.
        for (int x = -r - 1; x <= r + 1; x++) {
            for (int z = -r - 1; z <= r + 1; z++) {
                double dist2 = x * x + z * z;
                boolean inside = dist2 <= (double) r * r;
                // With r 4 and height 6, a column 2 from the centre gets floor(6 * sqrt(0.75)) =
                // 5. At the rim topY is 0, outside it is -1.
                int topY = inside ? (int) Math.floor(height * Math.sqrt(1.0 - dist2 / ((double) r * r))) : -1;
                // Layers run from three below the origin to one above the peak. Cells not carved,
                // floored or backed are only sealed.
                for (int y = -3; y <= height + 1; y++) {
                    BlockPos p = origin.offset(x, y, z);
                    if (y >= 0 && y <= topY) {
                        air(level, p);
                    } else if (y == -1 && inside) {
                        set(level, p, floor.get());
                    } else if (y == -2 && inside) {
                        // Back the floor with a solid layer where nothing solid is there yet.
                        if (!level.getBlockState(p).canOcclude()) set(level, p, shell);
                    } else {
                        seal(level, p, shell);
                    }
                }
            }
        }
    }

    /** Top Y of the interior at (dx,dz) offsets from the dome centre, or -1 outside. */
    public static int domeHeight(int dx, int dz, int r, int height) {
        double dist2 = dx * dx + dz * dz;
        if (dist2 > (double) r * r) return -1;
        // With r 0 this divides 0 by 0; the NaN casts to 0, so only the origin cell counts as
        // interior.
        return (int) Math.floor(height * Math.sqrt(1.0 - dist2 / ((double) r * r)));
    }
}

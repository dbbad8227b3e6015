package com.sydaza.sydaza.colony.dev;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent state of the archer tower: stored arrows, posted archer, time of the next
 * posting and the blocks forming the structure.
 */
public class ArcherTowerBlockEntity extends BlockEntity {

    /** Maximum stored arrows. */
    public static final int MAX_ARROWS = 256;

    /**
     * Kept within 0..MAX_ARROWS by addArrows and useArrow.
     */
    private int arrows;
    @Nullable private UUID archer;
    /**
     * Stays 0 until set, so a new tower may post an archer on its first slow tick.
     */
    private long nextPost;

    /** {@code true} if the structure above the base was built. */
    private boolean erected;
    /** Blocks forming the structure, in placement order. */
    private final List<BlockPos> parts = new ArrayList<>();
    /**
     * Parallel to parts: index i holds the block expected at parts.get(i). Both lists are always
     * added to and cleared together.
     */
    private final List<Block> partBlocks = new ArrayList<>();
    /** Tower placed from a spent item. */
    private boolean spent;
    /**
     * Spent state decided when the structure is dismantled, used by {@link #dropsSpent} once the
     * structure is gone.
     */
    @Nullable private Boolean spentOnRemoval;
    /** Consecutive checks in which the archer could not be found. */
    int missing;

    public ArcherTowerBlockEntity(BlockPos pos, BlockState state) {
        super(DevContent.ARCHER_TOWER_ENTITY.get(), pos, state);
    }

    // ---- ammunition ----

    public int arrows() {
        return arrows;
    }

    /** Stock additions up to {@link #MAX_ARROWS}. Returns how many arrows could be added. */
    public int addArrows(int count) {
        // Clamped to the free room and never negative. For example, with 250 stored, addArrows(10)
        // takes 6, and a negative count takes 0.
        int taken = Math.max(0, Math.min(count, MAX_ARROWS - arrows));
        arrows += taken;
        setChanged();
        return taken;
    }

    /** Takes one arrow from the stock; {@code false} if empty. */
    public boolean useArrow() {
        if (arrows <= 0) {
            return false;
        }
        arrows--;
        setChanged();
        return true;
    }

    // ---- archer ----

    @Nullable
    public UUID archer() {
        return archer;
    }

    public void setArcher(@Nullable UUID archer) {
        this.archer = archer;
        // A new or cleared archer starts with no recorded misses.
        this.missing = 0;
        setChanged();
    }

    /** Game time before which no archer is posted. */
    public long nextPost() {
        return nextPost;
    }

    public void setNextPost(long nextPost) {
        this.nextPost = nextPost;
        setChanged();
    }

    // ---- structure ----

    /** Whether the structure was built; the archer is then posted on its platform. */
    public boolean erected() {
        return erected;
    }

    public void setErected(boolean erected) {
        this.erected = erected;
        setChanged();
    }

    /** Whether the tower was placed from a spent item. */
    public boolean spent() {
        return spent;
    }

    public void setSpent(boolean spent) {
        this.spent = spent;
        setChanged();
    }

    /** Records a placed block of the structure. */
    public void addPart(BlockPos pos, Block block) {
        // Stored immutable so that a mutable position passed in cannot shift the record later.
        parts.add(pos.immutable());
        partBlocks.add(block);
        setChanged();
    }

    /** {@code false} if a block of the structure is missing or replaced. */
    public boolean structureIntact(Level level) {
        for (int i = 0; i < parts.size(); i++) {
            // Compares blocks, not states, so a fence whose connections changed still counts as
            // intact. An empty list counts as intact.
            if (!level.getBlockState(parts.get(i)).is(partBlocks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether this tower drops as spent: placed from a spent item, decided so when it was dismantled,
     * or erected with its structure lost.
     */
    public boolean dropsSpent() {
        if (spent) {
            return true;
        }
        // After dismantle the parts list is empty, so structureLost would report every erected
        // tower as lost. The decision taken before removal is used instead.
        if (spentOnRemoval != null) {
            return spentOnRemoval;
        }
        return level != null && structureLost(level);
    }

    /** The tower was erected and its structure is gone or damaged. */
    private boolean structureLost(Level level) {
        // An erected tower with no recorded parts counts as lost.
        return erected && (parts.isEmpty() || !structureIntact(level));
    }

    /**
     * Removes the structure in three passes, last placed first: non-full blocks (ladders, light),
     * then fences, then full blocks. Blocks that were replaced are left alone.
     *
     * @return the positions of the structure's blocks.
     */
    public List<BlockPos> dismantle(Level level) {
        // Decided before any block is removed, because afterwards structureIntact would fail.
        spentOnRemoval = spent || structureLost(level);
        // Pass n removes only blocks of kind n. Attached blocks (ladders, the light) go first,
        // then fences, then full blocks, so nothing loses its support while still standing.
        for (int pass = 0; pass < 3; pass++) {
            for (int i = parts.size() - 1; i >= 0; i--) {
                BlockPos pos = parts.get(i);
                BlockState state = level.getBlockState(pos);
                // A recorded cell now holding another block is left untouched.
                if (!state.is(partBlocks.get(i))) {
                    continue;
                }
                boolean rail = state.getBlock() instanceof FenceBlock;
                boolean full = state.isCollisionShapeFullBlock(level, pos);
                // Fences are kind 1 whatever their collision shape. Full blocks are kind 2, and
                // everything else is kind 0.
                int kind = rail ? 1 : full ? 2 : 0;
                if (kind == pass) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // Copied before the lists are cleared so the caller still gets every recorded position.
        List<BlockPos> stood = new ArrayList<>(parts);
        parts.clear();
        partBlocks.clear();
        return stood;
    }

    /** The post where the archer is on duty: on the platform when erected, otherwise just above the base. */
    public BlockPos post() {
        // The platform floor is at base+4, so base+5 stands on it. erect leaves that centre cell
        // free of railing.
        return erected ? worldPosition.above(5) : worldPosition.above();
    }

    // ---- saving ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Arrows", arrows);
        if (archer != null) {
            tag.putUUID("Archer", archer);
        }
        tag.putLong("NextPost", nextPost);
        tag.putBoolean("Erected", erected);
        tag.putBoolean("Spent", spent);
        ListTag list = new ListTag();
        for (int i = 0; i < parts.size(); i++) {
            CompoundTag part = new CompoundTag();
            // Positions are packed with asLong, and blocks are saved by registry id.
            part.putLong("Pos", parts.get(i).asLong());
            part.putString("Block", BuiltInRegistries.BLOCK.getKey(partBlocks.get(i)).toString());
            list.add(part);
        }
        tag.put("Parts", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        arrows = tag.getInt("Arrows");
        // No stored archer loads as null.
        archer = tag.hasUUID("Archer") ? tag.getUUID("Archer") : null;
        nextPost = tag.getLong("NextPost");
        erected = tag.getBoolean("Erected");
        spent = tag.getBoolean("Spent");
        // Cleared first so that reloading replaces the lists rather than appending to them.
        parts.clear();
        partBlocks.clear();
        ListTag list = tag.getList("Parts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag part = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(part.getString("Block"));
            // An id that does not parse or resolves to air drops the whole entry. Positions and
            // blocks are added in pairs, keeping the lists aligned.
            Block block = id == null ? Blocks.AIR : BuiltInRegistries.BLOCK.get(id);
            if (block != Blocks.AIR) {
                parts.add(BlockPos.of(part.getLong("Pos")));
                partBlocks.add(block);
            }
        }
    }
}

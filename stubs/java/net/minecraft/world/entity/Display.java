// Stand-in for Minecraft 1.21.1's Display: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// A display only shows something: no physics. Its look (transformation, brightness) is kept as read from its tag.
public abstract class Display extends Entity {
    private CompoundTag look = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The game also reads the billboard, view range, shadow, size and glow colour keys and
        // applies every value to the display; here only these four are kept, as copied tags.
        for (String key : new String[]{"transformation", "brightness", "interpolation_duration", "start_interpolation"}) {
            if (tag.contains(key)) look.put(key, tag.get(key).copy());
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        for (String key : look.getAllKeys()) tag.put(key, look.get(key).copy());
    }

    public static class BlockDisplay extends Display {
        public static final String TAG_BLOCK_STATE = "block_state";
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains(TAG_BLOCK_STATE, Tag.TAG_COMPOUND)) {
                blockState = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound(TAG_BLOCK_STATE));
            }
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.put(TAG_BLOCK_STATE, NbtUtils.writeBlockState(blockState));
        }
    }
}

// Stand-in for Minecraft 1.21.1's ItemFrame: plain, only what Sydaza calls.
package net.minecraft.world.entity.decoration;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Any hit that gets past invulnerability removes this frame and drops both the frame and its item,
 * whereas the game's first hit on a filled frame only pops the item out.
 */
public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;
    private boolean fixed;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityType.ITEM_FRAME, level, pos, direction);
    }

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction direction) {
        super(type, level, pos);
        setDirection(direction);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        setItem(stack, true);
    }

    public void setItem(ItemStack stack, boolean update) {
        this.item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation % 8;
    }

    /**
     * A fixed frame is not rejected here; the game returns PASS for it first.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (item.isEmpty()) {
            if (!held.isEmpty() && !isRemoved()) {
                setItem(held);
                held.consume(1, player);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        setRotation(rotation + 1);
        return InteractionResult.CONSUME;
    }

    @Override
    public void dropItem(@Nullable Entity brokenBy) {
        if (fixed) return;
        // A creative-mode breaker still gets the framed item dropped here, while the game drops
        // nothing for such a player.
        if (!(brokenBy instanceof Player player && player.hasInfiniteMaterials())) spawnAtLocation(Items.ITEM_FRAME);
        if (!item.isEmpty()) spawnAtLocation(item.copy());
        item = ItemStack.EMPTY;
    }

    @Override
    public ItemStack getPickResult() {
        return item.isEmpty() ? new ItemStack(Items.ITEM_FRAME) : item.copy();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
        tag.putByte("ItemRotation", (byte) rotation);
        tag.putBoolean("Fixed", fixed);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        item = tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
        rotation = tag.getByte("ItemRotation");
        fixed = tag.getBoolean("Fixed");
        setDirection(direction);
    }
}

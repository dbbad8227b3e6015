// Stand-in for Minecraft 1.21.1's Bucketable: plain, only what Sydaza calls.
package net.minecraft.world.entity.animal;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;

public interface Bucketable {
    boolean fromBucket();

    void setFromBucket(boolean fromBucket);

    void saveToBucketTag(ItemStack stack);

    void loadFromBucketTag(CompoundTag tag);

    ItemStack getBucketItemStack();

    SoundEvent getPickupSound();

    // A water bucket used on the living creature takes it: the filled bucket replaces the held one, the creature goes.
    static <T extends LivingEntity & Bucketable> Optional<InteractionResult> bucketMobPickup(Player player, InteractionHand hand, T entity) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.WATER_BUCKET) || !entity.isAlive()) return Optional.empty();
        entity.playSound(entity.getPickupSound(), 1.0F, 1.0F);
        ItemStack bucket = entity.getBucketItemStack();
        entity.saveToBucketTag(bucket);
        player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, bucket, false));
        if (!entity.level().isClientSide) entity.discard();
        return Optional.of(InteractionResult.sidedSuccess(entity.level().isClientSide));
    }
}

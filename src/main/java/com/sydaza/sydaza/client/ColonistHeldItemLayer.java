package com.sydaza.sydaza.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Renders a colonist's held item via GeckoLib's bone system: the main-hand item is attached to the
 * model's {@code right_hand} bone, unless that bone already carries its own prop geometry.
 */
public class ColonistHeldItemLayer<T extends LivingEntity & GeoAnimatable> extends BlockAndItemGeoLayer<T> {
    /** The bone the held item is attached to. */
    private static final String HAND = "right_hand";

    public ColonistHeldItemLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    @Nullable
    protected ItemStack getStackForBone(GeoBone bone, T animatable) {
        // Only the right_hand bone ever receives an item; null leaves every other bone empty.
        if (!HAND.equals(bone.getName())) return null;
        ItemStack held = animatable.getMainHandItem();
        // Skip the item when the hand has nothing to hold or the model draws its own prop there.
        return held.isEmpty() || holdsOwnProp(bone) ? null : held;
    }

    /** Whether any child bone of {@code hand} has cubes or further children of its own. */
    private static boolean holdsOwnProp(GeoBone hand) {
        // Only direct children are checked. A child with cubes or sub-bones counts as a prop,
        // while an empty grouping bone does not block the held item.
        for (GeoBone child : hand.getChildBones()) {
            if (!child.getCubes().isEmpty() || !child.getChildBones().isEmpty()) return true;
        }
        return false;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        // The same third-person right-hand transform for every bone and stack.
        return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T animatable,
                                      MultiBufferSource bufferSource, float partialTick, int packedLight,
                                      int packedOverlay) {
        // false marks the render as right-handed, matching the transform above. The entity id seeds
        // item model variation, so one colonist keeps a stable look across frames.
        Minecraft.getInstance().getItemRenderer().renderStatic(animatable, stack,
                getTransformTypeForStack(bone, stack, animatable), false, poseStack, bufferSource,
                animatable.level(), packedLight, packedOverlay, animatable.getId());
    }
}

// Stand-in for Minecraft 1.21.1's ItemRenderer: plain, draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    /**
     * Both flags are ignored and no glint is layered, unlike Minecraft, which adds the foil buffer
     * when withGlint is set.
     */
    public static com.mojang.blaze3d.vertex.VertexConsumer getFoilBufferDirect(MultiBufferSource bufferSource,
            net.minecraft.client.renderer.RenderType renderType, boolean noEntity, boolean withGlint) {
        return bufferSource.getBuffer(renderType);
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        renderStatic(null, stack, displayContext, false, poseStack, bufferSource, level, packedLight, packedOverlay, seed);
    }

    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
                             boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level,
                             int packedLight, int packedOverlay, int seed) {}
}

// Stand-in for Curios 9's ICurioRenderer: draws a worn curio on its wearer.
package top.theillusivec4.curios.api.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioRenderer {
    <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack matrixStack,
                                                                   RenderLayerParent<T, M> renderLayerParent, MultiBufferSource renderTypeBuffer,
                                                                   int light, float limbSwing, float limbSwingAmount, float partialTicks,
                                                                   float ageInTicks, float netHeadYaw, float headPitch);

    /** Turns the parts the way the wearer's head is turned (relative to its body). */
    static void followHeadRotations(LivingEntity livingEntity, ModelPart... renderers) {
        // Sets only yRot and xRot from the entity's own angles; Curios copies every pose value of
        // the head part of the wearer's humanoid model.
        float netHeadYaw = Mth.wrapDegrees(livingEntity.getYHeadRot() - livingEntity.yBodyRot);
        float headPitch = livingEntity.getXRot();
        for (ModelPart part : renderers) {
            part.yRot = netHeadYaw * Mth.DEG_TO_RAD;
            part.xRot = headPitch * Mth.DEG_TO_RAD;
        }
    }
}

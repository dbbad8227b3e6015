/*
 * Draws each boss projectile as the item stack it carries, with a size, orientation and light
 * chosen from its kind. render reads the kind once, derives a scale, a flat-or-tumbling mode and a
 * light value, applies them inside one pushed pose, renders the item in the ground display
 * context, pops the pose and then hands off to the base renderer.
 */
package com.sydaza.sydaza.bosses.client;

import com.sydaza.sydaza.bosses.BossProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Projectiles des boss : l'objet de leur genre, à la taille du genre. Crachat, braise et
 * spore font face à la caméra ; météore, éclat et rocher (des blocs) roulent sur eux-mêmes.
 * Météore et braise brûlent à pleine lumière.
 */
public class BossProjectileRenderer extends EntityRenderer<BossProjectileEntity> {

    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    /**
     * Packed light with block light 15 and sky light 15, the brightest value the renderer takes.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private final ItemRenderer itemRenderer;

    public BossProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemRenderer = ctx.getItemRenderer();
        this.shadowRadius = 0.2F;
    }

    @Override
    public void render(BossProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        BossProjectileEntity.Kind kind = entity.getKind();
        // A switch expression over the enum must cover every kind, so a new kind without a size
        // here fails to compile; METEOR at 2.0 draws twice the item's ground size.
        float scale = switch (kind) {
            case SPIT -> 1.0F;
            case METEOR -> 2.0F;
            case FRAGMENT -> 0.8F;
            case EMBER, SPORE -> 1.2F;
            case BOULDER -> 1.6F;
        };
        boolean flat = kind == BossProjectileEntity.Kind.SPIT || kind == BossProjectileEntity.Kind.EMBER
                || kind == BossProjectileEntity.Kind.SPORE;
        int light = kind == BossProjectileEntity.Kind.METEOR || kind == BossProjectileEntity.Kind.EMBER
                ? FULL_BRIGHT : packedLight;

        poseStack.pushPose();
        // Centré sur la boîte de l'entité.
        poseStack.translate(0.0F, entity.getBbHeight() * 0.5F, 0.0F);
        poseStack.scale(scale, scale, scale);
        if (flat) {
            // The camera rotation makes the item face the screen; the extra half turn on Y shows
            // its front rather than its back.
            poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        } else {
            // At 18 degrees per tick the Y spin completes a turn every 20 ticks, while X at 12.6
            // degrees per tick needs about 28.6 ticks, so the tumble does not repeat in step;
            // partialTick keeps it smooth between ticks.
            float spin = (entity.tickCount + partialTick) * 18.0F;
            poseStack.mulPose(Axis.YP.rotationDegrees(spin));
            poseStack.mulPose(Axis.XP.rotationDegrees(spin * 0.7F));
        }
        // The entity id is passed as the seed, so each projectile keeps the same look from frame
        // to frame.
        itemRenderer.renderStatic(entity.getItem(), ItemDisplayContext.GROUND, light, OverlayTexture.NO_OVERLAY,
                poseStack, bufferSource, entity.level(), entity.getId());
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BossProjectileEntity entity) {
        return BLOCK_ATLAS;
    }
}

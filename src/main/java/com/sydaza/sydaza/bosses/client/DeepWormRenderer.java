package com.sydaza.sydaza.bosses.client;

import com.sydaza.sydaza.bosses.DeepWormEntity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * The deep worm's renderer. Not drawn while the worm is buried; {@link WormTremorClient} shakes
 * the camera instead.
 */
public class DeepWormRenderer extends BossRenderer<DeepWormEntity> {

    /**
     * The glow layer uses the same asset name as the model. The rubble bone is hidden or shown on
     * every pose update, not only when the buried state changes.
     */
    public DeepWormRenderer(EntityRendererProvider.Context ctx) {
        // the "rubble" bone's visibility follows the buried state
        super(ctx, new BossGeoModel<DeepWormEntity>("ver_des_trefonds")
                .withPose((model, worm) -> model.hide("rubble", worm.isBuried())),
                1.0F, 1.2F);
        // pulsing glow layer
        glow("ver_des_trefonds", BossGlowLayer.pulse(0.6F, 0.15F));
    }

    /** Not rendered while buried. */
    @Override
    public boolean shouldRender(DeepWormEntity worm, Frustum frustum,
            double camX, double camY, double camZ) {
        // A buried worm returns false before super's frustum test runs, so it is hidden wherever
        // the camera is.
        return !worm.isBuried() && super.shouldRender(worm, frustum, camX, camY, camZ);
    }
}

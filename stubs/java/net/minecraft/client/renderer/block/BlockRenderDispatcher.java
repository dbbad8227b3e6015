// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher: plain, only what Sydaza calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * Every state gets the missing model here; Minecraft looks up the state's own model.
     */
    public BakedModel getBlockModel(BlockState state) {
        return modelManager.getMissingModel();
    }
}

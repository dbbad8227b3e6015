// Stand-in for Minecraft 1.21.1's MinecartModel: parts only.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class MinecartModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;

    public MinecartModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Unlike Minecraft's, these parts are only offset and never rotated.
        root.addOrReplaceChild("bottom", CubeListBuilder.create().texOffs(0, 10).addBox(-10, -8, -1, 20, 16, 2), PartPose.offset(0, 4, 0));
        root.addOrReplaceChild("front", CubeListBuilder.create().texOffs(0, 0).addBox(-8, -9, -1, 16, 8, 2), PartPose.offset(-9, 4, 0));
        root.addOrReplaceChild("back", CubeListBuilder.create().texOffs(0, 0).addBox(-8, -9, -1, 16, 8, 2), PartPose.offset(9, 4, 0));
        root.addOrReplaceChild("left", CubeListBuilder.create().texOffs(0, 0).addBox(-8, -9, -1, 16, 8, 2), PartPose.offset(0, 4, -7));
        root.addOrReplaceChild("right", CubeListBuilder.create().texOffs(0, 0).addBox(-8, -9, -1, 16, 8, 2), PartPose.offset(0, 4, 7));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}
}

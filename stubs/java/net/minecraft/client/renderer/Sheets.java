// Stand-in for Minecraft 1.21.1's Sheets: only what Sydaza calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation SIGN_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/signs.png");
    /**
     * Both maps stay empty until addWoodType fills them, unlike Minecraft, which fills them with
     * every registered wood type when the class loads.
     */
    public static final Map<WoodType, Material> SIGN_MATERIALS = new HashMap<>();
    public static final Map<WoodType, Material> HANGING_SIGN_MATERIALS = new HashMap<>();

    public static void addWoodType(WoodType woodType) {
        ResourceLocation name = ResourceLocation.parse(woodType.name());
        SIGN_MATERIALS.put(woodType, new Material(SIGN_SHEET, name.withPrefix("entity/signs/")));
        HANGING_SIGN_MATERIALS.put(woodType, new Material(SIGN_SHEET, name.withPrefix("entity/signs/hanging/")));
    }

    public static RenderType solidBlockSheet() {
        return RenderType.entitySolid(BLOCK_ATLAS);
    }

    public static RenderType cutoutBlockSheet() {
        return RenderType.entityCutout(BLOCK_ATLAS);
    }

    public static RenderType translucentCullBlockSheet() {
        return RenderType.itemEntityTranslucentCull(BLOCK_ATLAS);
    }
}

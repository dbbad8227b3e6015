// Stand-in for Minecraft 1.21.1's StructurePoolElement: plain pool entries read from template pool JSON.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public abstract class StructurePoolElement {
    // Element types by "element_type"; the legacy single element reads as a single element.
    public static final Codec<StructurePoolElement> CODEC = Codec.STRING.dispatch("element_type",
            StructurePoolElement::typeName, StructurePoolElement::codecFor);

    /**
     * Only three type names are known here, and legacy elements become plain single elements;
     * Minecraft also decodes list and feature elements and keeps legacy ones as their own class.
     */
    private static MapCodec<? extends StructurePoolElement> codecFor(String name) {
        return switch (name.contains(":") ? name : "minecraft:" + name) {
            case "minecraft:single_pool_element", "minecraft:legacy_single_pool_element" -> SinglePoolElement.CODEC;
            case "minecraft:empty_pool_element" -> EmptyPoolElement.CODEC;
            default -> null; // unsupported type: decoding reports an error
        };
    }

    private volatile StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public StructureTemplatePool.Projection getProjection() {
        return projection;
    }

    public StructurePoolElement setProjection(StructureTemplatePool.Projection projection) {
        this.projection = projection;
        return this;
    }

    abstract String typeName();

    public static Function<StructureTemplatePool.Projection, EmptyPoolElement> empty() {
        return projection -> EmptyPoolElement.INSTANCE;
    }

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(String id) {
        return projection -> new SinglePoolElement(net.minecraft.resources.ResourceLocation.parse(id), projection);
    }
}

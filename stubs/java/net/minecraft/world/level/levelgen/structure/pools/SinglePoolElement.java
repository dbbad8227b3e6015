// Stand-in for Minecraft 1.21.1's SinglePoolElement: plain, names one structure template.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceLocation;

public class SinglePoolElement extends StructurePoolElement {
    /**
     * Reads only location and projection; Minecraft's codec also requires a processors field,
     * which this one ignores.
     */
    public static final MapCodec<SinglePoolElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ResourceLocation.CODEC.fieldOf("location").forGetter(e -> e.template),
            StructureTemplatePool.Projection.CODEC.fieldOf("projection").forGetter(StructurePoolElement::getProjection)
    ).apply(i, SinglePoolElement::new));

    protected final ResourceLocation template;

    protected SinglePoolElement(ResourceLocation template, StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
    }

    public ResourceLocation getTemplateLocation() {
        return template;
    }

    @Override
    String typeName() {
        return "minecraft:single_pool_element";
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}

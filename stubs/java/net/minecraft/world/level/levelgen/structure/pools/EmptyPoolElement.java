// Stand-in for Minecraft 1.21.1's EmptyPoolElement: plain, only what template pools need.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.MapCodec;

public class EmptyPoolElement extends StructurePoolElement {
    public static final EmptyPoolElement INSTANCE = new EmptyPoolElement();
    public static final MapCodec<EmptyPoolElement> CODEC = MapCodec.unit(() -> INSTANCE);

    private EmptyPoolElement() {
        super(StructureTemplatePool.Projection.RIGID);
    }

    @Override
    String typeName() {
        return "minecraft:empty_pool_element";
    }

    @Override
    public String toString() {
        return "Empty";
    }
}

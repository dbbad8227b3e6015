// Stand-in for Minecraft 1.21.1's FluidState: plain, only what Sydaza calls.
package net.minecraft.world.level.material;

import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.Reference2ObjectArrayMap;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public static final int AMOUNT_MAX = 9;
    public static final int AMOUNT_FULL = 8;

    public FluidState(Fluid owner, Reference2ObjectArrayMap<Property<?>, Comparable<?>> values, MapCodec<FluidState> propertiesCodec) {
        super(owner, values, propertiesCodec);
    }

    public Fluid getType() {
        return owner;
    }

    public int getAmount() {
        return owner.getAmount(this);
    }

    public boolean isSource() {
        return owner.isSource(this);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return owner == fluid && owner.isSource(this);
    }

    public boolean isEmpty() {
        return owner.isEmpty();
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        return owner.getHeight(this, level, pos);
    }

    public float getOwnHeight() {
        return owner.getOwnHeight(this);
    }

    public BlockState createLegacyBlock() {
        return owner.createLegacyBlock(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return owner.builtInRegistryHolder().is(tag);
    }

    public boolean is(HolderSet<Fluid> fluids) {
        return fluids.contains(owner.builtInRegistryHolder());
    }

    public boolean is(Fluid fluid) {
        return owner == fluid;
    }

    public Holder<Fluid> holder() {
        return owner.builtInRegistryHolder();
    }

    public Stream<TagKey<Fluid>> getTags() {
        return owner.builtInRegistryHolder().tags();
    }
}

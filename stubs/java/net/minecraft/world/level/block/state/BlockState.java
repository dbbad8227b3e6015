// Stand-in for Minecraft 1.21.1's BlockState (with NeoForge 21.1's IBlockStateExtension members): plain, only what Sydaza calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.Reference2ObjectArrayMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.ItemAbility;

/**
 * Block states here encode to and decode from a Name id plus a map of property names to value
 * strings, and each extension method hands the call to the owning block with this state as its
 * first argument.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("Name").forGetter(s -> BuiltInRegistries.BLOCK.getKey(s.getBlock())),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(BlockState::propertyNames)
    ).apply(i, BlockState::fromNames));

    public BlockState(Block owner, Reference2ObjectArrayMap<Property<?>, Comparable<?>> values, MapCodec<BlockState> propertiesCodec) {
        super(owner, values, propertiesCodec);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, String> propertyNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : getValues().entrySet()) {
            Property property = e.getKey();
            names.put(property.getName(), property.getName((Comparable) e.getValue()));
        }
        return names;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState fromNames(ResourceLocation id, Map<String, String> names) {
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> e : names.entrySet()) {
            Property property = block.getStateDefinition().getProperty(e.getKey());
            if (property == null) continue;
            java.util.Optional value = property.getValue(e.getValue());
            if (value.isPresent()) state = state.setValue(property, (Comparable) value.get());
        }
        return state;
    }

    // ---- NeoForge IBlockStateExtension ----

    public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return getBlock().getSoundType(this, level, pos, entity);
    }

    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
        return getBlock().isFlammable(this, level, pos, face);
    }

    public int getFlammability(BlockGetter level, BlockPos pos, Direction face) {
        return getBlock().getFlammability(this, level, pos, face);
    }

    public int getFireSpreadSpeed(BlockGetter level, BlockPos pos, Direction face) {
        return getBlock().getFireSpreadSpeed(this, level, pos, face);
    }

    public boolean canHarvestBlock(BlockGetter level, BlockPos pos, Player player) {
        return getBlock().canHarvestBlock(this, level, pos, player);
    }

    public int getExpDrop(LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        return getBlock().getExpDrop(this, level, pos, blockEntity, breaker, tool);
    }

    public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return getBlock().onDestroyedByPlayer(this, level, pos, player, willHarvest, fluid);
    }

    @Nullable
    public BlockState getToolModifiedState(UseOnContext context, ItemAbility itemAbility, boolean simulate) {
        return getBlock().getToolModifiedState(this, context, itemAbility, simulate);
    }
}

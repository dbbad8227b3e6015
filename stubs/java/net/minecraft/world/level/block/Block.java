// Stand-in for Minecraft 1.21.1's Block (with NeoForge 21.1's IBlockExtension members): plain, only what Sydaza calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    private static final List<BlockState> BLOCK_STATE_IDS = new ArrayList<>();
    private static final java.util.Map<BlockState, Integer> IDS_BY_STATE = new java.util.IdentityHashMap<>();
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;
    public static final float INDESTRUCTIBLE = -1.0F;
    public static final float INSTANT = 0.0F;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    @Nullable
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
        // States get their ids here, in the order blocks are constructed, whether or not the block
        // is registered. Minecraft fills its state id map from the block registry instead.
        synchronized (BLOCK_STATE_IDS) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                IDS_BY_STATE.put(state, BLOCK_STATE_IDS.size());
                BLOCK_STATE_IDS.add(state);
            }
        }
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    public static int getId(@Nullable BlockState state) {
        Integer id = state == null ? null : IDS_BY_STATE.get(state);
        return id == null ? 0 : id;
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < BLOCK_STATE_IDS.size() ? BLOCK_STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
    }

    public static Block byItem(@Nullable Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * Minecraft compares the shape exactly with a full cube. This stub only checks that the bounds
     * cover the cube and that the boxes' volumes sum to at least 1, so overlapping boxes count
     * twice.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        double volume = 0;
        for (AABB part : shape.toAabbs()) volume += part.getXsize() * part.getYsize() * part.getZsize();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1 && volume >= 1.0 - 1.0E-7;
    }

    public static boolean canSupportRigidBlock(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    /**
     * Checks only the support shape's overall bounds, not the exact shape of the given face as
     * Minecraft does. It also leaves out Minecraft's rule that blocks tagged
     * unstable_bottom_center never give support from below.
     */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction direction) {
        BlockState state = level.getBlockState(pos);
        VoxelShape shape = state.getBlockSupportShape(level, pos);
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        return b.minX <= 0.4375 && b.maxX >= 0.5625 && b.minZ <= 0.4375 && b.maxZ >= 0.5625
                && (direction == Direction.DOWN ? b.minY <= 1.0E-7 : direction != Direction.UP || b.maxY >= 1 - 1.0E-7);
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            result = result.updateShape(direction, level.getBlockState(neighbour), level, pos, neighbour);
        }
        return result;
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags) {
        updateOrDestroy(oldState, newState, level, pos, flags, 512);
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (newState == oldState) return;
        if (newState.isAir()) {
            if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(builder);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(builder);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos, null)) popResource(level, pos, stack);
            state.spawnAfterBreak(serverLevel, pos, ItemStack.EMPTY, true);
        }
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity)) popResource(serverLevel, pos, stack);
            state.spawnAfterBreak(serverLevel, pos, ItemStack.EMPTY, true);
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        dropResources(state, level, pos, blockEntity, entity, tool, true);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool, boolean dropXp) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) popResource(level, pos, stack);
            state.spawnAfterBreak(serverLevel, pos, tool, dropXp);
            if (dropXp) state.getBlock().popExperience(serverLevel, pos, state.getExpDrop(level, pos, blockEntity, entity, tool));
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also drops nothing when the doTileDrops game rule is off; this stub never
        // reads that rule.
        if (level.isClientSide || stack.isEmpty()) return;
        RandomSource random = level.getRandom();
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    public static void popResourceFromFace(Level level, BlockPos pos, Direction direction, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // Unlike Minecraft, the item sits a fixed 0.6 from the centre along the face, with no
        // random spread across the face and no starting velocity.
        double x = pos.getX() + 0.5 + direction.getStepX() * 0.6;
        double y = pos.getY() + 0.5 + direction.getStepY() * 0.6;
        double z = pos.getZ() + 0.5 + direction.getStepZ() * 0.6;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    protected void popExperience(ServerLevel level, BlockPos pos, int amount) {
        // The doTileDrops game rule that Minecraft checks here is not read; a zero or negative
        // amount gives no orb.
        if (amount > 0) ExperienceOrb.award(level, Vec3.atCenterOf(pos), amount);
    }

    // ---- state definition ----

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final BlockState withPropertiesOf(BlockState other) {
        BlockState result = defaultBlockState();
        for (Property property : other.getBlock().getStateDefinition().getProperties()) {
            if (result.hasProperty(property)) result = result.setValue(property, other.getValue(property));
        }
        return result;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public boolean hasDynamicShape() {
        return dynamicShape;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        // Unlike Minecraft, which gives every block a holder when it is created, this looks the
        // block up in the registry and throws if it is not registered.
        return BuiltInRegistries.BLOCK.getResourceKey(this).flatMap(BuiltInRegistries.BLOCK::getHolder)
                .orElseThrow(() -> new IllegalStateException("Block not registered: " + this));
    }

    // ---- behaviour the game calls ----

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Minecraft also counts the block in the player's blocks-mined statistic here; the stub
        // does not.
        player.causeFoodExhaustion(0.005F);
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only returns the state; Minecraft also spawns break particles and emits a block-destroy
        // game event here.
        return state;
    }

    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, entity.damageSources().fall());
    }

    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        entity.setDeltaMovement(entity.getDeltaMovement().multiply(1.0, 0.0, 1.0));
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public boolean dropFromExplosion(Explosion explosion) {
        return true;
    }

    public boolean isPossibleToRespawnInThis(BlockState state) {
        return !state.isSolid() && !state.liquid();
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public float getFriction() {
        return friction;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public float getJumpFactor() {
        return jumpFactor;
    }

    @Deprecated
    public SoundType getSoundType(BlockState state) {
        return soundType;
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + id + "}";
    }

    // ---- NeoForge IBlockExtension ----

    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getLightEmission();
    }

    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return getSoundType(state);
    }

    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getFlammability(state, level, pos, direction) > 0;
    }

    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return ((FireBlock) Blocks.FIRE).getBurnOdds(state);
    }

    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return ((FireBlock) Blocks.FIRE).getIgniteOdds(state);
    }

    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) {
        return !state.requiresCorrectToolForDrops() || player.hasCorrectToolForDrops(state);
    }

    public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        return 0;
    }

    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        playerWillDestroy(level, pos, state, player);
        return level.setBlock(pos, fluid.createLegacyBlock(), level.isClientSide ? UPDATE_ALL_IMMEDIATE : UPDATE_ALL);
    }

    // Tilling, stripping and flattening of the vanilla blocks Sydaza touches.
    @Nullable
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility itemAbility, boolean simulate) {
        if (!context.getItemInHand().canPerformAction(itemAbility)) return null;
        if (itemAbility == ItemAbilities.HOE_TILL) {
            if (state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.COARSE_DIRT)) return Blocks.DIRT.defaultBlockState();
            boolean tillable = state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT_PATH) || state.is(Blocks.DIRT);
            if (tillable && context.getLevel().getBlockState(context.getClickedPos().above()).isAir())
                return Blocks.FARMLAND.defaultBlockState();
            return null;
        }
        if (itemAbility == ItemAbilities.SHOVEL_FLATTEN) {
            boolean flattenable = state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                    || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM) || state.is(Blocks.ROOTED_DIRT);
            return flattenable ? Blocks.DIRT_PATH.defaultBlockState() : null;
        }
        if (itemAbility == ItemAbilities.AXE_STRIP) {
            Block stripped = RotatedPillarBlock.strippedOf(state.getBlock());
            return stripped == null ? null : stripped.withPropertiesOf(state);
        }
        return null;
    }
}

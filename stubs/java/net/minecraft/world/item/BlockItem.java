// Stand-in for Minecraft 1.21.1's BlockItem: places its block through getStateForPlacement and setPlacedBy, posting NeoForge's EntityPlaceEvent.
package net.minecraft.world.item;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    @Deprecated
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        // Registers into BY_BLOCK on construction; Minecraft does this when the item is
        // registered, so an unregistered BlockItem stays out of the map there.
        registerBlocks(Item.BY_BLOCK, this);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        InteractionResult result = place(new BlockPlaceContext(context));
        if (!result.consumesAction() && context.getItemInHand().has(DataComponents.FOOD)) {
            InteractionResult eat = super.use(context.getLevel(), context.getPlayer(), context.getHand()).getResult();
            return eat == InteractionResult.CONSUME ? InteractionResult.CONSUME_PARTIAL : eat;
        }
        return result;
    }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext ctx = updatePlacementContext(context);
        if (ctx == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(ctx);
        if (state == null) return InteractionResult.FAIL;
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        BlockState placedAgainst = level.getBlockState(context.getClickedPos().relative(context.getClickedFace().getOpposite()));
        if (!placeBlock(ctx, state)) return InteractionResult.FAIL;
        Player player = ctx.getPlayer();
        ItemStack stack = ctx.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        // Minecraft also applies block-state and block-entity components from the stack here, and
        // afterwards plays the place sound and emits a block-place game event; this stub does none
        // of these.
        if (placed.is(state.getBlock())) {
            updateCustomBlockEntityTag(pos, level, player, stack, placed);
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        if (!level.isClientSide() && player != null) {
            BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(snapshot, placedAgainst, player);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                level.setBlock(pos, snapshot.getState(), 3);
                return InteractionResult.FAIL;
            }
        }
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    /**
     * Always false and does nothing here; Minecraft copies the stack's block entity data into the
     * placed block entity.
     */
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, @Nullable Player player, ItemStack stack,
                                                 BlockState state) {
        return false;
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = getBlock().getStateForPlacement(context);
        return state != null && canPlace(context, state) ? state : null;
    }

    protected boolean mustSurvive() {
        return true;
    }

    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        // Unlike Minecraft, this stub does not check that entities leave room for the block's
        // collision shape, so it can place a block inside a player.
        return !mustSurvive() || state.canSurvive(context.getLevel(), context.getClickedPos());
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }

    @Override
    public String getDescriptionId() {
        return getBlock().getDescriptionId();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        getBlock().appendHoverText(stack, context, tooltip, flag);
    }

    public Block getBlock() {
        return block;
    }

    public void registerBlocks(Map<Block, Item> map, Item item) {
        // putIfAbsent keeps the first item mapped to a block; Minecraft uses put, so a later item
        // replaces it there.
        map.putIfAbsent(getBlock(), item);
    }

    public void removeFromBlockToItemMap(Map<Block, Item> map, Item item) {
        map.remove(getBlock());
    }

}

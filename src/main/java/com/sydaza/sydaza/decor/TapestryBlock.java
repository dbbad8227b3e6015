/*
 * A two-block wall tapestry tied to one lore theme. It can be placed only where a sturdy wall
 * stands behind both halves. Its hitbox is a thin plane against that wall, and it has no
 * collision. Using it opens the theme's screen on the client. On the server it grants the lore
 * advancements and plays a page sound.
 */
package com.sydaza.sydaza.decor;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A two-block tapestry hung against a wall. Using it opens its lore theme and grants
 * the reader the lore advancements, up to the chronicler's once every theme is read.
 */
public class TapestryBlock extends TwoTallBlock {

    /**
     * simpleCodec carries only the properties, so a decoded block always gets ORIGINE_MYCILIENNE
     * as its theme, whatever the original was.
     */
    public static final MapCodec<TapestryBlock> CODEC = simpleCodec(props -> new TapestryBlock(LoreTheme.ORIGINE_MYCILIENNE, props));

    /** A slim plane, as high as the block, pressing against the wall it faces. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
    static {
        // Facing north means the wall lies to the south, so the plane fills z 14.5 to 16, the last
        // 1.5 pixels before that wall. The other three directions mirror this.
        SHAPES.put(Direction.NORTH, Block.box(0, 0, 14.5, 16, 16, 16));
        SHAPES.put(Direction.SOUTH, Block.box(0, 0, 0, 16, 16, 1.5));
        SHAPES.put(Direction.WEST,  Block.box(14.5, 0, 0, 16, 16, 16));
        SHAPES.put(Direction.EAST,  Block.box(0, 0, 0, 1.5, 16, 16));
    }

    private final LoreTheme theme;

    public TapestryBlock(LoreTheme theme, Properties properties) {
        super(properties);
        this.theme = theme;
    }

    public LoreTheme theme() {
        return theme;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    // === Placement: two blocks, one wall ===

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Placement fails before any wall is tried if roomAbove refuses the upper cell.
        if (!roomAbove(level, pos)) return null;
        // Directions come nearest to the look direction first, and the first horizontal one with a
        // wall behind both halves wins. For example, looking mostly east tries facing west, with
        // the wall to the east.
        for (Direction side : context.getNearestLookingDirections()) {
            // Up and down are skipped because the tapestry only hangs on walls.
            if (!side.getAxis().isHorizontal()) continue;
            BlockState state = this.defaultBlockState().setValue(FACING, side.getOpposite());
            // Both blocks need the wall behind them, each at its own height.
            if (lowerSupported(state, level, pos) && wallBehind(state, level, pos.above())) {
                return state;
            }
        }
        // Null cancels placement when no horizontal side has a supporting wall.
        return null;
    }

    /** Whether the block behind this one has a sturdy face toward it. */
    private static boolean wallBehind(BlockState state, LevelReader level, BlockPos pos) {
        // The wall is opposite the facing, and its face pointing back along the facing must be
        // sturdy. For facing north, the block to the south needs a sturdy north face.
        Direction facing = state.getValue(FACING);
        BlockPos behind = pos.relative(facing.getOpposite());
        return level.getBlockState(behind).isFaceSturdy(level, behind, facing);
    }

    @Override
    protected boolean lowerSupported(BlockState state, LevelReader level, BlockPos pos) {
        // The lower half counts as supported when the wall behind it is sturdy, with no check of
        // the block below.
        return wallBehind(state, level, pos);
    }

    // === Shape: a slim plane with no collision ===

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This outline shape is used for targeting only. Collision is empty, below.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With no collision, entities walk through the tapestry.
        return Shapes.empty();
    }

    // === The read ===

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client opens the screen and the server grants advancements. Both sides return
        // sidedSuccess.
        if (level.isClientSide) {
            com.sydaza.sydaza.decor.client.DecorClientHooks.openTapestry(theme);
        } else if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            // The sound is played with no excluded player, so every nearby player, the reader
            // included, hears it.
            readBy(serverPlayer, theme);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 0.9f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Grants the lore root and this theme's advancement, then the chronicler's once
     * every theme's advancement is done.
     */
    public static void readBy(net.minecraft.server.level.ServerPlayer player, LoreTheme theme) {
        // Both grants run in this same call, before the completion check below.
        com.sydaza.sydaza.advancements.ModAdvancements.grant(player, "lore/root");
        com.sydaza.sydaza.advancements.ModAdvancements.grant(player, theme.advancement());
        // Stays true only if the loop finds every theme's advancement done.
        boolean allRead = true;
        for (LoreTheme other : LoreTheme.values()) {
            // Each theme's advancement is looked up in the sydaza namespace.
            var holder = player.server.getAdvancements()
                    .get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "sydaza", other.advancement()));
            // A theme whose advancement is missing from the server counts as unread, which holds
            // back the chronicler's grant. The loop stops at the first unread theme.
            if (holder == null || !player.getAdvancements().getOrStartProgress(holder).isDone()) {
                allRead = false;
                break;
            }
        }
        if (allRead) {
            com.sydaza.sydaza.advancements.ModAdvancements.grant(player, "lore/chroniqueur");
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The theme title shows in gold italic, then a shared gray line common to every tapestry.
        tooltip.add(Component.translatable(theme.titleKey())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable("tooltip.sydaza.tapisserie").withStyle(ChatFormatting.GRAY));
    }
}

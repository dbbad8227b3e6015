/*
 * Places an ore cart on the rail the item is used on. Only the server builds the cart, centres it
 * on the clicked rail block, lifts it the way a minecart sits, records the player as owner and
 * announces the placement; both sides then take one item from the stack and report success.
 */
package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/** Puts an ore cart on the rail it is used on, owned by the player who sets it down. */
public class OreCartItem extends Item {

    public OreCartItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Anything but a rail fails here, before any item is used up.
        if (!(state.getBlock() instanceof BaseRailBlock rail)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        // The client skips the spawn and goes straight to the shrink and sidedSuccess, so only the
        // server adds the cart.
        if (level instanceof ServerLevel server) {
            OreCartEntity cart = DecorEntities.ORE_CART.get().create(server);
            if (cart == null) return InteractionResult.FAIL;
            // As a minecart: a sixteenth above the rail, half a block more on a slope.
            double lift = rail.getRailDirection(state, level, pos, null).isAscending() ? 0.5 : 0.0;
            // Centred in x and z with no yaw or pitch; for example a sloped rail at y 64 puts the
            // cart at 64 + 0.0625 + 0.5 = 64.5625.
            cart.moveTo(pos.getX() + 0.5, pos.getY() + 0.0625 + lift, pos.getZ() + 0.5, 0f, 0f);
            // With no player in the context the cart is added with no owner.
            if (player != null) cart.setOwner(player);
            server.addFreshEntity(cart);
            server.gameEvent(GameEvent.ENTITY_PLACE, pos, GameEvent.Context.of(player, server.getBlockState(pos.below())));
        }
        // Reached on both sides; on the server only once the cart was created, since a null cart
        // returns FAIL above.
        context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

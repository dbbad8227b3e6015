// Stand-in for Minecraft 1.21.1's BoneMealItem: used on a bonemealable block that accepts it, grows it and is used up.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (applyBonemeal(context.getItemInHand(), level, context.getClickedPos(), context.getPlayer())) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Unlike Minecraft, no fallback grows seagrass or coral in water when the clicked block
        // takes no bone meal.
        return InteractionResult.PASS;
    }

    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BonemealableBlock block && block.isValidBonemealTarget(level, pos, state)) {
            if (level instanceof ServerLevel server) {
                if (block.isBonemealSuccess(level, level.random, pos, state)) block.performBonemeal(server, level.random, pos, state);
                stack.shrink(1);
            }
            return true;
        }
        return false;
    }
}

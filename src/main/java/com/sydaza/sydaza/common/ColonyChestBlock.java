package com.sydaza.sydaza.common;

import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.StoreAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Coffre de colonie : une porte sur le coffre commun de la colonie voisine. Le bloc ne garde
 * rien lui-même ; l'ouvrir ouvre le coffre de la colonie (celle dont le cœur est ici, sinon la
 * plus proche à 48 blocs) avec l'accès que {@link StoreAccess} accorde au joueur.
 */
public class ColonyChestBlock extends Block {

    public ColonyChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            ColonySavedData.Colony colony = ColonyHeart.colonyAt(serverLevel, pos);
            if (colony == null) {
                // Too far from any colony: the chest leads nowhere.
                player.displayClientMessage(Component.translatable("message.sydaza.colony_chest_no_colony"), true);
            } else if (StoreAccess.open(serverPlayer, colony, StoreAccess.Kind.CHEST, colony.chest)) {
                player.awardStat(Stats.CUSTOM.get(Stats.OPEN_CHEST));
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

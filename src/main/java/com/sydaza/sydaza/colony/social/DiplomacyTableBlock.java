/*
 * Turns a right click on the table into opening the diplomacy screen for a server player, anchored
 * at the table's position.
 */
package com.sydaza.sydaza.colony.social;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** La table de diplomatie : un clic ouvre l'écran de diplomatie, ancré sur la table. */
public class DiplomacyTableBlock extends Block {

    public DiplomacyTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Spectators, and the client side, open nothing.
        if (player instanceof ServerPlayer serverPlayer && !serverPlayer.isSpectator()) {
            SocialHooks.openDiplomacy(serverPlayer, pos);
        }
        // Returns success on the client so the hand swings, and consume on the server, even when
        // no screen was opened.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}

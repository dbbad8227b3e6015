package com.sydaza.sydaza.colony;

import com.sydaza.sydaza.colony.dev.ColonyFounding;
import com.sydaza.sydaza.colony.dev.DevNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Le Cœur de Colonie. Posé par un joueur, il fonde une colonie ({@link ColonyFounding#onHeartPlaced}) ;
 * un clic ouvre l'écran du Cœur, et le fondateur accroupi dissout sa colonie.
 */
public class ColonyHeartBlock extends Block {

    /** capitale : la colonie a atteint le niveau 5 avec au moins 5 constructions. */
    public static final BooleanProperty CAPITAL = BooleanProperty.create("capitale");

    public ColonyHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CAPITAL, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CAPITAL);
    }

    /** L'état du bloc qui correspond à la colonie (même règle de capitale que l'écran). */
    public BlockState stateFor(ColonySavedData.Colony colony) {
        return defaultBlockState().setValue(CAPITAL, colony.level >= 5 && colony.built >= 5);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level instanceof ServerLevel server && placer instanceof ServerPlayer player) {
            ColonyFounding.onHeartPlaced(server, pos, player, stack);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        ColonySavedData.Colony colony = ColonyHeart.colonyAt(server, pos);
        if (colony == null) {
            return InteractionResult.PASS;
        }
        // Le fondateur accroupi demande la dissolution ; tryDissolve refuse tout autre joueur.
        if (sp.isSecondaryUseActive() && ColonyFounding.tryDissolve(server, colony, pos, sp)) {
            return InteractionResult.CONSUME;
        }
        // L'aperçu de développement d'abord : l'écran du Cœur le lit dès son ouverture.
        PacketDistributor.sendToPlayer(sp, DevNetwork.snapshot(server, colony, sp));
        PacketDistributor.sendToPlayer(sp, ColonyHeart.snapshot(server, colony, sp));
        return InteractionResult.CONSUME;
    }
}

/*
 * Defines a block whose block entity holds fireflies and a stock of Lumière en pot; the block
 * reads the item in hand and forwards each change to that block entity. useItemOn handles firefly
 * jars going in, an empty jar with sneaking taking one out, and glass bottles drawing light, while
 * an empty hand shows the counts in the action bar. The FIREFLIES property, from 0 to 3, drives
 * lightOf and whether sparks appear, and the comparator output follows the stock. Ticking happens
 * only on the server, and removing the block releases its fireflies there.
 */
package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.common.FireflyJarItem;
import com.sydaza.sydaza.common.ModGear;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * ruche_de_lucioles — accueille des lucioles en pot et fournit de la Lumière en pot
 * (cf. {@link RucheDeLuciolesBlockEntity}).
 *
 * Interactions :
 *   - Luciole en pot  → la luciole entre dans la ruche, le pot vide revient au joueur ;
 *   - Maj + pot vide  → reprend une luciole de la ruche ;
 *   - Flacon          → prélève une Lumière en pot du stock ;
 *   - Main nue        → relevé d'état dans la barre d'actions.
 */
public class RucheDeLuciolesBlock extends BaseEntityBlock {

    /**
     * Codec required by BaseEntityBlock, rebuilding the block from its properties.
     */
    public static final MapCodec<RucheDeLuciolesBlock> CODEC = simpleCodec(RucheDeLuciolesBlock::new);

    /** Nombre de lucioles dans la ruche, pour la lumière et les particules. */
    public static final IntegerProperty FIREFLIES = IntegerProperty.create("fireflies",
            0, 3);

    /** Aucune lumière sans luciole, puis 9, 12 ou 15 selon leur nombre. */
    public static int lightOf(BlockState state) {
        // One firefly gives 6 + 3 = 9, two give 12, three give 15; zero stays dark instead of
        // giving 6.
        int n = state.getValue(FIREFLIES);
        return n == 0 ? 0 : 6 + n * 3;
    }

    public RucheDeLuciolesBlock(BlockBehaviour.Properties props) {
        super(props);
        // A new block starts with no fireflies, so it gives no light until its state changes.
        registerDefaultState(stateDefinition.any().setValue(FIREFLIES, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering the property is what makes FIREFLIES valid on every state of this block.
        builder.add(FIREFLIES);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible render shape, so MODEL is needed for the block
        // model to draw.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RucheDeLuciolesBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; on the server the helper returns one only when the type matches
        // the registered hive block entity.
        return level.isClientSide ? null : createTickerHelper(type,
                CreatureBlocks.RUCHE_BLOCK_ENTITY.get(), RucheDeLuciolesBlockEntity::serverTick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the expected block entity the click falls through to default handling.
        if (!(level.getBlockEntity(pos) instanceof RucheDeLuciolesBlockEntity ruche)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.is(ModGear.FIREFLY_JAR.get())) {
            // A full hive keeps the jar and only reports it; the success result still ends
            // handling of the click.
            if (ruche.isFull()) {
                message(player, "message.sydaza.ruche_pleine");
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // The client returns success without changes; the hive, jar and sound change on the
            // server only.
            if (level instanceof ServerLevel server) {
                FireflyColor couleur = FireflyJarItem.colorOf(stack);
                // La luciole de ce pot, si elle a été relâchée, est rappelée avant
                // d'entrer dans la ruche.
                FireflyJarItem.recallReleased(server, player, stack);
                // The firefly is added after the recall, then one full jar is swapped for an empty
                // jar.
                ruche.addFirefly(couleur);
                // With a stack of several jars, createFilledResult shrinks it by one and puts the
                // empty jar in the inventory or drops it; in creative the held stack is kept.
                replace(player, hand, stack, new ItemStack(ModGear.EMPTY_JAR.get()));
                level.playSound(null, pos, SoundEvents.BEEHIVE_ENTER, SoundSource.BLOCKS, 1.0F, 1.4F);
                message(player, "message.sydaza.ruche_luciole_entre");
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Only a sneaking player with an empty jar takes a firefly; without sneaking the jar falls
        // through.
        if (stack.is(ModGear.EMPTY_JAR.get()) && player.isShiftKeyDown()) {
            // An empty hive passes instead of swallowing the click.
            if (ruche.fireflyCount() == 0) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            if (!level.isClientSide) {
                // The colour returned by takeFirefly is given to the new jar.
                FireflyColor couleur = ruche.takeFirefly();
                replace(player, hand, stack, FireflyJarItem.jarWithColor(couleur));
                level.playSound(null, pos, SoundEvents.BEEHIVE_EXIT, SoundSource.BLOCKS, 1.0F, 1.4F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.is(Items.GLASS_BOTTLE)) {
            // A stock of zero or less reports the hive as empty and keeps the bottle.
            if (ruche.stock() <= 0) {
                message(player, "message.sydaza.ruche_vide");
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                ruche.takeLight();
                replace(player, hand, stack, new ItemStack(CreatureItems.LUMIERE_EN_POT.get()));
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.3F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item falls through; for the main hand this reaches useWithoutItem, which shows
        // the status.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof RucheDeLuciolesBlockEntity ruche)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Four arguments: fireflies out of a fixed 3 and stock out of a fixed 5; true sends
            // the line to the action bar.
            player.displayClientMessage(Component.translatable("message.sydaza.ruche_etat",
                    ruche.fireflyCount(), 3,
                    ruche.stock(), 5), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Consomme l'objet en main et rend l'objet obtenu en échange. */
    private static void replace(Player player, InteractionHand hand, ItemStack used, ItemStack result) {
        // Example: one glass bottle from a stack of 16 leaves 15 in hand and puts the Lumière en
        // pot in the inventory.
        player.setItemInHand(hand, ItemUtils.createFilledResult(used, player, result));
    }

    private static void message(Player player, String key) {
        // Client calls are ignored, so the message is shown once.
        if (!player.level().isClientSide) {
            player.displayClientMessage(Component.translatable(key), true);
        }
    }

    /** Casser ou remplacer la ruche relâche toutes ses lucioles. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a real block change counts; a state change within this block, such as FIREFLIES
        // going from 1 to 2, keeps the fireflies inside.
        if (!state.is(newState.getBlock())
                && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof RucheDeLuciolesBlockEntity ruche) {
            ruche.releaseAll(server);
        }
        // Runs last because it removes the block entity that releaseAll reads.
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Stock scaled to a 0-15 signal: stock 5 gives 15, stock 2 gives 6 because 30 divided by 5
        // is 6, stock 1 gives 3.
        return level.getBlockEntity(pos) instanceof RucheDeLuciolesBlockEntity ruche
                ? ruche.stock() * 15 / 5 : 0;
    }

    /** Étincelles aux couleurs des lucioles présentes dans la ruche. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Checking the state first skips the block-entity lookup for an empty hive.
        if (state.getValue(FIREFLIES) == 0
                || !(level.getBlockEntity(pos) instanceof RucheDeLuciolesBlockEntity ruche)) {
            return;
        }
        for (FireflyColor couleur : ruche.colors()) {
            // Each firefly colour has a one-in-three chance per call to emit a spark.
            if (random.nextInt(3) == 0) {
                // Sparks spread about 1.3 wide around the centre, from 0.3 to 1.2 above the base,
                // with an upward speed of 0.01.
                level.addParticle(CreatureBlocks.spark(couleur),
                        pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 1.3,
                        pos.getY() + 0.3 + random.nextDouble() * 0.9,
                        pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 1.3,
                        0.0, 0.01, 0.0);
            }
        }
    }
}

package com.sydaza.sydaza.food;

import com.sydaza.sydaza.common.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * L'engrais de spores (mycilien) et la cendre fertilisante (ignéenne). Utilisé sur une plante,
 * il la fait pousser ; utilisé sur un sol de son type, il nourrit quelques plantes voisines.
 */
public class FertilizerItem extends Item {

    /** Rayon horizontal de recherche des plantes autour du sol visé. */
    private static final int SOIL_RADIUS = 2;

    /** Nombre maximal de plantes nourries depuis un sol. */
    private static final int SOIL_PLANTS = 5;

    /** Cultures propres à cet engrais : elles reçoivent deux applications. */
    private final TagKey<Block> ownCrops;
    /** Vrai pour le mycilien, faux pour l'ignéen. */
    private final boolean mycilian;

    public FertilizerItem(boolean mycilian, Item.Properties properties) {
        super(properties);
        this.mycilian = mycilian;
        // Own crops get two applications when targeted directly.
        this.ownCrops = mycilian ? FoodTags.MYCILIAN_CROPS : FoodTags.IGNEEN_CROPS;
    }

    /** Sol propre à ce type d'engrais, labouré ou non (le sol labouré est un autre bloc). */
    private boolean isOwnSoil(BlockState state) {
        return mycilian
                ? state.is(ModBlocks.RESONANT_SOIL.get()) || state.is(ModBlocks.TILLED_RESONANT_SOIL.get())
                : state.is(ModBlocks.ASH_SOIL.get()) || state.is(ModBlocks.TILLED_ASH_SOIL.get());
    }

    private static boolean canFeed(Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof BonemealableBlock growing
                && growing.isValidBonemealTarget(level, pos, state);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        // A plant that is clicked directly takes priority over the soil spreading below.
        if (canFeed(level, pos, state)) {
            // Growth happens only on the server. The client still reports success, so both sides
            // agree on the outcome.
            if (level instanceof ServerLevel server) {
                // Les cultures propres à cet engrais reçoivent deux applications.
                feed(server, pos, state.is(ownCrops) ? 2 : 1, player);
                finish(server, pos, player, stack);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Sur un sol de son type, l'engrais se répartit sur les plantes voisines ; ailleurs, rien.
        if (!isOwnSoil(state)) {
            return InteractionResult.PASS;
        }
        List<BlockPos> fed = new ArrayList<>();
        // The box is 5 × 4 × 5, which is 100 positions: two blocks around horizontally, from one
        // below to two above the soil.
        for (BlockPos check : BlockPos.betweenClosed(pos.offset(-SOIL_RADIUS, -1, -SOIL_RADIUS),
                pos.offset(SOIL_RADIUS, 2, SOIL_RADIUS))) {
            if (canFeed(level, check, level.getBlockState(check))) {
                // betweenClosed reuses one mutable position, so each match must be copied.
                fed.add(check.immutable());
            }
        }
        // With no plant in range, the item is not used up.
        if (fed.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            // Les plantes nourries sont tirées au hasard.
            Collections.shuffle(fed, new java.util.Random(server.random.nextLong()));
            // At most five plants are fed, once each, even own crops.
            for (int i = 0; i < Math.min(SOIL_PLANTS, fed.size()); i++) {
                BlockPos plant = fed.get(i);
                feed(server, plant, 1, player);
                particles(server, plant);
            }
            // Effects play one block above the clicked soil.
            finish(server, pos.above(), player, stack);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Fait pousser {@code times} fois la plante en {@code pos}. S'arrête dès que la plante
     * n'accepte plus d'engrais.
     */
    private static void feed(ServerLevel level, BlockPos pos, int times, Player player) {
        for (int i = 0; i < times; i++) {
            // The state is read again on each pass because performBonemeal may have replaced the
            // block.
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BonemealableBlock growing)
                    || !growing.isValidBonemealTarget(level, pos, state)) {
                return;
            }
            // A roll that fails still uses up one of the applications.
            if (growing.isBonemealSuccess(level, level.random, pos, state)) {
                if (growing instanceof UndergroundSaplingBlock) {
                    // La pousse retient le joueur qui l'a fait grandir.
                    UndergroundSaplingBlock.noteGardener(level, pos, player);
                }
                growing.performBonemeal(level, level.random, pos, state);
            }
        }
    }

    private void particles(ServerLevel level, BlockPos pos) {
        ParticleOptions moss = mycilian ? ParticleTypes.SPORE_BLOSSOM_AIR : ParticleTypes.FLAME;
        level.sendParticles(moss, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.01);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.0);
    }

    private void finish(ServerLevel level, BlockPos pos, Player player, ItemStack stack) {
        particles(level, pos);
        level.playSound(null, pos,
                mycilian ? SoundEvents.FUNGUS_PLACE : SoundEvents.FIRECHARGE_USE,
                SoundSource.BLOCKS, 0.8F, mycilian ? 1.0F : 1.6F);
        level.gameEvent(player, GameEvent.ITEM_INTERACT_FINISH, pos);
        // Creative players keep the item. A use with no player always consumes one.
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(mycilian
                ? "tooltip.sydaza.engrais_de_spores"
                : "tooltip.sydaza.cendre_fertilisante").withStyle(ChatFormatting.GRAY));
    }
}

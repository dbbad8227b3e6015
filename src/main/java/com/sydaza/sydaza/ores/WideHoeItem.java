package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.common.config.ColonyProtection;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * La Houe large travaille sur une zone de 3×3. Le bloc cliqué doit être
 * labourable comme avec la houe classique (clic droit sur de la terre →
 * elle laboure). Mais là où la vanilla ne laboure qu'un seul bloc, celle-ci
 * laboure un carré de 3×3 autour du point de clic.
 *
 * Chaque labour consomme un point de durabilité de l'outil. Le terrain
 * protégé est ignoré (pas de dégradation dans une colonie protégée).
 */
public class WideHoeItem extends HoeItem {

    /** Rayon du labour : 1 → zone de 3×3. */
    public static final int RADIUS = 1;

    public WideHoeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();

        // Sans joueur ou en sneak + clic : comportement vanilla.
        if (player == null || player.isSecondaryUseActive()) {
            // Without a player, or when sneaking, this tills a single block exactly as the vanilla
            // hoe does.
            return super.useOn(context);
        }

        // Clic sur la face du dessous → la vanilla ignore aussi.
        if (context.getClickedFace() == Direction.DOWN) {
            return super.useOn(context);
        }

        Level level = context.getLevel();
        BlockPos center = context.getClickedPos();

        // Le bloc cliqué doit être labourable par la houe.
        BlockState tilled = level.getBlockState(center).getToolModifiedState(context, ItemAbilities.HOE_TILL, /*simulate=*/ true);
        // Only the clicked block is tested, and the simulation changes nothing. If it cannot be
        // tilled, the whole 3×3 is skipped even when some neighbours could be tilled.
        if (tilled == null) return InteractionResult.PASS;

        // The client plays the sound and reports SUCCESS so the hand swings at once. Only the
        // server changes blocks.
        if (level.isClientSide) {
            // Feedback immédiat : le son se joue tout de suite, sans attendre le serveur.
            level.playSound(player, center, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            return InteractionResult.SUCCESS;
        }

        ItemStack tool = context.getItemInHand();
        int tilledCount = 0;

        // A radius of 1 gives 9 positions, so one use costs at most 9 durability.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // This break leaves only the inner loop. Each later dx pass hits it again on its
                // first step, so the loop still stops.
                if (tool.isEmpty() || !tool.is(this)) break; // outil cassé en cours de route

                BlockPos pos = center.offset(dx, 0, dz);
                // Permission is checked against the originally clicked face, even though tilling
                // below uses UP.
                if (!canTill(player, level, pos, context.getClickedFace(), tool)) continue;

                // Contexte factice visant le dessus du bloc : chaque bloc du 3×3 est
                // labouré comme si on le regardait de dessus.
                Vec3 hitPos = Vec3.atCenterOf(pos).add(0, 0.5D, 0);
                // The clicked block is tilled again through this context too, not through the
                // original one.
                UseOnContext neighborContext = new UseOnContext(
                        player, context.getHand(),
                        new BlockHitResult(hitPos, Direction.UP, pos, false));

                BlockState target = level.getBlockState(pos)
                        .getToolModifiedState(neighborContext, ItemAbilities.HOE_TILL, /*simulate=*/ false);
                if (target == null) continue;

                // Flag 11 updates neighbours, sends the change to clients and re-renders
                // immediately, as vanilla tilling does.
                level.setBlock(pos, target, 11);
                level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, target));
                // The tool may break here, which empties the stack for the check above.
                tool.hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
                tilledCount++;
            }
        }

        // When nothing was tilled (all protected or unloaded), the action passes and no durability
        // is lost.
        if (tilledCount == 0) return InteractionResult.PASS;

        // Passing the player excludes them, so they don't hear the client sound twice.
        level.playSound(player, center, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    /** Vrai si la houe peut labourer ce bloc côté serveur — colonies protégées incluses. */
    private static boolean canTill(Player player, Level level, BlockPos pos, Direction face, ItemStack tool) {
        // All five checks must pass. A null from deniedAt means no colony refuses it.
        return level.isLoaded(pos)
                && player.mayBuild()
                && level.mayInteract(player, pos)
                && player.mayUseItemAt(pos, face, tool)
                && ColonyProtection.deniedAt(level, pos, player) == null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.sydaza.houe_large").withStyle(ChatFormatting.GRAY));
    }
}

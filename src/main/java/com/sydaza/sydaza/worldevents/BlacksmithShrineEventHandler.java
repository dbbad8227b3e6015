/*
 * Handles a right-click on an anvil while the player holds a forge ember or spore shard in either
 * hand. On the server the anvil must be a recorded blacksmith shrine. If it is, the click is
 * claimed on both sides, and the item in the other hand, if it is a damageable sydaza item, has
 * its damage and repair cost cleared for one offering. Each player may do this once per anvil,
 * tracked as a list of dimension-and-position keys in that player's persisted data.
 */
package com.sydaza.sydaza.worldevents;

import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.worldgen.GiantOreSphereSavedData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Repairing things: hold a forge ember or a spore shard in one hand and a worn sydaza item
 * in the other, then right-click a shrine anvil. The wear and the repair cost are wiped clean,
 * once per anvil for each player, for one offering.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class BlacksmithShrineEventHandler {

    /**
     * List of string keys, one for each shrine anvil this player has already used.
     */
    private static final String USED_KEY = "sydaza_shrine_offerings";
    private static final String KIND = "blacksmith_shrine";

    private BlacksmithShrineEventHandler() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event is handled, so one click is processed once, whichever hand
        // holds the offering.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!event.getLevel().getBlockState(event.getPos()).is(BlockTags.ANVIL)) return;

        Player player = event.getEntity();
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        boolean mainOffering = isOffering(main);
        boolean offOffering = isOffering(off);
        if (!mainOffering && !offOffering) return;
        // When both hands hold an offering, the main-hand one is taken as the offering and the
        // off-hand one as the piece.
        ItemStack offering = mainOffering ? main : off;
        ItemStack piece = mainOffering ? off : main;

        // The shrine lookup needs the server's saved data, so the client skips it and claims the
        // click on any anvil while an offering is held.
        if (event.getLevel() instanceof ServerLevel level && !isShrineAnvil(level, event.getPos())) return;

        // Claim the right-click; the anvil GUI must not open.
        event.setCanceled(true);
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        // Everything below runs on the server only.
        if (!(player instanceof ServerPlayer serverPlayer) || !(event.getLevel() instanceof ServerLevel serverLevel)) return;

        if (!isPeopleGear(piece)) {
            serverPlayer.displayClientMessage(Component.translatable("message.sydaza.shrine.hold_piece")
                .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // For example minecraft:overworld|<packed position>, so the same coordinates in another
        // dimension count as a different anvil.
        String key = serverLevel.dimension().location() + "|" + event.getPos().asLong();
        // Missing entries read as an empty compound and an empty list, which is why both are
        // written back after the repair.
        CompoundTag data = serverPlayer.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
        ListTag used = data.getList(USED_KEY, Tag.TAG_STRING);
        for (int i = 0; i < used.size(); i++) {
            if (used.getString(i).equals(key)) {
                serverPlayer.displayClientMessage(Component.translatable("message.sydaza.shrine.already")
                    .withStyle(ChatFormatting.GRAY), true);
                return;
            }
        }

        Integer cost = piece.get(DataComponents.REPAIR_COST);
        // An item with no damage and no repair cost (absent or zero) is refused without spending
        // the offering or marking the anvil.
        if (!piece.isDamaged() && (cost == null || cost == 0)) {
            serverPlayer.displayClientMessage(Component.translatable("message.sydaza.shrine.intact")
                .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Repair, payment and the used mark happen together, only after every check has passed.
        piece.setDamageValue(0);
        piece.remove(DataComponents.REPAIR_COST);
        offering.consume(1, serverPlayer);
        used.add(StringTag.valueOf(key));
        data.put(USED_KEY, used);
        serverPlayer.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);

        BlockPos pos = event.getPos();
        serverLevel.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0F, 1.2F);
        serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 0.8F);
        serverLevel.sendParticles(ParticleTypes.ENCHANT,
            pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 30, 0.4, 0.3, 0.4, 0.4);
        serverLevel.sendParticles(ParticleTypes.FLAME,
            pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 8, 0.3, 0.1, 0.3, 0.01);
        serverPlayer.sendSystemMessage(Component.translatable("message.sydaza.shrine.repaired", piece.getHoverName())
            .withStyle(ChatFormatting.GOLD));
    }

    private static boolean isOffering(ItemStack stack) {
        return stack.is(ModItems.FORGE_EMBER.get()) || stack.is(ModItems.SPORE_SHARD.get());
    }

    private static boolean isPeopleGear(ItemStack stack) {
        // Only damageable items registered under the sydaza namespace qualify.
        return !stack.isEmpty() && stack.isDamageableItem()
            && "sydaza".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
    }

    /**
     * True only if a blacksmith_shrine site in this dimension is recorded within 0.5 of this
     * position.
     */
    private static boolean isShrineAnvil(ServerLevel level, BlockPos pos) {
        return GiantOreSphereSavedData.get(level)
            .findNearestWithin(level.dimension(), KIND, pos, 0.5).isPresent();
    }
}

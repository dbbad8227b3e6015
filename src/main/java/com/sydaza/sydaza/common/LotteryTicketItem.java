/*
 * Turns a used ticket into one random prize on the server. use starts the hold, and after
 * USE_DURATION_TICKS finishUsingItem spends one ticket and calls rollOutcome. rollOutcome draws a
 * roll from 0 to 99 against running thresholds built from the configured nothing chance, and the
 * first threshold above the roll picks the prize. Prizes reach the player through giveItem, which
 * drops whatever the inventory cannot hold; giveBook goes through giveItem as well.
 */
package com.sydaza.sydaza.common;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;

/**
 * A one-use lottery ticket: hold use to reveal a random prize.
 *
 * A configurable "nothing" chance comes first; the rest of the range is
 * split between emeralds, iron and gold ingots, a mid-tier enchanted
 * book, and a jackpot (emeralds plus an enchanted book) as the leftover.
 */
public class LotteryTicketItem extends Item {

    private record Outcome(int weight, BiConsumer<ServerPlayer, RandomSource> apply) {}

    /** Enchantments the book prizes are drawn from. */
    private static final List<ResourceKey<Enchantment>> MID_TIER_ENCHANTS = List.of(
            ModEnchantments.ORE_SENSE,
            ModEnchantments.VEIN_ECHO,
            ModEnchantments.XP_BOOST,
            ModEnchantments.TELEKINESIS,
            ModEnchantments.AUTO_SMELT);

    /** Ticks the ticket must be used to reveal the prize — see {@link #getUseDuration}. */
    private static final int USE_DURATION_TICKS = 50;

    public LotteryTicketItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Starting the hold is what leads the game to call finishUsingItem once getUseDuration
        // ticks have passed; letting go early gives no prize and keeps the ticket.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // The player holds the ticket without any arm or item animation during the wait.
        return UseAnim.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return USE_DURATION_TICKS;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // The client does nothing here, so the ticket is spent and the prize rolled only once, on
        // the server.
        if (!level.isClientSide && user instanceof ServerPlayer player) {
            // Shrinking before rolling means the returned stack already holds one ticket fewer, or
            // is empty if it was the last.
            stack.shrink(1);
            rollOutcome(player);
        }
        return stack;
    }

    private void rollOutcome(ServerPlayer player) {
        RandomSource random = player.getRandom();
        int roll = random.nextInt(100);
        int nothingChance = SydazaConfig.INSTANCE.lotteryNothingChancePercent.get();

        // Buckets fill the range above the "nothing" chance instead of
        // competing with it: the remaining share is split 50% emeralds,
        // ~36.7% ingots, 10% book, and whatever is left goes to the jackpot.
        double remainingPool = Math.max(0, 100 - nothingChance);
        int smallPrizeChance = nothingChance + (int) Math.round(remainingPool * 0.5);
        int oreChance = smallPrizeChance + (int) Math.round(remainingPool * 0.36666666666666664);
        int bookChance = oreChance + (int) Math.round(remainingPool * 0.1);

        if (roll < nothingChance) {
            player.sendSystemMessage(Component.translatable("message.sydaza.lottery_nothing"));
            return;
        }
        if (roll < smallPrizeChance) {
            // Gives 2 to 4 emeralds.
            int emeralds = 2 + random.nextInt(3);
            giveItem(player, new ItemStack(Items.EMERALD, emeralds));
            player.sendSystemMessage(Component.translatable("message.sydaza.lottery_emeralds", emeralds));
            return;
        }
        if (roll < oreChance) {
            // Gives 1 to 3 iron ingots and 1 to 2 gold ingots.
            int iron = 1 + random.nextInt(3);
            int gold = 1 + random.nextInt(2);
            giveItem(player, new ItemStack(Items.IRON_INGOT, iron));
            giveItem(player, new ItemStack(Items.GOLD_INGOT, gold));
            player.sendSystemMessage(Component.translatable("message.sydaza.lottery_ore"));
            return;
        }
        if (roll < bookChance) {
            ResourceKey<Enchantment> enchant = MID_TIER_ENCHANTS.get(random.nextInt(MID_TIER_ENCHANTS.size()));
            giveBook(player, enchant);
            player.sendSystemMessage(Component.translatable("message.sydaza.lottery_book"));
            return;
        }
        // Jackpot — emeralds plus an enchanted book.
        giveItem(player, new ItemStack(Items.EMERALD, 24));
        giveBook(player, MID_TIER_ENCHANTS.get(random.nextInt(MID_TIER_ENCHANTS.size())));
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.sendSystemMessage(Component.translatable("message.sydaza.lottery_jackpot"));
    }

    private void giveBook(ServerPlayer player, ResourceKey<Enchantment> enchantment) {
        // If the key cannot be resolved in this server's registry, no book is given, but the
        // caller still sends its message.
        Optional<Holder<Enchantment>> holder = ModEnchantments.getHolder(player.serverLevel().registryAccess(), enchantment);
        if (holder.isEmpty()) {
            return;
        }
        // Every book prize carries its enchantment at level 1.
        ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder.get(), 1));
        giveItem(player, book);
    }

    private void giveItem(ServerPlayer player, ItemStack stack) {
        // The stack passed to add is the one dropped, so what the inventory could not hold lands
        // at the player's feet instead of being lost.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}

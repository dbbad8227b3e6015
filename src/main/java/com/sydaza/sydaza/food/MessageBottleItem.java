/*
 * An item that, when used on the server, rolls the bouteille_a_la_mer loot table with the player
 * as the gift's recipient. It hands over everything rolled, plays a page-turn sound and shows a
 * translated message above the hotbar. On both sides the used bottle is swapped for an empty glass
 * bottle. Its tooltip adds one grey translated line.
 */
package com.sydaza.sydaza.food;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * La bouteille à la mer, repêchée dans les lacs souterrains : on la débouche pour lire ce
 * qu'elle contient (table {@code sydaza:gameplay/bouteille_a_la_mer}) et il reste un flacon vide.
 */
public class MessageBottleItem extends Item {

    /**
     * The key names the table by id only. The table itself is looked up on each use from the
     * reloadable registries, so a data-pack reload changes what later bottles give.
     */
    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "gameplay/bouteille_a_la_mer"));

    public MessageBottleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Loot is rolled only when both the player and the level are server-side. The client only
        // returns success so the use animates.
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel server) {
            // The GIFT parameter set requires ORIGIN and THIS_ENTITY, both supplied here. Leaving
            // a required parameter out would make create throw.
            LootParams params = new LootParams.Builder(server)
                    .withParameter(LootContextParams.ORIGIN, player.position())
                    .withParameter(LootContextParams.THIS_ENTITY, player)
                    .create(LootContextParamSets.GIFT);
            // An id with no table behind it gives the empty loot table, so the bottle then yields
            // nothing but still plays its sound and message.
            LootTable table = server.getServer().reloadableRegistries().getLootTable(LOOT);
            for (ItemStack found : table.getRandomItems(params)) {
                // A full inventory drops the contents at the player's feet.
                if (!serverPlayer.getInventory().add(found)) {
                    serverPlayer.drop(found, false);
                }
            }
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8F, 1.0F);
            // Passing true shows the text on the action bar above the hotbar instead of in chat.
            serverPlayer.displayClientMessage(Component.translatable("message.sydaza.bouteille_a_la_mer")
                    .withStyle(ChatFormatting.AQUA), true);
        }
        // One bottle is opened; its empty glass comes back (kept in creative).
        return InteractionResultHolder.sidedSuccess(
                ItemUtils.createFilledResult(stack, player, new ItemStack(Items.GLASS_BOTTLE)), level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.bouteille_a_la_mer").withStyle(ChatFormatting.GRAY));
    }
}

/*
 * An item that, when used on the server, picks a faction, finds the nearest base of that faction's
 * camp type around the player and swaps one ledger for a map marked with a red X pointing at it.
 * The faction comes from the stack's custom data, which `of` writes and `culprit` reads back. A
 * blank ledger falls back to the enemy of the player's allegiance, or to IGNEEN. `campType` maps a
 * faction to the base type searched here, and the raid ruins feature uses the same mapping to
 * choose its culprit.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * "Le registre des pillards" : clic droit → une carte vers le camp le plus proche
 * de la faction inscrite, puis le registre est consommé. Le camp est cherché dans
 * {@link ColonySavedData}.
 */
public class RaiderLedgerItem extends Item {

    /**
     * Custom-data key holding the faction id; `of` writes it and `culprit` reads it.
     */
    public static final String CULPRIT_KEY = "sydaza_culprit";
    /**
     * Search distance passed to `nearestBase` from the player's position when looking for a camp.
     */
    private static final double SEARCH = 3000D;

    public RaiderLedgerItem(Properties properties) {
        super(properties);
    }

    /** Un registre déjà marqué de la faction donnée. */
    public static ItemStack of(Faction culprit) {
        // The faction's `id` string is stored rather than the enum constant, and `culprit` matches
        // on that same field.
        ItemStack stack = new ItemStack(StructureContent.REGISTRE_DES_PILLARDS.get());
        net.minecraft.world.item.component.CustomData.update(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putString(CULPRIT_KEY, culprit.id));
        return stack;
    }

    /** Faction inscrite dans le registre (null = page vierge). */
    @Nullable
    public static Faction culprit(ItemStack stack) {
        var data = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        // No custom data or no key means a blank page, shown as null.
        if (data == null || !data.contains(CULPRIT_KEY)) return null;
        String id = data.copyTag().getString(CULPRIT_KEY);
        // A stored id that matches no faction also gives null, so the ledger then behaves as
        // blank.
        for (Faction f : Faction.values()) if (f.id.equals(id)) return f;
        return null;
    }

    /** Type de base recherché pour le camp de la faction donnée. */
    public static String campType(Faction people) {
        // Any faction other than IGNEEN maps to "camp"; for example, MYCILIAN searches for "camp"
        // bases.
        return people == Faction.IGNEEN ? "outpost" : "camp";
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The lookup and the swap happen only on the server.
        if (level instanceof ServerLevel sl) {
            Faction culprit = culprit(held);
            if (culprit == null) {
                // Page vierge : l'ennemi de son propre peuple, sinon les Igneens.
                Faction own = com.sydaza.sydaza.colony.FactionData.allegiance(player);
                // A player with no allegiance gets IGNEEN, the same default as a blank ledger.
                culprit = own != null ? own.enemy() : Faction.IGNEEN;
            }
            ColonySavedData.Base camp = ColonySavedData.get(sl).nearestBase(
                    sl, player.blockPosition(), SEARCH, campType(culprit));
            // No camp found: the ledger is kept and the use fails, with a greyed status-bar
            // message naming the faction.
            if (camp == null) {
                player.displayClientMessage(Component.translatable(
                        "message.sydaza.registre_des_pillards.none",
                        Component.translatable(culprit.translationKey()))
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(held);
            }
            // Carte vers le camp, marquée d'une croix rouge.
            ItemStack carte = com.sydaza.sydaza.colony.MapHelper.make(
                    sl, camp.pos(),
                    Component.translatable("map.sydaza.raider_camp_" + culprit.id),
                    net.minecraft.world.level.saveddata.maps.MapDecorationTypes.RED_X);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.9f);
            player.displayClientMessage(Component.translatable(
                    "message.sydaza.registre_des_pillards.drawn")
                    .withStyle(ChatFormatting.GOLD), true);
            // Le registre est consommé, la carte prend sa place.
            held.consume(1, player);
            // With a stack of one, the emptied hand slot receives the map directly.
            if (held.isEmpty()) return InteractionResultHolder.consume(carte);
            // Otherwise the remaining ledgers stay in hand, and the map goes to the inventory or
            // is dropped if there is no room.
            if (!player.getInventory().add(carte)) player.drop(carte, false);
            return InteractionResultHolder.consume(held);
        }
        // On the client nothing is looked up or consumed.
        return InteractionResultHolder.success(held);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        Faction culprit = culprit(stack);
        // A marked ledger shows its faction in red above the generic line; a blank one shows only
        // the generic line.
        if (culprit != null) {
            tooltip.add(Component.translatable("tooltip.sydaza.registre_des_pillards.culprit",
                    Component.translatable(culprit.translationKey()))
                    .withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.translatable("tooltip.sydaza.registre_des_pillards")
                .withStyle(ChatFormatting.GRAY));
    }
}

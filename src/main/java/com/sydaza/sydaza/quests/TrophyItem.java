/*
 * Trophy items whose stacks carry their story in custom data: raidTrophy stores the champion's
 * name as JSON, the people's ordinal and a day, and conquestTrophy stores an owner string.
 * appendHoverText reads the same keys back to build the tooltip, and every trophy renders with the
 * enchantment glint.
 */
package com.sydaza.sydaza.quests;

import com.sydaza.sydaza.colony.Faction;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * Trophées : le trophée de raid porte son acte (le nom du champion,
 * le peuple, le jour) ; le trophée de conquête porte son propriétaire.
 */
public class TrophyItem extends Item {
    /**
     * These keys are both written by the factory methods and read by the tooltip, so renaming one
     * makes the tooltip miss data on existing stacks.
     */
    public static final String CHAMPION = "sydaza_champion";
    public static final String VILLAGE = "sydaza_village";
    public static final String DAY = "sydaza_day";

    public TrophyItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    /**
     * The people is stored by ordinal, so reordering Faction changes which people old trophies
     * show. The champion name also becomes an argument of the item name, so it appears in the
     * title as well as in the data.
     */
    public static ItemStack raidTrophy(Component championName,
                                       Faction village, long day) {
        ItemStack stack = new ItemStack(QuestItems.RAID_TROPHY.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(CHAMPION,
            Component.Serializer.toJson(championName,
                RegistryAccess.EMPTY));
        tag.putInt(VILLAGE, village.ordinal());
        tag.putLong(DAY, day);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.ITEM_NAME,
            Component.translatable("item.sydaza.trophee_de_raid.named", championName));
        return stack;
    }

    public static final String OWNER = "sydaza_owner";

    /**
     * The item itself is chosen by people; only the owner string goes into the custom data.
     */
    public static ItemStack conquestTrophy(Faction people, String owner) {
        ItemStack stack = new ItemStack(QuestItems.conquestTrophy(people));
        CompoundTag tag = new CompoundTag();
        tag.putString(OWNER, owner);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Stacks without custom data read as an empty tag, so none of the conditional lines are
        // added.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA,
            CustomData.EMPTY).copyTag();
        if (tag.contains(VILLAGE)) {
            // An ordinal that no longer resolves drops the people line, but the day line is still
            // shown.
            Faction village = Faction.byOrdinal(tag.getInt(VILLAGE));
            if (village != null) {
                tooltip.add(Component.translatable("tooltip.sydaza.trophee_de_raid.village",
                    Component.translatable(village.translationKey())).withStyle(ChatFormatting.GRAY));
            }
            tooltip.add(Component.translatable("tooltip.sydaza.trophee_de_raid.day",
                tag.getLong(DAY)).withStyle(ChatFormatting.DARK_GRAY));
        }
        if (tag.contains(OWNER)) {
            tooltip.add(Component.translatable("tooltip.sydaza.trophee_de_conquete.owner",
                tag.getString(OWNER)).withStyle(ChatFormatting.GOLD));
        }
        // The description and morale lines are added for every trophy, whatever data it holds.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable("tooltip.sydaza.trophy_morale")
            .withStyle(ChatFormatting.DARK_AQUA));
    }
}

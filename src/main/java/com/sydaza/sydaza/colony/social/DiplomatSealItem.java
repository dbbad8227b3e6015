/*
 * Item that can be bound to one colony, holding its dimension name, packed center position and
 * faction in the stack's custom data component. bind writes that record and promise reads it back.
 * A blank or unreadable seal reads as null, and the glint and tooltip both depend on that result.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.colony.Faction;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Pieczęć dyplomatyczna.
 *
 * Wiąże się z kolonią danego ludu; dane trzyma w CustomData NBT.
 */
public class DiplomatSealItem extends Item {

    public DiplomatSealItem(Properties properties) { super(properties); }

    /**
     * The seal record sits under this one key inside custom data, so other custom entries on the
     * stack are preserved.
     */
    private static final String TAG = "sydaza_seal";

    /** Odczytana pieczęć. */
    public record Promise(String dimension, BlockPos center, Faction faction) {}

    @Nullable
    public static Promise promise(ItemStack stack) {
        // Works on a copy of the stored tag; a stack with no seal key counts as blank.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!root.contains(TAG)) return null;

        CompoundTag seal  = root.getCompound(TAG);
        // If Faction.byOrdinal yields null for the stored number, the seal reads as blank.
        Faction faction = Faction.byOrdinal(seal.getInt("faction"));
        if (faction == null) return null;

        return new Promise(seal.getString("dimension"), BlockPos.of(seal.getLong("center")), faction);
    }

    public static void bind(ItemStack stack, String dimension, BlockPos center, Faction to) {
        // Copies existing data, replaces only the seal entry, and writes the whole tag back
        // through stack.set.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag seal  = new CompoundTag();
        seal.putString("dimension", dimension);
        seal.putLong(  "center",    center.asLong());
        seal.putInt(   "faction",   to.ordinal());
        root.put(TAG, seal);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Bound seals glint and blank ones do not.
     */
    @Override public boolean isFoil(ItemStack stack) { return promise(stack) != null; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        Promise p = promise(stack);
        if (p == null) {
            tooltip.add(Component.translatable("tooltip.sydaza.seal_blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Nazwa kolonii i jej lud
        tooltip.add(Component.translatable("tooltip.sydaza.seal_bound",
                SocialNames.of(p.faction(), p.center()),
                Component.translatable(p.faction().translationKey()))
                .withStyle(ChatFormatting.GOLD));
        // The second line names the enemy of the bound colony's faction.
        tooltip.add(Component.translatable("tooltip.sydaza.seal_next", Component.translatable(p.faction().enemy().translationKey()))
                .withStyle(ChatFormatting.GRAY));
    }
}

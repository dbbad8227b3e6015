package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.colony.Faction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * La cape qui se porte dans l'emplacement du dos. Elle retient, par porteur, le dernier moment
 * où elle était portée (cf. {@link #recentlyWorn}).
 */
public class PeopleCapeItem extends Item implements ICurioItem {

    public static final double VISIBILITY = 0.75D;

    /** Le dernier tick de jeu où chaque porteur avait une cape sur le dos. */
    private static final Map<UUID, Long> WORN = new HashMap<>();

    private final Faction faction;

    public PeopleCapeItem(Faction faction) {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)
                .fireResistant());
        this.faction = faction;
    }

    public Faction faction() {
        return faction;
    }

    /* Toutes les dix ticks, côté serveur, note l'heure de jeu du porteur. */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        // Stamped every 10 ticks, so a worn cape's stamp is never more than about 10 ticks old.
        // That is well inside the 20-tick window of recentlyWorn.
        if (!wearer.level().isClientSide && wearer.tickCount % 10 == 0) {
            WORN.put(wearer.getUUID(), wearer.level().getGameTime());
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!slotContext.entity().level().isClientSide) {
            // Removing the stamp makes recentlyWorn false at once instead of after 20 ticks.
            WORN.remove(slotContext.entity().getUUID());
        }
    }

    /** La cape était-elle portée il y a au plus 20 ticks ? */
    static boolean recentlyWorn(LivingEntity entity) {
        Long at = WORN.get(entity.getUUID());
        long now = entity.level().getGameTime();
        // A stamp later than this level's current time is rejected rather than counted as recent.
        return at != null && now - at <= 20L && now >= at;
    }

    /** Oublie ce porteur. */
    static void forget(UUID player) {
        WORN.remove(player);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.cape").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.sydaza.curio_slot.back").withStyle(ChatFormatting.GRAY));
    }
}

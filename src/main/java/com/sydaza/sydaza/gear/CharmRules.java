/*
 * Blocks a charm from being equipped when the wearer already has the same item in a different
 * curio slot. On each CurioCanEquipEvent it looks through the entity's curio inventory for the
 * same item, and sets the result to FALSE on a match.
 */
package com.sydaza.sydaza.gear;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioCanEquipEvent;

/**
 * At most one of each charm item: a charm cannot be equipped while the same
 * item is already worn in another curio slot.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class CharmRules {

    /**
     * Items tagged curios:charm are the only ones this rule limits.
     */
    public static final TagKey<Item> CHARMS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("curios", "charm"));

    private CharmRules() {
    }

    @SubscribeEvent
    public static void onCanEquip(final CurioCanEquipEvent event) {
        final ItemStack stack = event.getStack();
        // Only ever turns a result into FALSE, and skips stacks that are already denied, so it
        // never overrides another handler's veto.
        if (!stack.is(CHARMS) || event.getEquipResult() == TriState.FALSE) {
            return;
        }

        final SlotContext slot = event.getSlotContext();
        // A worn copy counts only if its slot differs by identifier or index, so re-checking a
        // charm in its own slot does not block it; an entity without a curio inventory yields
        // false.
        final boolean wornElsewhere = CuriosApi.getCuriosInventory(slot.entity())
                .map(inventory -> inventory.findCurios(equipped -> equipped.is(stack.getItem())).stream()
                        .anyMatch(equipped -> !equipped.slotContext().identifier().equals(slot.identifier())
                                || equipped.slotContext().index() != slot.index()))
                .orElse(false);

        if (wornElsewhere) {
            event.setEquipResult(TriState.FALSE);
        }
    }
}

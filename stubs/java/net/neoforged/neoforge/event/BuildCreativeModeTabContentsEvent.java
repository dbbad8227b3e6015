// Stand-in for NeoForge 21.1's BuildCreativeModeTabContentsEvent: fired per tab; listeners add stacks to it.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tab = tab;
        this.tabKey = tabKey;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * The visibility argument is ignored here; NeoForge's event uses it to put the stack in the
     * tab, its search list, or both.
     */
    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.getCount() != 1) throw new IllegalArgumentException("The stack count must be 1");
        entries.add(stack);
    }

    /** Stand-in hook: the stacks listeners added, in order. */
    public List<ItemStack> getAddedStacks() {
        return Collections.unmodifiableList(entries);
    }
}

// Stand-in for NeoForge 21.1's RegisterItemDecorationsEvent: records item decorators per item (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    private final Map<Item, List<IItemDecorator>> decorators;

    public RegisterItemDecorationsEvent() {
        this(new LinkedHashMap<>());
    }

    public RegisterItemDecorationsEvent(Map<Item, List<IItemDecorator>> decorators) {
        this.decorators = decorators;
    }

    public void register(ItemLike itemLike, IItemDecorator decorator) {
        decorators.computeIfAbsent(itemLike.asItem(), item -> new ArrayList<>()).add(decorator);
    }

    /** Stand-in hook: the decorators registered. */
    public Map<Item, List<IItemDecorator>> getDecorators() {
        return decorators;
    }
}

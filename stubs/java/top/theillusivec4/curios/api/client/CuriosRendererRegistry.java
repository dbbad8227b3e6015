// Stand-in for Curios 9's CuriosRendererRegistry: the renderer of each curio item.
package top.theillusivec4.curios.api.client;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new ConcurrentHashMap<>();
    private static final Map<Item, ICurioRenderer> CREATED = new ConcurrentHashMap<>();

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
        CREATED.remove(item);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = RENDERERS.get(item);
        if (supplier == null) return Optional.empty();
        // This stub builds the renderer on first lookup, while Curios builds all renderers up
        // front in load().
        return Optional.of(CREATED.computeIfAbsent(item, i -> supplier.get()));
    }
}

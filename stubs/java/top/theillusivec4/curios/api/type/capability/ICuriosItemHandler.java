// Stand-in for Curios 9's ICuriosItemHandler: an entity's curio slots, by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    LivingEntity getWearer();

    void setEquippedCurio(String identifier, int index, ItemStack stack);

    default boolean isEquipped(Item item) {
        return isEquipped(stack -> stack.getItem() == item);
    }

    default boolean isEquipped(Predicate<ItemStack> filter) {
        return findFirstCurio(filter).isPresent();
    }

    default Optional<SlotResult> findFirstCurio(Item item) {
        return findFirstCurio(stack -> stack.getItem() == item);
    }

    default Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        List<SlotResult> found = findCurios(filter);
        return found.isEmpty() ? Optional.empty() : Optional.of(found.getFirst());
    }

    default List<SlotResult> findCurios(Item item) {
        return findCurios(stack -> stack.getItem() == item);
    }

    List<SlotResult> findCurios(Predicate<ItemStack> filter);
}

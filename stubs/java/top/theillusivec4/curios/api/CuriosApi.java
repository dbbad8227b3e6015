// Stand-in for Curios 9's CuriosApi: the curios inventory of an entity (players have one).
package top.theillusivec4.curios.api;

import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.CuriosInventory;

public final class CuriosApi {
    public static final String MODID = "curios";

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Player)) return Optional.empty();
        return Optional.of(CuriosInventory.of(livingEntity));
    }
}

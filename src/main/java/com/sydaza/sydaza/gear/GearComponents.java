package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.common.ModRegistries;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.ExtraCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Les composants de données portés par l'équipement. */
public final class GearComponents {

    /**
     * Charge of the drill (0…64, see DrillPickaxeItem). Saved with the stack and synced, so the
     * client's tooltip and gauge read it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DRILL_CHARGE =
            ModRegistries.DATA_COMPONENTS.register("charge_de_forage", () ->
                    DataComponentType.<Integer>builder()
                            .persistent(ExtraCodecs.NON_NEGATIVE_INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT)
                            .build());

    private GearComponents() {}

    // Loading the class is enough: the holder is registered through the deferred register.
    static void init() {}
}

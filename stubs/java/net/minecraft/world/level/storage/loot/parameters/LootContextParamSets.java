// Stand-in for Minecraft 1.21.1's LootContextParamSets: plain, the sets by name.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;

public class LootContextParamSets {
    private static final Map<ResourceLocation, LootContextParamSet> REGISTRY = new HashMap<>();

    public static final LootContextParamSet EMPTY = register("empty", b -> { });
    public static final LootContextParamSet CHEST = register("chest", b -> b
            .required(LootContextParams.ORIGIN).optional(LootContextParams.THIS_ENTITY)
            .optional(LootContextParams.ATTACKING_ENTITY));
    public static final LootContextParamSet FISHING = register("fishing", b -> b
            .required(LootContextParams.ORIGIN).required(LootContextParams.TOOL)
            .optional(LootContextParams.THIS_ENTITY).optional(LootContextParams.ATTACKING_ENTITY));
    public static final LootContextParamSet GIFT = register("gift", b -> b
            .required(LootContextParams.ORIGIN).required(LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet ARCHAEOLOGY = register("archaeology", b -> b
            .required(LootContextParams.ORIGIN).optional(LootContextParams.THIS_ENTITY)
            .optional(LootContextParams.TOOL));
    public static final LootContextParamSet ENTITY = register("entity", b -> b
            .required(LootContextParams.THIS_ENTITY).required(LootContextParams.ORIGIN)
            .required(LootContextParams.DAMAGE_SOURCE).optional(LootContextParams.ATTACKING_ENTITY)
            .optional(LootContextParams.DIRECT_ATTACKING_ENTITY).optional(LootContextParams.LAST_DAMAGE_PLAYER));
    public static final LootContextParamSet BLOCK = register("block", b -> b
            .required(LootContextParams.BLOCK_STATE).required(LootContextParams.ORIGIN)
            .required(LootContextParams.TOOL).optional(LootContextParams.THIS_ENTITY)
            .optional(LootContextParams.BLOCK_ENTITY).optional(LootContextParams.EXPLOSION_RADIUS));
    public static final LootContextParamSet ALL_PARAMS = register("generic", b -> b
            .optional(LootContextParams.THIS_ENTITY).optional(LootContextParams.LAST_DAMAGE_PLAYER)
            .optional(LootContextParams.DAMAGE_SOURCE).optional(LootContextParams.ATTACKING_ENTITY)
            .optional(LootContextParams.DIRECT_ATTACKING_ENTITY).optional(LootContextParams.ORIGIN)
            .optional(LootContextParams.BLOCK_STATE).optional(LootContextParams.BLOCK_ENTITY)
            .optional(LootContextParams.TOOL).optional(LootContextParams.EXPLOSION_RADIUS));

    private static LootContextParamSet register(String name, Consumer<LootContextParamSet.Builder> setup) {
        LootContextParamSet.Builder builder = LootContextParamSet.builder();
        setup.accept(builder);
        LootContextParamSet set = builder.build();
        REGISTRY.put(ResourceLocation.withDefaultNamespace(name), set);
        return set;
    }

    /**
     * Minecraft also defines sets this stub never registers, such as command, selector and barter,
     * so looking up those ids here gives null.
     */
    public static LootContextParamSet get(ResourceLocation name) {
        return REGISTRY.get(name);
    }
}

// Stand-in for Minecraft 1.21.1's LootItemCondition: plain, conditions read by "condition" from JSON.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = ResourceLocation.CODEC.dispatch("condition",
            c -> LootItemConditions.idOf(c.getType()), id -> {
                // An unknown type has no codec: decoding reports an error.
                LootItemConditionType type = LootItemConditions.byId(id);
                return type == null ? null : type.codec();
            });

    LootItemConditionType getType();
}

// Stand-in for Minecraft 1.21.1's LootItemConditionType: plain, only what the conditions need.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

public record LootItemConditionType(MapCodec<? extends LootItemCondition> codec) {
}

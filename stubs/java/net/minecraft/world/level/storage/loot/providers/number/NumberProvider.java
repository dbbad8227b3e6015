// Stand-in for Minecraft 1.21.1's NumberProvider: plain, only what the loot tables need.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.loot.LootContext;

public interface NumberProvider {
    float getFloat(LootContext context);

    default int getInt(LootContext context) {
        return Mth.floor(getFloat(context) + 0.5F);
    }
}

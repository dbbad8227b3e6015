// Stand-in for Minecraft 1.21.1's RecipeSerializer: registered in BuiltInRegistries.RECIPE_SERIALIZER.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * Only smelting is registered in this stub, whereas Minecraft also registers the other vanilla
     * recipe serializers.
     */
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting",
            new AbstractCookingRecipe.Serializer<>(SmeltingRecipe::new, 200));

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String name, S serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(name), serializer);
    }
}

// Stand-in for TerraBlender's Region: a named, weighted region whose addBiomes hands each climate
// point and biome to the mapper it is given.
package terrablender.api;

import com.mojang.datafixers.util.Pair;
import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

public abstract class Region {
    public static final ResourceKey<Biome> DEFERRED_PLACEHOLDER = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("terrablender", "deferred_placeholder"));

    private final ResourceLocation name;
    private final RegionType type;
    private final int weight;

    public Region(ResourceLocation name, RegionType type, int weight) {
        this.name = name;
        this.type = type;
        this.weight = weight;
    }

    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
    }

    protected void addBiome(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper,
                            Climate.ParameterPoint parameters, ResourceKey<Biome> biome) {
        mapper.accept(Pair.of(parameters, biome));
    }

    protected void addBiome(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper,
                            Climate.Parameter temperature, Climate.Parameter humidity,
                            Climate.Parameter continentalness, Climate.Parameter erosion,
                            Climate.Parameter weirdness, Climate.Parameter depth, float offset,
                            ResourceKey<Biome> biome) {
        addBiome(mapper, Climate.parameters(temperature, humidity, continentalness, erosion, depth, weirdness,
                offset), biome);
    }

    public ResourceLocation getName() {
        return name;
    }

    public RegionType getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }
}

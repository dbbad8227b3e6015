// Stand-in for Minecraft 1.21.1's StructureTemplatePool: plain weighted elements, read from
// data/*/worldgen/template_pool JSON ({"fallback", "elements": [{"weight", "element"}]}).
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Minecraft's pool can also measure its largest element through getMaxSize; this one cannot.
 */
public class StructureTemplatePool {
    private static final Codec<Pair<StructurePoolElement, Integer>> WEIGHTED_ELEMENT = RecordCodecBuilder.create(i -> i.group(
            StructurePoolElement.CODEC.fieldOf("element").forGetter(Pair::getFirst),
            Codec.intRange(1, 150).fieldOf("weight").forGetter(Pair::getSecond)
    ).apply(i, Pair::of));

    /**
     * A missing fallback defaults to minecraft:empty here, whereas Minecraft's codec requires the
     * field and resolves it to a pool holder.
     */
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("fallback", ResourceLocation.withDefaultNamespace("empty"))
                    .forGetter(p -> p.fallback),
            WEIGHTED_ELEMENT.listOf().fieldOf("elements").forGetter(p -> p.rawTemplates)
    ).apply(i, StructureTemplatePool::new));

    static {
        RegistryAccess.registerDataCodec(Registries.TEMPLATE_POOL, DIRECT_CODEC);
    }

    // The stand-in keeps the fallback pool by id rather than as a holder.
    private final ResourceLocation fallback;
    private List<Pair<StructurePoolElement, Integer>> rawTemplates;
    private final List<StructurePoolElement> templates = new ArrayList<>();

    public StructureTemplatePool(ResourceLocation fallback, List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.fallback = fallback;
        this.rawTemplates = rawTemplates;
        for (Pair<StructurePoolElement, Integer> pair : rawTemplates) {
            for (int n = 0; n < pair.getSecond(); n++) templates.add(pair.getFirst());
        }
    }

    public ResourceLocation getFallbackId() {
        return fallback;
    }

    public int size() {
        return templates.size();
    }

    public StructurePoolElement getRandomTemplate(RandomSource random) {
        return templates.get(random.nextInt(templates.size()));
    }

    public List<StructurePoolElement> getShuffledTemplates(RandomSource random) {
        List<StructurePoolElement> copy = new ArrayList<>(templates);
        for (int n = copy.size() - 1; n > 0; n--) Collections.swap(copy, n, random.nextInt(n + 1));
        return copy;
    }

    /**
     * Minecraft's terrain matching projection also carries a gravity processor; here each
     * projection holds only its name.
     */
    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"),
        RIGID("rigid");

        public static final Codec<Projection> CODEC = Codec.STRING.comapFlatMap(name -> {
            for (Projection p : values()) {
                if (p.name.equals(name)) return com.mojang.serialization.DataResult.success(p);
            }
            return com.mojang.serialization.DataResult.error(() -> "Unknown projection: " + name);
        }, Projection::getName);

        private final String name;

        Projection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

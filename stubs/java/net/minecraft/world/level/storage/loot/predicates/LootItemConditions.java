// Stand-in for Minecraft 1.21.1's LootItemConditions: plain, the condition types the stand-in reads
// (random_chance, inverted, any_of, all_of, killed_by_player), kept by id.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.NumberProviders;

/**
 * Only five condition types are registered here, so loot JSON that uses another vanilla type, such
 * as match_tool or survives_explosion, fails to decode in this stub, whereas Minecraft reads them.
 */
public class LootItemConditions {
    private static final Map<ResourceLocation, LootItemConditionType> TYPES = new LinkedHashMap<>();

    public static final LootItemConditionType INVERTED = register("inverted", InvertedLootItemCondition.CODEC);
    public static final LootItemConditionType ANY_OF = register("any_of", AnyOfCondition.CODEC);
    public static final LootItemConditionType ALL_OF = register("all_of", AllOfCondition.CODEC);
    public static final LootItemConditionType RANDOM_CHANCE = register("random_chance", LootItemRandomChanceCondition.CODEC);
    public static final LootItemConditionType KILLED_BY_PLAYER = register("killed_by_player", LootItemKilledByPlayerCondition.CODEC);

    private static LootItemConditionType register(String name, MapCodec<? extends LootItemCondition> codec) {
        return register(ResourceLocation.withDefaultNamespace(name), new LootItemConditionType(codec));
    }

    // Also the hook through which other condition types (e.g. NeoForge's) are made readable.
    public static synchronized LootItemConditionType register(ResourceLocation id, LootItemConditionType type) {
        // A repeated id silently replaces the earlier type here, whereas Minecraft's registry
        // refuses a duplicate key.
        TYPES.put(id, type);
        return type;
    }

    static synchronized LootItemConditionType byId(ResourceLocation id) {
        return TYPES.get(id);
    }

    static synchronized ResourceLocation idOf(LootItemConditionType type) {
        for (Map.Entry<ResourceLocation, LootItemConditionType> e : TYPES.entrySet()) {
            if (e.getValue() == type) return e.getKey();
        }
        throw new IllegalStateException("Unregistered loot condition type");
    }

    public record InvertedLootItemCondition(LootItemCondition term) implements LootItemCondition {
        static final MapCodec<InvertedLootItemCondition> CODEC = Codec.lazyInitialized(() -> LootItemCondition.DIRECT_CODEC)
                .fieldOf("term").xmap(InvertedLootItemCondition::new, InvertedLootItemCondition::term);

        @Override
        public LootItemConditionType getType() {
            return INVERTED;
        }

        @Override
        public boolean test(LootContext context) {
            return !term.test(context);
        }
    }

    public record AnyOfCondition(List<LootItemCondition> terms) implements LootItemCondition {
        static final MapCodec<AnyOfCondition> CODEC = Codec.lazyInitialized(() -> LootItemCondition.DIRECT_CODEC)
                .listOf().fieldOf("terms").xmap(AnyOfCondition::new, AnyOfCondition::terms);

        @Override
        public LootItemConditionType getType() {
            return ANY_OF;
        }

        @Override
        public boolean test(LootContext context) {
            for (LootItemCondition term : terms) {
                if (term.test(context)) return true;
            }
            return false;
        }
    }

    public record AllOfCondition(List<LootItemCondition> terms) implements LootItemCondition {
        static final MapCodec<AllOfCondition> CODEC = Codec.lazyInitialized(() -> LootItemCondition.DIRECT_CODEC)
                .listOf().fieldOf("terms").xmap(AllOfCondition::new, AllOfCondition::terms);

        @Override
        public LootItemConditionType getType() {
            return ALL_OF;
        }

        @Override
        public boolean test(LootContext context) {
            for (LootItemCondition term : terms) {
                if (!term.test(context)) return false;
            }
            return true;
        }
    }

    public record LootItemRandomChanceCondition(NumberProvider chance) implements LootItemCondition {
        static final MapCodec<LootItemRandomChanceCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                NumberProviders.CODEC.fieldOf("chance").forGetter(LootItemRandomChanceCondition::chance)
        ).apply(i, LootItemRandomChanceCondition::new));

        @Override
        public LootItemConditionType getType() {
            return RANDOM_CHANCE;
        }

        @Override
        public boolean test(LootContext context) {
            return context.getRandom().nextFloat() < chance.getFloat(context);
        }
    }

    public record LootItemKilledByPlayerCondition() implements LootItemCondition {
        static final MapCodec<LootItemKilledByPlayerCondition> CODEC = MapCodec.unit(LootItemKilledByPlayerCondition::new);

        @Override
        public LootItemConditionType getType() {
            return KILLED_BY_PLAYER;
        }

        @Override
        public boolean test(LootContext context) {
            return context.hasParam(LootContextParams.LAST_DAMAGE_PLAYER);
        }
    }
}

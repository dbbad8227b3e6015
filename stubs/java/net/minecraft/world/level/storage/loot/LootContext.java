// Stand-in for Minecraft 1.21.1's LootContext (with NeoForge's queried table id): plain, one roll's
// parameters, random and the registry lookup nested tables are read from.
package net.minecraft.world.level.storage.loot;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final HolderGetter.Provider lootDataResolver;
    private final Set<LootTable> visitedTables = new HashSet<>();
    private ResourceLocation queriedLootTableId;

    LootContext(LootParams params, RandomSource random, HolderGetter.Provider lootDataResolver,
                ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.lootDataResolver = lootDataResolver;
        this.queriedLootTableId = queriedLootTableId;
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.hasParam(param);
    }

    public <T> T getParam(LootContextParam<T> param) {
        return params.getParameter(param);
    }

    public <T> T getParamOrNull(LootContextParam<T> param) {
        return params.getParamOrNull(param);
    }

    public HolderGetter.Provider getResolver() {
        return lootDataResolver;
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getLuck() {
        return params.getLuck();
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public void setQueriedLootTableId(ResourceLocation queriedLootTableId) {
        if (this.queriedLootTableId == null && queriedLootTableId != null) this.queriedLootTableId = queriedLootTableId;
    }

    // A table that is already being rolled is not entered again (guards against reference loops).
    boolean pushVisitedTable(LootTable table) {
        return visitedTables.add(table);
    }

    void popVisitedTable(LootTable table) {
        visitedTables.remove(table);
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;
        private ResourceLocation queriedLootTableId;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) random = RandomSource.create(seed);
            return this;
        }

        public Builder withOptionalRandomSource(RandomSource random) {
            this.random = random;
            return this;
        }

        public Builder withQueriedLootTableId(ResourceLocation id) {
            this.queriedLootTableId = id;
            return this;
        }

        public ServerLevel getLevel() {
            return params.getLevel();
        }

        /**
         * The sequence argument is ignored in this stub: without an explicit random it always
         * takes the level's random, whereas Minecraft first falls back to the level's random
         * sequence named by that argument.
         */
        public LootContext create(Optional<ResourceLocation> sequence) {
            ServerLevel level = params.getLevel();
            RandomSource source = random != null ? random : level.getRandom();
            return new LootContext(params, source, level.registryAccess().asGetterLookup(), queriedLootTableId);
        }
    }
}

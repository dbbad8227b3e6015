// Stand-in for Minecraft 1.21.1's LootContextParamSet: plain required/allowed parameter sets.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.HashSet;
import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> union = new HashSet<>(required);
        union.addAll(optional);
        this.all = Set.copyOf(union);
    }

    public boolean isAllowed(LootContextParam<?> param) {
        return all.contains(param);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return all;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Set<LootContextParam<?>> required = new HashSet<>();
        private final Set<LootContextParam<?>> optional = new HashSet<>();

        public Builder required(LootContextParam<?> param) {
            if (optional.contains(param)) throw new IllegalArgumentException("Parameter " + param + " is already optional");
            required.add(param);
            return this;
        }

        public Builder optional(LootContextParam<?> param) {
            if (required.contains(param)) throw new IllegalArgumentException("Parameter " + param + " is already required");
            optional.add(param);
            return this;
        }

        public LootContextParamSet build() {
            return new LootContextParamSet(required, optional);
        }
    }
}

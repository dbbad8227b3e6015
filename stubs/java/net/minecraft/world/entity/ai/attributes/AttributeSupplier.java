// Stand-in for Minecraft 1.21.1's AttributeSupplier: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.ImmutableMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) {
        this.instances = ImmutableMap.copyOf(instances);
    }

    @Nullable
    private AttributeInstance get(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    // Attributes the entity has no base for read as their default (the game would refuse them).
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = get(attribute);
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = get(attribute);
        // Falls back to the default like getValue, whereas the game throws for an attribute
        // missing from the supplier.
        return instance != null ? instance.getBaseValue() : attribute.value().getDefaultValue();
    }

    public double getModifierValue(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = get(attribute);
        AttributeModifier m = instance == null ? null : instance.getModifier(id);
        if (m == null) throw new IllegalArgumentException("Can't find modifier " + id + " on attribute " + attribute);
        return m.amount();
    }

    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        AttributeInstance base = get(attribute);
        if (base == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.replaceFrom(base);
        return instance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = get(attribute);
        return instance != null && instance.getModifier(id) != null;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new HashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            builder.putAll(from.instances);
        }

        private AttributeInstance create(Holder<Attribute> attribute) {
            // Adding after build is allowed here, while the game freezes the builder on build and
            // throws for later additions.
            AttributeInstance instance = new AttributeInstance(attribute, i -> {
            });
            builder.put(attribute, instance);
            return instance;
        }

        public Builder add(Holder<Attribute> attribute) {
            create(attribute);
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            create(attribute).setBaseValue(value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return builder.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(builder);
        }
    }
}

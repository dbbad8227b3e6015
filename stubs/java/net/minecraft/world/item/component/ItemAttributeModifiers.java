// Stand-in for Minecraft 1.21.1's ItemAttributeModifiers: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);
    /**
     * Accepts only the object form with a "modifiers" field. Vanilla also decodes a bare list of
     * entries and then sets show_in_tooltip to true.
     */
    public static final Codec<ItemAttributeModifiers> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().fieldOf("modifiers").forGetter(ItemAttributeModifiers::modifiers),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(ItemAttributeModifiers::showInTooltip)
    ).apply(i, ItemAttributeModifiers::new)));
    /**
     * Sends the NBT form of CODEC. Vanilla writes the entries and flag with dedicated stream
     * codecs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemAttributeModifiers> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public ItemAttributeModifiers withTooltip(boolean showInTooltip) {
        return new ItemAttributeModifiers(modifiers, showInTooltip);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ItemAttributeModifiers withModifierAdded(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        ImmutableList.Builder<Entry> b = ImmutableList.builder();
        for (Entry e : modifiers) if (!e.matches(attribute, modifier.id())) b.add(e);
        b.add(new Entry(attribute, modifier, slot));
        return new ItemAttributeModifiers(b.build(), showInTooltip);
    }

    public void forEach(EquipmentSlotGroup slotGroup, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry e : modifiers) if (e.slot == slotGroup) action.accept(e.attribute, e.modifier);
    }

    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry e : modifiers) if (e.slot.test(slot)) action.accept(e.attribute, e.modifier);
    }

    public double compute(double base, EquipmentSlot slot) {
        double value = base;
        for (Entry e : modifiers) {
            if (!e.slot.test(slot)) continue;
            double amount = e.modifier.amount();
            value += switch (e.modifier.operation()) {
                case ADD_VALUE -> amount;
                case ADD_MULTIPLIED_BASE -> amount * base;
                case ADD_MULTIPLIED_TOTAL -> amount * value;
            };
        }
        return value;
    }

    public static class Builder {
        private final ImmutableList.Builder<Entry> entries = ImmutableList.builder();

        Builder() {
        }

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(entries.build(), true);
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Attribute.CODEC.fieldOf("type").forGetter(Entry::attribute),
                AttributeModifier.MAP_CODEC.forGetter(Entry::modifier),
                EquipmentSlotGroup.CODEC.optionalFieldOf("slot", EquipmentSlotGroup.ANY).forGetter(Entry::slot)
        ).apply(i, Entry::new));

        public boolean matches(Holder<Attribute> attribute, net.minecraft.resources.ResourceLocation id) {
            return attribute.equals(this.attribute) && modifier.is(id);
        }
    }
}

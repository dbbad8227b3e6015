// Stand-in for Minecraft 1.21.1's ItemEnchantments: enchantment holders and levels of a stack.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(), true);
    private static final Codec<Map<Holder<Enchantment>, Integer>> LEVELS_CODEC =
            Codec.unboundedMap(Enchantment.CODEC, Codec.intRange(0, Enchantment.MAX_LEVEL));
    private static final Codec<ItemEnchantments> FULL_CODEC = RecordCodecBuilder.create(i -> i.group(
            LEVELS_CODEC.fieldOf("levels").forGetter(e -> e.enchantments),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(e -> e.showInTooltip)
    ).apply(i, (levels, show) -> new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels), show)));
    public static final Codec<ItemEnchantments> CODEC = Codec.withAlternative(FULL_CODEC,
            LEVELS_CODEC.xmap(levels -> new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels), true), e -> e.enchantments));
    /**
     * The network form is the full codec run with registries, unlike Minecraft, which streams the
     * level map and the tooltip flag directly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;
    final boolean showInTooltip;

    ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    /**
     * Matches the holder itself first, then any key with the same enchantment value or the same
     * registry key, so an equal enchantment under another holder still counts; Minecraft looks up
     * only the exact holder.
     */
    static Holder<Enchantment> find(Object2IntLinkedOpenHashMap<Holder<Enchantment>> map, Holder<Enchantment> enchantment) {
        if (map.containsKey(enchantment)) return enchantment;
        for (Holder<Enchantment> h : map.keySet()) {
            if (h.value() == enchantment.value()
                    || h.unwrapKey().isPresent() && h.unwrapKey().equals(enchantment.unwrapKey())) return h;
        }
        return null;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        Holder<Enchantment> h = find(enchantments, enchantment);
        return h == null ? 0 : enchantments.getInt(h);
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    public ItemEnchantments withTooltip(boolean showInTooltip) {
        return new ItemEnchantments(enchantments, showInTooltip);
    }

    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        if (!showInTooltip) return;
        // Lists entries in insertion order, whereas Minecraft orders the tooltip by the
        // enchantment tooltip_order tag and then adds the rest.
        for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.object2IntEntrySet()) {
            tooltip.accept(Enchantment.getFullname(e.getKey(), e.getIntValue()));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemEnchantments other && showInTooltip == other.showInTooltip
                && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntLinkedOpenHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments source) {
            this.enchantments.putAll(source.enchantments);
            this.showInTooltip = source.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> h = find(enchantments, enchantment);
            if (level <= 0) {
                if (h != null) enchantments.removeInt(h);
            } else {
                enchantments.put(h != null ? h : enchantment, Math.min(level, Enchantment.MAX_LEVEL));
            }
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) set(enchantment, Math.max(getLevel(enchantment), level));
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) {
            enchantments.keySet().removeIf(predicate);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            Holder<Enchantment> h = find(enchantments, enchantment);
            return h == null ? 0 : enchantments.getInt(h);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments), showInTooltip);
        }
    }
}

// Stand-in for Minecraft 1.21.1's ChargedProjectiles: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());
    public static final Codec<ChargedProjectiles> CODEC = Codec.lazyInitialized(
            () -> ItemStack.CODEC.listOf().xmap(ChargedProjectiles::new, c -> c.items));
    /**
     * Sends the NBT form of CODEC. Vanilla writes the stack list with ItemStack.STREAM_CODEC, so
     * the byte layout differs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChargedProjectiles> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final List<ItemStack> items;

    private ChargedProjectiles(List<ItemStack> items) {
        this.items = items;
    }

    public static ChargedProjectiles of(ItemStack stack) {
        return new ChargedProjectiles(List.of(stack.copy()));
    }

    public static ChargedProjectiles of(List<ItemStack> stacks) {
        return new ChargedProjectiles(stacks.stream().map(ItemStack::copy).toList());
    }

    public boolean contains(net.minecraft.world.item.Item item) {
        for (ItemStack s : items) if (s.is(item)) return true;
        return false;
    }

    public List<ItemStack> getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : items) out.add(s.copy());
        return out;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChargedProjectiles other && ItemStack.listMatches(items, other.items);
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (ItemStack s : items) h = 31 * h + ItemStack.hashItemAndComponents(s) + s.getCount();
        return h;
    }
}

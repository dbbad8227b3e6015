// Stand-in for Minecraft 1.21.1's MerchantOffers: plain, only what Sydaza calls.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    /**
     * Encodes a bare list, while Minecraft wraps the offers in a Recipes field of a compound.
     */
    public static final Codec<MerchantOffers> CODEC = Codec.lazyInitialized(
            () -> MerchantOffer.CODEC.listOf().xmap(MerchantOffers::new, l -> l));
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffers> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public MerchantOffers() {
    }

    private MerchantOffers(int size) {
        super(size);
    }

    private MerchantOffers(List<MerchantOffer> offers) {
        super(offers);
    }

    public MerchantOffers copy() {
        MerchantOffers out = new MerchantOffers(size());
        for (MerchantOffer o : this) out.add(o.copy());
        return out;
    }
}

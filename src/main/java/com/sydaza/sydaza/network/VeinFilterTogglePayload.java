/*
 * A client-to-server request to turn one filter family on or off. The family is named by its
 * position in VeinFilterState.FILTERABLE_FAMILIES, not by its string.
 */
package com.sydaza.sydaza.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: toggle filter for one group (index into FILTERABLE_FAMILIES). */
public record VeinFilterTogglePayload(int familyIndex, boolean enabled) implements CustomPacketPayload {
    public static final Type<VeinFilterTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "vein_filter_toggle"));

    /**
     * On the wire the VAR_INT index comes first, then a one-byte boolean. The index is not checked
     * here; ModPayloads drops out-of-range values before it looks up the family.
     */
    public static final StreamCodec<ByteBuf, VeinFilterTogglePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VeinFilterTogglePayload::familyIndex,
            ByteBufCodecs.BOOL, VeinFilterTogglePayload::enabled,
            VeinFilterTogglePayload::new);

    @Override
    public Type<VeinFilterTogglePayload> type() { return TYPE; }
}

// Stand-in for NeoForge 21.1's AttachmentHolder: keeps attachment values; saves the serializable ones to NBT.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    @Nullable
    private Map<AttachmentType<?>, Object> attachments;

    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override
    public final boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(getExposedHolder());
            map().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return attachments == null ? Optional.empty() : Optional.ofNullable((T) attachments.get(type));
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data);
        return (T) map().put(type, data);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    @Nullable
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) return null;
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag encoded = encode(entry.getKey(), entry.getValue(), provider);
            if (encoded == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            if (id == null) continue;
            if (tag == null) tag = new CompoundTag();
            tag.put(id.toString(), encoded);
        }
        return tag;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> Tag encode(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        if (type.codec == null || !type.shouldSerialize.test((T) value)) return null;
        // The provider is ignored, and the value is encoded with plain NbtOps. NeoForge builds a
        // registry-aware context from the provider for codec attachments, so here values that
        // refer to registry entries may fail to encode and are then left out.
        return type.codec.encodeStart(NbtOps.INSTANCE, (T) value).result().orElse(null);
    }

    protected final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null || type.codec == null) continue;
            decodeInto(type, tag.get(key), provider);
        }
    }

    private <T> void decodeInto(AttachmentType<T> type, Tag value, HolderLookup.Provider provider) {
        Codec<T> codec = type.codec;
        // As when saving, the provider is ignored: decoding uses plain NbtOps rather than a
        // registry-aware context, and a value that fails to decode is skipped without a message.
        codec.parse(NbtOps.INSTANCE, value).result()
                .ifPresent(decoded -> map().put(type, decoded));
    }

    /** Stand-in hook: copies the attachments to a new holder (e.g. a respawned player), as NeoForge does. */
    public final void copyAttachmentsTo(AttachmentHolder to, boolean isDeath, HolderLookup.Provider provider) {
        if (attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (isDeath && !type.copyOnDeath) continue;
            copyOne(type, entry.getValue(), to, provider);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void copyOne(AttachmentType<T> type, Object value, AttachmentHolder to, HolderLookup.Provider provider) {
        if (type.codec == null) return;
        Codec<T> codec = type.codec;
        codec.encodeStart(NbtOps.INSTANCE, (T) value).result()
                .flatMap(tag -> codec.parse(NbtOps.INSTANCE, tag).result())
                .ifPresent(copy -> to.map().put(type, copy));
    }
}

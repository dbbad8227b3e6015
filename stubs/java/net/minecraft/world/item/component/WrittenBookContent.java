// Stand-in for Minecraft 1.21.1's WrittenBookContent: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.network.Filterable;

public record WrittenBookContent(Filterable<String> title, String author, int generation,
                                 List<Filterable<Component>> pages, boolean resolved) {
    public static final WrittenBookContent EMPTY = new WrittenBookContent(Filterable.passThrough(""), "", 0, List.of(), true);
    public static final int PAGE_LENGTH = 32767;
    public static final int TITLE_MAX_LENGTH = 32;
    /**
     * Keeps only raw text. Filtered variants are dropped on encode, decoded values pass through
     * unfiltered, and no length limits apply. Vanilla stores both variants and caps titles at 32
     * characters.
     */
    public static final Codec<WrittenBookContent> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("title").forGetter(c -> c.title().raw()),
            Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
            Codec.intRange(0, 3).optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            ComponentSerialization.CODEC.listOf().optionalFieldOf("pages", List.of())
                    .forGetter(c -> c.pages().stream().map(Filterable::raw).toList()),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)
    ).apply(i, (title, author, generation, pages, resolved) -> new WrittenBookContent(Filterable.passThrough(title),
            author, generation, pages.stream().map(Filterable::passThrough).toList(), resolved))));
    public static final StreamCodec<RegistryFriendlyByteBuf, WrittenBookContent> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public List<Component> getPages(boolean filtered) {
        return pages.stream().map(p -> p.get(filtered)).toList();
    }
}

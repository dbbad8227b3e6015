package com.sydaza.sydaza.common;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/**
 * Familles de minerai : les blocs sont regroupés par tag
 * {@code c:ores/<famille>}, avec repli sur un autre sous-tag
 * {@code c:ores/*} ou, à défaut, sur le bloc lui-même.
 */
public final class OreFamilies {

    private OreFamilies() {
    }

    /** Famille définie par un tag, ou, sans tag, par un bloc unique.
     *  {@code known} indique une famille de la liste reconnue. */
    public record Family(String name, TagKey<Block> tag, Block block, boolean known) {

        /** Famille connue, définie par tag. */
        public Family(String name, TagKey<Block> tag) {
            this(name, tag, null, true);
        }

        public boolean matches(BlockState state) {
            // A null tag marks a single-block family built by matching(). Such a family matches by
            // block identity.
            return tag != null ? state.is(tag) : state.is(block);
        }

        /** Clé de filtre : le nom pour une famille connue, sinon
         *  {@link #OTHER_ORES}. */
        public String filterKey() {
            return known ? name : OTHER_ORES;
        }
    }

    /** Clé commune des minerais hors familles connues. */
    public static final String OTHER_ORES = "other_ores";

    /** Familles reconnues ; ancient_debris suit le tag
     *  {@code c:ores/netherite_scrap}. */
    private static final List<Family> FAMILIES = List.of(
            family("coal"), family("copper"), family("diamond"), family("emerald"), family("gold"),
            family("iron"), family("lapis"), family("redstone"), family("quartz"),
            new Family("ancient_debris", TagKey.create(
                    Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("c", "ores/netherite_scrap"))),
            family("sporite"), family("ember_pyrite"), family("meteoric_iron"), family("amber"));

    private static final String ORES_PREFIX = "ores/";

    /** Noms des familles reconnues. */
    public static final List<String> NAMES = FAMILIES.stream().map(Family::name).toList();

    private static Family family(String name) {
        return new Family(name, TagKey.create(Registries.BLOCK,
                ResourceLocation.fromNamespaceAndPath("c", ORES_PREFIX + name)));
    }

    /** Famille d'un bloc de minerai, ou null si ce n'est pas un minerai. Ordre
     *  d'essai : famille connue → premier sous-tag {@code c:ores/*} → bloc
     *  seul ({@code block/<id>}). Ces deux derniers cas ont known=false. */
    public static Family matching(BlockState state) {
        // Known families are tried in list order. A block carrying two known tags therefore
        // resolves to the earlier one, for example coal before iron.
        for (Family f : FAMILIES) {
            if (state.is(f.tag())) {
                return f;
            }
        }
        // This check runs after the known tags. A block tagged c:ores/coal but not c:ores still
        // matches the coal family.
        if (!state.is(Tags.Blocks.ORES)) {
            return null;
        }
        // findFirst takes whatever sub-tag the state's tag stream yields first. The pick is not
        // ordered by this code.
        Optional<TagKey<Block>> subTag = state.getTags()
                .filter(tag -> "c".equals(tag.location().getNamespace())
                        && tag.location().getPath().startsWith(ORES_PREFIX))
                .findFirst();
        if (subTag.isPresent()) {
            // For example, c:ores/tin gives the name "tin" with known=false, so filterKey()
            // returns "other_ores".
            return new Family(subTag.get().location().getPath().substring(ORES_PREFIX.length()), subTag.get(),
                    null, false);
        }
        Block block = state.getBlock();
        // The name is the full registry key, for example "block/minecraft:stone".
        return new Family("block/" + BuiltInRegistries.BLOCK.getKey(block),
                null, block, false);
    }
}

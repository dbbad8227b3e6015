/*
 * Declares the tag keys used by the colony-development code. Decoration has both a block tag and
 * an item tag under the same path, alongside a block tag for building blocks and a structure tag.
 */
package com.sydaza.sydaza.colony.dev;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Tag keys used by the colony development layer.
 */
public final class DevTags {
	public static final TagKey<Block> COLONY_DECORATION = BlockTags.create(id("colony_decoration"));
	public static final TagKey<Item> COLONY_DECORATION_ITEMS = ItemTags.create(id("colony_decoration"));

	public static final TagKey<Block> COLONY_BUILDING_BLOCKS = BlockTags.create(id("colony_building_blocks"));

	public static final TagKey<Structure> ARCHIVIST_MAPS = TagKey.create(Registries.STRUCTURE, id("archivist_maps"));

	private DevTags() {
	}

	/**
	 * All tags live in the sydaza namespace.
	 */
	private static ResourceLocation id(String path) {
		// Uses the fixed namespace "sydaza", so each path passed to id() names a tag under that
		// namespace.
		return ResourceLocation.fromNamespaceAndPath("sydaza", path);
	}
}

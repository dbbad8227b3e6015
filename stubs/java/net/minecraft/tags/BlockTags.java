// Stand-in for Minecraft 1.21.1's BlockTags: the vanilla tag keys Sydaza and the stand-in name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only some of the vanilla block tag keys; the game's class has many more, such as stairs
 * and slabs.
 */
public final class BlockTags {
    public static final TagKey<net.minecraft.world.level.block.Block> ANVIL = create("anvil");
    public static final TagKey<net.minecraft.world.level.block.Block> BASE_STONE_NETHER = create("base_stone_nether");
    public static final TagKey<net.minecraft.world.level.block.Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<net.minecraft.world.level.block.Block> BEDS = create("beds");
    public static final TagKey<net.minecraft.world.level.block.Block> CLIMBABLE = create("climbable");
    public static final TagKey<net.minecraft.world.level.block.Block> CROPS = create("crops");
    public static final TagKey<net.minecraft.world.level.block.Block> DEEPSLATE_ORE_REPLACEABLES = create("deepslate_ore_replaceables");
    public static final TagKey<net.minecraft.world.level.block.Block> DIRT = create("dirt");
    public static final TagKey<net.minecraft.world.level.block.Block> DOORS = create("doors");
    public static final TagKey<net.minecraft.world.level.block.Block> FIRE = create("fire");
    public static final TagKey<net.minecraft.world.level.block.Block> INCORRECT_FOR_DIAMOND_TOOL = create("incorrect_for_diamond_tool");
    public static final TagKey<net.minecraft.world.level.block.Block> INCORRECT_FOR_GOLD_TOOL = create("incorrect_for_gold_tool");
    public static final TagKey<net.minecraft.world.level.block.Block> INCORRECT_FOR_IRON_TOOL = create("incorrect_for_iron_tool");
    public static final TagKey<net.minecraft.world.level.block.Block> INCORRECT_FOR_NETHERITE_TOOL = create("incorrect_for_netherite_tool");
    public static final TagKey<net.minecraft.world.level.block.Block> INCORRECT_FOR_STONE_TOOL = create("incorrect_for_stone_tool");
    public static final TagKey<net.minecraft.world.level.block.Block> INCORRECT_FOR_WOODEN_TOOL = create("incorrect_for_wooden_tool");
    public static final TagKey<net.minecraft.world.level.block.Block> LEAVES = create("leaves");
    public static final TagKey<net.minecraft.world.level.block.Block> LOGS = create("logs");
    public static final TagKey<net.minecraft.world.level.block.Block> MINEABLE_WITH_AXE = create("mineable/axe");
    public static final TagKey<net.minecraft.world.level.block.Block> MINEABLE_WITH_HOE = create("mineable/hoe");
    public static final TagKey<net.minecraft.world.level.block.Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    public static final TagKey<net.minecraft.world.level.block.Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel");
    public static final TagKey<net.minecraft.world.level.block.Block> MUSHROOM_GROW_BLOCK = create("mushroom_grow_block");
    public static final TagKey<net.minecraft.world.level.block.Block> NYLIUM = create("nylium");
    public static final TagKey<net.minecraft.world.level.block.Block> OVERWORLD_CARVER_REPLACEABLES = create("overworld_carver_replaceables");
    public static final TagKey<net.minecraft.world.level.block.Block> PLANKS = create("planks");
    public static final TagKey<net.minecraft.world.level.block.Block> RAILS = create("rails");
    public static final TagKey<net.minecraft.world.level.block.Block> REPLACEABLE_BY_TREES = create("replaceable_by_trees");
    public static final TagKey<net.minecraft.world.level.block.Block> SAND = create("sand");
    public static final TagKey<net.minecraft.world.level.block.Block> SMALL_FLOWERS = create("small_flowers");
    public static final TagKey<net.minecraft.world.level.block.Block> SNOW = create("snow");
    public static final TagKey<net.minecraft.world.level.block.Block> STONE_BRICKS = create("stone_bricks");
    public static final TagKey<net.minecraft.world.level.block.Block> STONE_ORE_REPLACEABLES = create("stone_ore_replaceables");
    public static final TagKey<net.minecraft.world.level.block.Block> TERRACOTTA = create("terracotta");
    public static final TagKey<net.minecraft.world.level.block.Block> WOOL = create("wool");

    private BlockTags() {}

    private static TagKey<net.minecraft.world.level.block.Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }

    public static TagKey<net.minecraft.world.level.block.Block> create(ResourceLocation name) {
        return TagKey.create(Registries.BLOCK, name);
    }
}

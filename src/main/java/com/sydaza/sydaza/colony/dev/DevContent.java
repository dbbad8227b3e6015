/*
 * Registers the colony-development blocks (two palisade walls, the archer tower, two traps and
 * three zone signs) and the archer tower's block entity type. Every block goes through block(),
 * which adds it to ModBlocks.BLOCKS and also adds a plain BlockItem with the same id to
 * ModItems.ITEMS. The trap() and sign() helpers give each family shared properties. The class also
 * listens on the mod event bus and hands payload registration to DevNetwork.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.common.ModRegistries;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Blocks and block entities for the colony development layer; each block also gets its item.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class DevContent {
	/** Mycilian palisade wall. */
	public static final DeferredHolder<Block, WallBlock> MYCILIAN_PALISADE = block("palissade_mycilienne",
		() -> new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
			.forceSolidOn().strength(3.0F, 12.0F).sound(SoundType.STEM)));

	/** The Igneen counterpart. */
	public static final DeferredHolder<Block, WallBlock> IGNEEN_PALISADE = block("palissade_igneenne",
		() -> new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
			.forceSolidOn().strength(3.0F, 12.0F).sound(SoundType.BASALT)));

	/**
	 * The block entity type ARCHER_TOWER_ENTITY is bound to this block, so the block and its tower
	 * entity share one id.
	 */
	public static final DeferredHolder<Block, ArcherTowerBlock> ARCHER_TOWER = block("tour_d_archers",
		() -> new ArcherTowerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
			.strength(2.5F, 6.0F).sound(SoundType.WOOD)));

	// Traps: no collision, destroyed when pushed, faintly glowing.
	public static final DeferredHolder<Block, TrapBlock> SPORE_TRAP = block("piege_a_spores",
		() -> new TrapBlock(TrapBlock.Kind.SPORE, trap(MapColor.COLOR_CYAN, SoundType.FUNGUS)));

	/**
	 * Uses the same trap() properties as the spore trap; only the Kind, the map colour and the
	 * sound differ.
	 */
	public static final DeferredHolder<Block, TrapBlock> EMBER_TRAP = block("piege_a_braise",
		() -> new TrapBlock(TrapBlock.Kind.EMBER, trap(MapColor.COLOR_ORANGE, SoundType.NETHERRACK)));

	/**
	 * With noCollission, entities can walk into the trap's space. PushReaction.DESTROY makes a
	 * piston push break it instead of moving it. The light level is the constant 3 for every
	 * state.
	 */
	private static BlockBehaviour.Properties trap(MapColor color, SoundType sound) {
		return BlockBehaviour.Properties.of().mapColor(color).noCollission().noOcclusion()
			.strength(1.0F).sound(sound).pushReaction(PushReaction.DESTROY)
			.lightLevel(state -> 3);
	}

	// Zone signs, one per zone type.
	public static final DeferredHolder<Block, ZoneSignBlock> FIELD_SIGN = block(
		"panneau_de_zone_champ", () -> new ZoneSignBlock(ColonyDevState.ZoneType.FIELD, sign()));
	public static final DeferredHolder<Block, ZoneSignBlock> MINE_SIGN = block(
		"panneau_de_zone_mine", () -> new ZoneSignBlock(ColonyDevState.ZoneType.MINE, sign()));
	public static final DeferredHolder<Block, ZoneSignBlock> WAREHOUSE_SIGN = block(
		"panneau_de_zone_entrepot", () -> new ZoneSignBlock(ColonyDevState.ZoneType.WAREHOUSE, sign()));

	/**
	 * noOcclusion keeps the sign from hiding neighbouring block faces, and ignitedByLava lets
	 * nearby lava set it on fire.
	 */
	private static BlockBehaviour.Properties sign() {
		return BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion()
			.strength(1.0F).sound(SoundType.WOOD).ignitedByLava();
	}

	/**
	 * ARCHER_TOWER.get() runs inside the supplier, so the block is only looked up when the block
	 * entity registry fires. The id matches the block id, but it lives in a different registry.
	 * build(null) passes no data-fixer type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcherTowerBlockEntity>> ARCHER_TOWER_ENTITY
		= ModRegistries.BLOCK_ENTITIES.register("tour_d_archers", () -> BlockEntityType.Builder
			.of(ArcherTowerBlockEntity::new, ARCHER_TOWER.get()).build(null));

	private DevContent() {
	}

	/**
	 * holder.get() is deferred inside the item supplier, so the item is built from the registered
	 * block only when the item registry runs. The shared id is what links each block to its item.
	 */
	private static <B extends Block> DeferredHolder<Block, B> block(String id, Supplier<B> factory) {
		DeferredHolder<Block, B> holder = ModBlocks.BLOCKS.register(id, factory);
		ModItems.ITEMS.register(id, () -> new BlockItem(holder.get(), new Item.Properties()));
		return holder;
	}

	/**
	 * The mod-bus hook exists because DevNetwork.register is package-private and has no event
	 * subscription of its own.
	 */
	@SubscribeEvent
	public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
		DevNetwork.register(event);
	}
}

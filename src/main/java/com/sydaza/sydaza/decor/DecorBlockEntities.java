/*
 * Registers the five decor block entity types through the shared deferred register. Each type is
 * tied to the decor blocks allowed to host it. The suppliers run when the registry fires, so the
 * DecorBlocks holders are resolved only then. The empty init() exists so that callers can load
 * this class, which runs the static register calls before registration happens.
 */
package com.sydaza.sydaza.decor;

import com.sydaza.sydaza.common.ModRegistries;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Block entity registrations for the decor blocks. */
public final class DecorBlockEntities {

    /**
     * Both shelf blocks share one block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShelfBlockEntity>> SHELF =
            ModRegistries.BLOCK_ENTITIES.register("etagere",
                    () -> BlockEntityType.Builder.of(ShelfBlockEntity::new,
                            DecorBlocks.MYCILIAN_SHELF.get(), DecorBlocks.IGNEEN_SHELF.get()).build(null));

    /**
     * Only the single display-case block can host this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisplayCaseBlockEntity>> DISPLAY_CASE =
            ModRegistries.BLOCK_ENTITIES.register("vitrine",
                    () -> BlockEntityType.Builder.of(DisplayCaseBlockEntity::new,
                            DecorBlocks.DISPLAY_CASE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StandardBlockEntity>> STANDARD =
            ModRegistries.BLOCK_ENTITIES.register("etendard",
                    () -> BlockEntityType.Builder.of(StandardBlockEntity::new,
                            DecorBlocks.MYCILIAN_STANDARD.get(), DecorBlocks.IGNEEN_STANDARD.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeroStatueBlockEntity>> HERO_STATUE =
            ModRegistries.BLOCK_ENTITIES.register("statue_du_heros",
                    () -> BlockEntityType.Builder.of(HeroStatueBlockEntity::new,
                            DecorBlocks.HERO_STATUE.get()).build(null));

    /**
     * The spore lamp and the ember lamp share the hanging-lamp block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HangingLampBlockEntity>> HANGING_LAMP =
            ModRegistries.BLOCK_ENTITIES.register("lampe_suspendue",
                    () -> BlockEntityType.Builder.of(HangingLampBlockEntity::new,
                            DecorBlocks.SPORE_LAMP.get(), DecorBlocks.EMBER_LAMP.get()).build(null));

    private DecorBlockEntities() {}

    /**
     * Calling this method only forces the class to load, which runs the static field initialisers.
     */
    public static void init() {}
}

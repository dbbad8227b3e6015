/*
 * Creates and registers two block set types and two wood types for mushroom and charred wood. Each
 * WoodType is built on the BlockSetType of the same name, so its doors, buttons and signs share
 * those sounds.
 */
package com.sydaza.sydaza.decor;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;

/** BlockSetType + WoodType des essences propres au mobilier et a la flore. */
public final class DecorWood {
    /** Bois-champignon. */
    public static final BlockSetType MUSHROOM_SET = BlockSetType.register(
            new BlockSetType("sydaza:champignon"));

    /** Bois-calcine, aux sons du bois du Nether. */
    public static final BlockSetType CHARRED_SET = BlockSetType.register(new BlockSetType(
            "sydaza:calcine", true, true, true,
            BlockSetType.PressurePlateSensitivity.EVERYTHING,
            SoundType.NETHER_WOOD,
            SoundEvents.NETHER_WOOD_DOOR_CLOSE, SoundEvents.NETHER_WOOD_DOOR_OPEN,
            SoundEvents.NETHER_WOOD_TRAPDOOR_CLOSE, SoundEvents.NETHER_WOOD_TRAPDOOR_OPEN,
            SoundEvents.NETHER_WOOD_PRESSURE_PLATE_CLICK_OFF,
            SoundEvents.NETHER_WOOD_PRESSURE_PLATE_CLICK_ON,
            SoundEvents.NETHER_WOOD_BUTTON_CLICK_OFF,
            SoundEvents.NETHER_WOOD_BUTTON_CLICK_ON));

    /**
     * Uses the two-argument constructor, so the constructor's default sounds apply. It needs
     * MUSHROOM_SET already built, which holds because static fields initialize top to bottom.
     */
    public static final WoodType MUSHROOM = WoodType.register(
            new WoodType("sydaza:champignon", MUSHROOM_SET));

    /**
     * Reuses CHARRED_SET and the Nether wood sounds so fence gates and hanging signs match the
     * set's doors and trapdoors.
     */
    public static final WoodType CHARRED = WoodType.register(new WoodType("sydaza:calcine",
            CHARRED_SET, SoundType.NETHER_WOOD, SoundType.NETHER_WOOD_HANGING_SIGN,
            SoundEvents.NETHER_WOOD_FENCE_GATE_CLOSE, SoundEvents.NETHER_WOOD_FENCE_GATE_OPEN));

    private DecorWood() {}

    /**
     * Empty on purpose: calling it forces class loading and registration.
     */
    public static void init() {}
}

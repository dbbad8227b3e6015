// Stand-in for Minecraft 1.21.1's BlockSetType: plain, only what Sydaza calls.
package net.minecraft.world.level.block.state.properties;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

public record BlockSetType(
        String name,
        boolean canOpenByHand,
        boolean canOpenByWindCharge,
        boolean canButtonBeActivatedByArrows,
        BlockSetType.PressurePlateSensitivity pressurePlateSensitivity,
        SoundType soundType,
        SoundEvent doorClose,
        SoundEvent doorOpen,
        SoundEvent trapdoorClose,
        SoundEvent trapdoorOpen,
        SoundEvent pressurePlateClickOff,
        SoundEvent pressurePlateClickOn,
        SoundEvent buttonClickOff,
        SoundEvent buttonClickOn) {
    private static final Map<String, BlockSetType> TYPES = new LinkedHashMap<>();
    /**
     * An unknown name decodes to null in this stub, whereas Minecraft's codec gives a decode
     * error.
     */
    public static final Codec<BlockSetType> CODEC = Codec.STRING.xmap(name -> TYPES.get(name), BlockSetType::name);

    public static final BlockSetType IRON = register(metal("iron", false, SoundType.METAL, "iron"));
    public static final BlockSetType COPPER = register(metal("copper", true, SoundType.COPPER, "copper"));
    public static final BlockSetType GOLD = register(metal("gold", false, SoundType.METAL, "metal"));
    public static final BlockSetType STONE = register(metal("stone", true, SoundType.STONE, "stone"));
    public static final BlockSetType POLISHED_BLACKSTONE = register(metal("polished_blackstone", true, SoundType.STONE, "stone"));
    public static final BlockSetType OAK = register(new BlockSetType("oak"));
    public static final BlockSetType SPRUCE = register(new BlockSetType("spruce"));
    public static final BlockSetType BIRCH = register(new BlockSetType("birch"));
    public static final BlockSetType ACACIA = register(new BlockSetType("acacia"));
    public static final BlockSetType CHERRY = register(wood("cherry", SoundType.CHERRY_WOOD, "cherry_wood"));
    public static final BlockSetType JUNGLE = register(new BlockSetType("jungle"));
    public static final BlockSetType DARK_OAK = register(new BlockSetType("dark_oak"));
    public static final BlockSetType CRIMSON = register(wood("crimson", SoundType.NETHER_WOOD, "nether_wood"));
    public static final BlockSetType WARPED = register(wood("warped", SoundType.NETHER_WOOD, "nether_wood"));
    public static final BlockSetType MANGROVE = register(new BlockSetType("mangrove"));
    public static final BlockSetType BAMBOO = register(wood("bamboo", SoundType.BAMBOO_WOOD, "bamboo_wood"));

    public BlockSetType(String name) {
        this(name, true, true, true, PressurePlateSensitivity.EVERYTHING, SoundType.WOOD,
                sound("block.wooden_door.close"), sound("block.wooden_door.open"),
                sound("block.wooden_trapdoor.close"), sound("block.wooden_trapdoor.open"),
                sound("block.wooden_pressure_plate.click_off"), sound("block.wooden_pressure_plate.click_on"),
                sound("block.wooden_button.click_off"), sound("block.wooden_button.click_on"));
    }

    private static BlockSetType wood(String name, SoundType type, String soundPrefix) {
        return new BlockSetType(name, true, true, true, PressurePlateSensitivity.EVERYTHING, type,
                sound("block." + soundPrefix + "_door.close"), sound("block." + soundPrefix + "_door.open"),
                sound("block." + soundPrefix + "_trapdoor.close"), sound("block." + soundPrefix + "_trapdoor.open"),
                sound("block." + soundPrefix + "_pressure_plate.click_off"), sound("block." + soundPrefix + "_pressure_plate.click_on"),
                sound("block." + soundPrefix + "_button.click_off"), sound("block." + soundPrefix + "_button.click_on"));
    }

    /**
     * Door and trapdoor sound ids come from the prefix here, so STONE gets block.stone_door.close
     * and GOLD block.metal_door.close, and IRON's pressure plate uses block.iron_pressure_plate;
     * Minecraft gives IRON, GOLD, STONE and POLISHED_BLACKSTONE the iron door and trapdoor sounds,
     * and IRON the metal pressure plate sounds.
     */
    private static BlockSetType metal(String name, boolean byHand, SoundType type, String soundPrefix) {
        return new BlockSetType(name, byHand, byHand, false, PressurePlateSensitivity.MOBS, type,
                sound("block." + soundPrefix + "_door.close"), sound("block." + soundPrefix + "_door.open"),
                sound("block." + soundPrefix + "_trapdoor.close"), sound("block." + soundPrefix + "_trapdoor.open"),
                sound("block." + soundPrefix + "_pressure_plate.click_off"), sound("block." + soundPrefix + "_pressure_plate.click_on"),
                sound("block.stone_button.click_off"), sound("block.stone_button.click_on"));
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    public static BlockSetType register(BlockSetType type) {
        TYPES.put(type.name(), type);
        return type;
    }

    public static Stream<BlockSetType> values() {
        return TYPES.values().stream();
    }

    public enum PressurePlateSensitivity {
        EVERYTHING,
        MOBS
    }
}

// Stand-in for Minecraft 1.21.1's WoodType: plain, only what Sydaza calls.
package net.minecraft.world.level.block.state.properties;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

public record WoodType(
        String name,
        BlockSetType setType,
        SoundType soundType,
        SoundType hangingSignSoundType,
        SoundEvent fenceGateClose,
        SoundEvent fenceGateOpen) {
    private static final Map<String, WoodType> TYPES = new LinkedHashMap<>();
    /**
     * An unknown name decodes to null in this stub, whereas Minecraft's codec gives a decode
     * error.
     */
    public static final Codec<WoodType> CODEC = Codec.STRING.xmap(name -> TYPES.get(name), WoodType::name);

    public static final WoodType OAK = register(new WoodType("oak", BlockSetType.OAK));
    public static final WoodType SPRUCE = register(new WoodType("spruce", BlockSetType.SPRUCE));
    public static final WoodType BIRCH = register(new WoodType("birch", BlockSetType.BIRCH));
    public static final WoodType ACACIA = register(new WoodType("acacia", BlockSetType.ACACIA));
    public static final WoodType CHERRY = register(new WoodType("cherry", BlockSetType.CHERRY, SoundType.CHERRY_WOOD,
            SoundType.CHERRY_WOOD_HANGING_SIGN, sound("block.cherry_wood_fence_gate.close"), sound("block.cherry_wood_fence_gate.open")));
    public static final WoodType JUNGLE = register(new WoodType("jungle", BlockSetType.JUNGLE));
    public static final WoodType DARK_OAK = register(new WoodType("dark_oak", BlockSetType.DARK_OAK));
    public static final WoodType CRIMSON = register(new WoodType("crimson", BlockSetType.CRIMSON, SoundType.NETHER_WOOD,
            SoundType.NETHER_WOOD_HANGING_SIGN, sound("block.nether_wood_fence_gate.close"), sound("block.nether_wood_fence_gate.open")));
    public static final WoodType WARPED = register(new WoodType("warped", BlockSetType.WARPED, SoundType.NETHER_WOOD,
            SoundType.NETHER_WOOD_HANGING_SIGN, sound("block.nether_wood_fence_gate.close"), sound("block.nether_wood_fence_gate.open")));
    public static final WoodType MANGROVE = register(new WoodType("mangrove", BlockSetType.MANGROVE));
    public static final WoodType BAMBOO = register(new WoodType("bamboo", BlockSetType.BAMBOO, SoundType.BAMBOO_WOOD,
            SoundType.BAMBOO_WOOD_HANGING_SIGN, sound("block.bamboo_wood_fence_gate.close"), sound("block.bamboo_wood_fence_gate.open")));

    public WoodType(String name, BlockSetType setType) {
        this(name, setType, SoundType.WOOD, SoundType.HANGING_SIGN,
                sound("block.fence_gate.close"), sound("block.fence_gate.open"));
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    public static WoodType register(WoodType type) {
        TYPES.put(type.name(), type);
        return type;
    }

    public static Stream<WoodType> values() {
        return TYPES.values().stream();
    }
}

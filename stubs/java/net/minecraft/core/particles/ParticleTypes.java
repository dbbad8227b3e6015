// Stand-in for Minecraft 1.21.1's ParticleTypes: the vanilla particle types Sydaza names, registered in BuiltInRegistries.PARTICLE_TYPE.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", false);
    public static final SimpleParticleType ASH = register("ash", false);
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", false, BlockParticleOption::codec, BlockParticleOption::streamCodec);
    public static final SimpleParticleType BUBBLE = register("bubble", false);
    public static final SimpleParticleType BUBBLE_COLUMN_UP = register("bubble_column_up", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    /**
     * Minecraft's dust codec reads and writes the color and scale. Both codecs here ignore the
     * input and always yield red dust of scale 1.0.
     */
    public static final ParticleType<DustParticleOptions> DUST = register("dust", false, t -> MapCodec.unit(new DustParticleOptions(new org.joml.Vector3f(1, 0, 0), 1.0F)), t -> StreamCodec.unit(new DustParticleOptions(new org.joml.Vector3f(1, 0, 0), 1.0F)));
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = register("entity_effect", false, ColorParticleOption::codec, ColorParticleOption::streamCodec);
    /**
     * Every type here is registered with overrideLimiter false. Minecraft, by contrast, registers
     * explosion and explosion_emitter with it set to true.
     */
    public static final SimpleParticleType EXPLOSION = register("explosion", false);
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", false);
    public static final ParticleType<BlockParticleOption> FALLING_DUST = register("falling_dust", false, BlockParticleOption::codec, BlockParticleOption::streamCodec);
    public static final SimpleParticleType FALLING_SPORE_BLOSSOM = register("falling_spore_blossom", false);
    public static final SimpleParticleType FIREWORK = register("firework", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType GLOW = register("glow", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType HEART = register("heart", false);
    public static final SimpleParticleType ITEM_SLIME = register("item_slime", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType LAVA = register("lava", false);
    public static final SimpleParticleType NOTE = register("note", false);
    public static final SimpleParticleType POOF = register("poof", false);
    public static final SimpleParticleType PORTAL = register("portal", false);
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
    public static final SimpleParticleType SCULK_CHARGE_POP = register("sculk_charge_pop", false);
    public static final SimpleParticleType SMALL_FLAME = register("small_flame", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType SNEEZE = register("sneeze", false);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = register("spore_blossom_air", false);
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", false);
    public static final SimpleParticleType WARPED_SPORE = register("warped_spore", false);
    public static final SimpleParticleType WHITE_ASH = register("white_ash", false);

    private ParticleTypes() {}

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleOptions> ParticleType<T> register(String name, boolean overrideLimiter,
            Function<ParticleType<T>, MapCodec<T>> codec, Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodec) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new ParticleType<T>(overrideLimiter) {
            @Override public MapCodec<T> codec() { return codec.apply(this); }
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec.apply(this); }
        });
    }
}

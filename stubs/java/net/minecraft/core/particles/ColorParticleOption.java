// Stand-in for Minecraft 1.21.1's ColorParticleOption: plain, only what Sydaza calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        // In this stub the color field is read only as a plain integer. Minecraft's codec also
        // accepts the color as a list of float components.
        return Codec.INT.xmap(c -> new ColorParticleOption(type, c), o -> o.color).fieldOf("color");
    }

    public static StreamCodec<? super ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return ByteBufCodecs.INT.map(c -> new ColorParticleOption(type, c), o -> o.color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) { return new ColorParticleOption(type, argb); }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
        return create(type, 0xFF000000 | (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255));
    }

    @Override public ParticleType<ColorParticleOption> getType() { return type; }
    public float getRed() { return (color >> 16 & 0xFF) / 255.0F; }
    public float getGreen() { return (color >> 8 & 0xFF) / 255.0F; }
    public float getBlue() { return (color & 0xFF) / 255.0F; }
    public float getAlpha() { return (color >>> 24) / 255.0F; }
}

/*
 * Defines a coloured spark particle that drifts at its spawn velocity plus a small random jitter,
 * with no gravity or collision. It keeps its alpha for most of its life, then fades out and
 * shrinks, and it always draws at full brightness. Provider builds each spark from a
 * ColorParticleOption and the sprite set it was given at registration.
 */
package com.sydaza.sydaza.creatures.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;

/** Slow drifting spark: holds its alpha, then fades out at end of life. */
public class FireflySparkParticle extends TextureSheetParticle {

    private final float baseAlpha;

    protected FireflySparkParticle(ClientLevel level, double x, double y, double z,
                                   double dx, double dy, double dz,
                                   ColorParticleOption color, SpriteSet sprites) {
        super(level, x, y, z);
        // The jitter adds between -0.005 and +0.005 on each axis, so sparks spawned with the same
        // velocity spread slightly.
        this.xd = dx + (random.nextDouble() - 0.5) * 0.01;
        this.yd = dy + (random.nextDouble() - 0.5) * 0.01;
        this.zd = dz + (random.nextDouble() - 0.5) * 0.01;
        // The base particle tick multiplies velocity by this friction every tick, so the drift
        // slows toward a stop.
        this.friction = 0.94f;
        this.gravity = 0f;
        this.hasPhysics = false;
        // The lifetime ranges from 18 to 35 ticks.
        this.lifetime = 18 + random.nextInt(18);
        // The size ranges from 0.05 up to just under 0.09.
        this.quadSize = 0.05f + random.nextFloat() * 0.04f;
        this.setColor(color.getRed(), color.getGreen(), color.getBlue());
        this.baseAlpha = 0.9f;
        this.alpha = baseAlpha;
        pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        float life = (float) age / (float) lifetime;
        // Alpha stays at full for the first 70% of life, then falls linearly to zero. For example,
        // at life 0.85 the fade is 1 - 0.15/0.3 = 0.5, so alpha is 0.45.
        float fade = life < 0.7f ? 1f : 1f - (life - 0.7f) / 0.3f;
        this.alpha = baseAlpha * fade;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is needed for the alpha fade to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partial) {
        // This packed light value holds maximum block and sky light, so the spark looks lit even
        // in darkness.
        return 0xF000F0;
    }

    @Override
    public float getQuadSize(float partial) {
        float life = (age + partial) / (float) lifetime;
        // The scale is 1 - life/2, interpolated with the partial tick. At life 0.6 the spark is
        // 0.7 times its quadSize, and at the end of its life 0.5 times. The lower clamp of 0.4
        // only takes effect past life 1.2.
        return quadSize * Mth.clamp(1f - life * 0.5f, 0.4f, 1f);
    }

    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new FireflySparkParticle(level, x, y, z, dx, dy, dz, type, sprites);
        }
    }
}

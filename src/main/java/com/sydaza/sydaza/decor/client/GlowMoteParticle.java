/*
 * Defines one glowing particle with three styles. The style is fixed at construction and sets
 * colour, lifetime and size. Each tick, that style applies its own wander, fade or cooling rule,
 * based on the fraction of life already used. Providers built in DecorClientEvents pass in the
 * sprite set and the style.
 */
package com.sydaza.sydaza.decor.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/** One particle class, three moods. Fireflies wander and blink, spores
 *  drift and fade, embers shrink and cool. Always rendered at full
 *  brightness so they read as light. */
public class GlowMoteParticle extends TextureSheetParticle {

    public enum Style { FIREFLY, SPORE, EMBER }

    private final Style style;
    private final float startSize;
    private final float phase;

    protected GlowMoteParticle(ClientLevel level, double x, double y, double z,
                               double dx, double dy, double dz, Style style, SpriteSet sprites) {
        super(level, x, y, z);
        this.style = style;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        // No collision and no gravity; the velocity only decays by the 0.96 friction that the base
        // particle applies each tick.
        this.hasPhysics = false;
        this.gravity = 0F;
        this.friction = 0.96F;
        // A random phase in 0..2π keeps fireflies spawned together from blinking in step.
        this.phase = this.random.nextFloat() * Mth.TWO_PI;
        this.pickSprite(sprites);
        switch (style) {
            case FIREFLY -> {
                this.setColor(0.86F, 1.0F, 0.38F);
                // Fireflies live 60 to 109 ticks, spores 35 to 64 and embers 16 to 29.
                this.lifetime = 60 + this.random.nextInt(50);
                this.quadSize *= 0.55F;
            }
            case SPORE -> {
                this.setColor(0.36F, 0.98F, 0.92F);
                this.lifetime = 35 + this.random.nextInt(30);
                this.quadSize *= 0.45F;
            }
            case EMBER -> {
                this.setColor(1.0F, 0.62F, 0.16F);
                this.lifetime = 16 + this.random.nextInt(14);
                this.quadSize *= 0.4F;
            }
        }
        // Captured after the style scaling; embers shrink relative to this size.
        this.startSize = this.quadSize;
    }

    @Override
    public void tick() {
        super.tick();
        // Read after super.tick has advanced the age, so life climbs from about 0 toward 1.
        float life = (float) this.age / this.lifetime;
        switch (this.style) {
            case FIREFLY -> {
                this.xd += (this.random.nextFloat() - 0.5F) * 0.004F;
                this.yd += (this.random.nextFloat() - 0.5F) * 0.003F;
                this.zd += (this.random.nextFloat() - 0.5F) * 0.004F;
                float blink = 0.5F + 0.5F * Mth.sin(this.age * 0.25F + this.phase);
                // The blink is scaled by a fade that only bites in the last quarter of life; for
                // example, at life 0.9 the factor is 0.4. The floor of 0.05 keeps a dim glow
                // between blinks.
                this.alpha = Mth.clamp(blink * Math.min(1F, (1F - life) * 4F), 0.05F, 1F);
            }
            case SPORE -> {
                this.xd += (this.random.nextFloat() - 0.5F) * 0.002F;
                this.zd += (this.random.nextFloat() - 0.5F) * 0.002F;
                // Alpha stays capped at 0.9 until life reaches 0.4375, then falls linearly to 0 at
                // life 1.
                this.alpha = Mth.clamp((1F - life) * 1.6F, 0F, 0.9F);
            }
            case EMBER -> {
                // By the end of its life an ember is 30% of its start size. Green falls from 0.62
                // to 0.22, blue from 0.16 to 0.04 and alpha to 0.5.
                this.quadSize = this.startSize * (1F - life * 0.7F);
                this.gCol = 0.62F - life * 0.4F;
                this.bCol = Math.max(0F, 0.16F - life * 0.12F);
                this.alpha = 1F - life * 0.5F;
            }
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Packed full light, whatever the actual light at the particle's position.
        return 0xF000F0;
    }

    public record Provider(SpriteSet sprites, Style style) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new GlowMoteParticle(level, x, y, z, dx, dy, dz, this.style, this.sprites);
        }
    }
}

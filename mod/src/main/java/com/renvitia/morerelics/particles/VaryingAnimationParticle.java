package com.renvitia.morerelics.particles;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/**
 * Particle that plays its sprite animation with a small random per-particle frame shift, so
 * particles spawned together do not show identical frames. It starts white with the velocity it
 * was given, and friction slows it each tick. The Provider creates every particle with the
 * lifetime fixed when the provider is built.
 */
public class VaryingAnimationParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final int randomOffset;

    protected VaryingAnimationParticle(ClientLevel level, double x, double y, double z, SpriteSet spriteSet, double xSpeed, double ySpeed, double zSpeed, int lifetime) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        Random rand = new Random();
        // The base tick multiplies velocity by this factor every tick, so motion falls off quickly
        // (0.6, 0.36, 0.216...).
        this.friction = 0.6F;
        // nextInt(4) - 2 yields an offset of -2, -1, 0 or 1 ticks.
        this.randomOffset = rand.nextInt(4) - 2;
        this.spriteSet = spriteSet;
        this.lifetime = lifetime;
        this.setSpriteFromAge(spriteSet);
        // Reassigns the velocity exactly after the base constructor, which applies its own random
        // spread to the given speeds.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.rCol = 1f;
        this.gCol = 1f;
        this.bCol = 1f;
    }

    @Override
    public void tick() {
        super.tick();
        // The shifted age is clamped to 0..lifetime before choosing a frame; for example, age 0
        // with offset -2 uses frame age 0, and age equal to lifetime with offset 1 stays at
        // lifetime.
        this.setSprite(this.spriteSet.get(Math.max(0, Math.min(this.age + this.randomOffset, this.lifetime)), this.lifetime));
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;
        private final int dynamicLifetime;
        public Provider(SpriteSet spriteSet, int lifetime) {
            this.spriteSet = spriteSet;
            this.dynamicLifetime = lifetime;
        }

        @Override
        public @Nullable Particle createParticle(SimpleParticleType simpleParticleType, ClientLevel clientLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed) {
            return new VaryingAnimationParticle(clientLevel, pX, pY, pZ, spriteSet, pXSpeed, pYSpeed, pZSpeed, dynamicLifetime);
        }
    }
}

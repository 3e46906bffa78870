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
 * Particle with a randomized lifetime, size and gray tint that steps through its sprite set as it
 * ages. Friction slows its starting velocity each tick. The Provider passes a base lifetime, and
 * each particle shifts it by its own random offset.
 */
public class VaryingSizedAnimationParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final int randomOffset;

    protected VaryingSizedAnimationParticle(ClientLevel level, double x, double y, double z, SpriteSet spriteSet, double xSpeed, double ySpeed, double zSpeed, int lifetime) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        Random rand = new Random();
        // The base tick multiplies velocity by 0.8 each tick, so motion fades more slowly than
        // with 0.6.
        this.friction = 0.8F;
        // nextInt(10) - 5 gives an offset from -5 to 4.
        this.randomOffset = rand.nextInt(10) - 5;
        this.spriteSet = spriteSet;
        // A base lifetime of 20 becomes 15 to 24 ticks.
        this.lifetime = lifetime + randomOffset;
        this.setSpriteFromAge(spriteSet);
        // The scale factor is 5 + (0..6 - 2), so it ranges from 3 up to just under 9.
        this.scale(5 + (rand.nextFloat(6f) - 2));
        // tint lies in 0 to under 0.2, so all three channels drop equally to between 0.8 and 1,
        // giving a light gray shade.
        float tint = rand.nextFloat(2f) / 10f;
        this.setColor(1f - tint, 1f - tint, 1f - tint);
    }


    @Override
    public void tick() {
        super.tick();
        // Frames follow the age over the shifted lifetime, so shorter-lived particles run through
        // the animation faster.
        this.setSpriteFromAge(this.spriteSet);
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
            return new VaryingSizedAnimationParticle(clientLevel, pX, pY, pZ, spriteSet, pXSpeed, pYSpeed, pZSpeed, dynamicLifetime);
        }
    }
}

package com.renvitia.morerelics.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/**
 * Client particle that circles a fixed centre in the horizontal plane. Each tick it sets x and z
 * from the radius and the current angle, then advances the angle by a constant step. The Provider
 * reuses createParticle's three speed arguments as radius, starting angle and angular speed, and
 * supplies a base lifetime fixed when the provider is built.
 */
public class OrbitingParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    /**
     * The orbit centre is the spawn point and never moves.
     */
    private final double centerX, centerY, centerZ;
    private final double radius;
    private double angle;
    private final double angularSpeed;

    public OrbitingParticle(ClientLevel level, double cx, double cy, double cz, double radius, double initialAngle, double angularSpeed, SpriteSet spriteSet, int lifetime) {
        super(level, cx, cy, cz);
        this.centerX = cx;
        this.centerY = cy;
        this.centerZ = cz;
        this.radius = radius;
        this.angle = initialAngle;
        this.angularSpeed = angularSpeed;
        this.spriteSet = spriteSet;
        this.setSpriteFromAge(spriteSet);
        this.lifetime = lifetime;

        // Set initial position
        this.x = centerX + radius * Math.cos(angle);
        this.z = centerZ + radius * Math.sin(angle);
        // Adds 0 to 19 random ticks so particles spawned together do not all vanish on the same
        // tick; for example, a base of 40 gives 40 to 59.
        this.lifetime = lifetime + level.random.nextInt(20);
        // Size varies from 0.3 up to just under 0.5.
        this.quadSize = 0.3F + level.random.nextFloat() * 0.2F;
    }

    @Override
    public void tick() {
        // The base tick ages the particle and removes it past its lifetime. The x and z it may
        // move are then overwritten, so only the orbit decides the horizontal position.
        super.tick();
        this.setSpriteFromAge(this.spriteSet);
        // The angle is in radians; an angularSpeed of 0.1 completes a circle in about 63 ticks (2π
        // / 0.1 ≈ 62.8).
        angle += angularSpeed;
        this.x = centerX + radius * Math.cos(angle);
        this.z = centerZ + radius * Math.sin(angle);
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
        public @Nullable Particle createParticle(SimpleParticleType simpleParticleType, ClientLevel clientLevel, double pX, double pY, double pZ, double radius, double initialAngle, double angularSpeed) {
            return new OrbitingParticle(clientLevel, pX, pY, pZ, radius, initialAngle, angularSpeed, spriteSet, dynamicLifetime);
        }
    }

}

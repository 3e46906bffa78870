// Stand-in for Minecraft's ClientLevel: the client's copy of the world, holding its entities and live particles.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    public final List<Particle> particles = new ArrayList<>();

    public ClientLevel(Minecraft minecraft) {
        super(true);
        this.minecraft = minecraft;
    }

    public void addEntity(Entity entity) {
        removeEntity(entity.getId());
        addFreshEntity(entity);
    }

    public void removeEntity(int id) {
        Entity entity = getEntity(id);
        if (entity != null) removeEntity(entity);
    }

    public List<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    public void tickParticles() {
        // In Minecraft the particle engine ticks and prunes particles; in this stub the level does
        // it over its own list.
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    // Like the level renderer: beyond 32 blocks of the camera a particle is dropped unless forced.
    public Particle addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        force |= options.getType().getOverrideLimiter();
        // The distance here is measured from the player, where Minecraft's level renderer measures
        // from the camera; with no player, nothing is dropped.
        if (!force && minecraft.player != null && minecraft.player.distanceToSqr(x, y, z) > 1024.0) return null;
        Particle particle = minecraft.particleEngine.makeParticle(this, options, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) particles.add(particle);
        return particle;
    }

    // The client side of a level-particles packet (what ServerLevel.sendParticles sends).
    public void receiveParticles(ParticleOptions options, boolean overrideLimiter, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        if (count == 0) {
            addParticle(options, overrideLimiter, x, y, z, speed * xDist, speed * yDist, speed * zDist);
            return;
        }
        for (int i = 0; i < count; i++) {
            double ox = random.nextGaussian() * xDist;
            double oy = random.nextGaussian() * yDist;
            double oz = random.nextGaussian() * zDist;
            double vx = random.nextGaussian() * speed;
            double vy = random.nextGaussian() * speed;
            double vz = random.nextGaussian() * speed;
            addParticle(options, overrideLimiter, x + ox, y + oy, z + oz, vx, vy, vz);
        }
    }
}

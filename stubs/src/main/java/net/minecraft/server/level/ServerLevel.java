// Stand-in for Minecraft's ServerLevel: a server-side level; sendParticles is recorded (sentParticles) and handed
// to the particle listeners (the connected client hooks in there); tick() runs the level's entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    // Every sendParticles call, in order (host record for tests).
    public final List<SentParticle> sentParticles = new ArrayList<>();
    // Host: receivers of sent particles (e.g. the connected client level).
    public final List<Consumer<SentParticle>> particleListeners = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        if (entity instanceof ServerPlayer player && server.getPlayerList().getPlayer(player.getUUID()) == null) {
            server.getPlayerList().placeNewPlayer(player);
        }
        return true;
    }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        SentParticle p = new SentParticle(options, x, y, z, count, dx, dy, dz, speed);
        sentParticles.add(p);
        for (Consumer<SentParticle> l : List.copyOf(particleListeners)) l.accept(p);
        // Counts every player in the level, with no distance check.
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T options, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // The player and longDistance are ignored here; Minecraft sends only to that player, if in
        // range.
        sendParticles(options, x, y, z, count, dx, dy, dz, speed);
        return true;
    }

    // One level tick: every entity.
    public void tick() {
        tickEntities();
    }

    public record SentParticle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}
}

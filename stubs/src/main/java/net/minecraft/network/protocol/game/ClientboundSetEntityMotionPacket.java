// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity id and its motion (vanilla's 1/8000 block units).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    private final int id;
    private final int xa;
    private final int ya;
    private final int za;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId(), entity.getDeltaMovement());
    }

    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        this.xa = (int) (Math.clamp(motion.x, -3.9, 3.9) * 8000.0);
        this.ya = (int) (Math.clamp(motion.y, -3.9, 3.9) * 8000.0);
        this.za = (int) (Math.clamp(motion.z, -3.9, 3.9) * 8000.0);
    }

    public int getId() { return id; }
    public double getXa() { return xa / 8000.0; }
    public double getYa() { return ya / 8000.0; }
    public double getZa() { return za / 8000.0; }
}

// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: tells the client an entity's motion (nothing reads the content).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    public ClientboundSetEntityMotionPacket(Entity entity) {}
}

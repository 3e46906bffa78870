// Stand-in for Minecraft's PacketFlow (minimal): the direction a packet travels.
package net.minecraft.network.protocol;

public enum PacketFlow {
    CLIENTBOUND;
}

// Stand-in for Minecraft's Packet: a game packet (the host hands packet objects over directly).
package net.minecraft.network.protocol;

public interface Packet<T> {
}

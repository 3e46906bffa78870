// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets are recorded
// and handed to any listeners (the client side hooks in there).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    // Every packet sent to this player, in order (host record for tests).
    public final List<Packet<?>> sentPackets = new ArrayList<>();
    // Host: receivers of the packets (e.g. the connected client).
    public final List<Consumer<Packet<?>>> listeners = new ArrayList<>();

    /**
     * Records the packet and calls the listeners instead of writing it to a network connection.
     */
    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        for (Consumer<Packet<?>> l : List.copyOf(listeners)) l.accept(packet);
    }
}

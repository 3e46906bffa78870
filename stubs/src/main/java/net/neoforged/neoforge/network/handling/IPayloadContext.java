// Stand-in for NeoForge's IPayloadContext: who received the payload, which way it travelled, and work scheduling.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The receiving side's player: the client's own player for clientbound payloads, the sender for serverbound ones.
    Player player();

    PacketFlow flow();

    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    void reply(CustomPacketPayload payload);
}

// Stand-in for NeoForge's IPayloadContext: who received the payload, and work scheduling.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The receiving side's player: the client's own player.
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}

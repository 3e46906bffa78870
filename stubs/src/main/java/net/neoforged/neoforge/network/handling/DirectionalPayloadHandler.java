// Stand-in for NeoForge's DirectionalPayloadHandler: one handler per direction (this host only delivers clientbound payloads).
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DirectionalPayloadHandler<T extends CustomPacketPayload>(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide)
        implements IPayloadHandler<T> {
    @Override
    public void handle(T payload, IPayloadContext context) {
        // serverSide is never called here.
        clientSide.handle(payload, context);
    }
}

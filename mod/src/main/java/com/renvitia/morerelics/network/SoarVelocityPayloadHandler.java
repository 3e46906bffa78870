/*
 * Holds handlers for SoarVelocityPayload. On the client the carried vector replaces the receiving
 * player's velocity, while the server-side handler does nothing with the packet.
 */
package com.renvitia.morerelics.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class SoarVelocityPayloadHandler {
    public static final IPayloadHandler<SoarVelocityPayload> CLIENT_HANDLER = SoarVelocityPayloadHandler::handleClientSide;
    public static final IPayloadHandler<SoarVelocityPayload> SERVER_HANDLER = SoarVelocityPayloadHandler::handleServerSide;

    public static void handleClientSide(SoarVelocityPayload payload, IPayloadContext context) {
        // enqueueWork defers the change to the main game thread, because payload handlers may run
        // on the network thread, where the entity must not be touched.
        context.enqueueWork(() -> context.player().setDeltaMovement(payload.x(), payload.y(), payload.z()));
    }

    /**
     * Left empty, so a copy of this payload that arrives at the server changes nothing.
     */
    public static void handleServerSide(SoarVelocityPayload payload, IPayloadContext context) {}
}

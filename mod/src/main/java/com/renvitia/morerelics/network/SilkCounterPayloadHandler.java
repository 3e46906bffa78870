/*
 * Applies a silk counter value received over the network to the player's equipped weaver's spool
 * curios. Each matching stack gets its INT_COUNTER component replaced by its current counter
 * updated with the payload's value. The two handler constants expose the client and server entry
 * points for payload registration.
 */
package com.renvitia.morerelics.network;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;

import it.hurts.sskirillss.relics.utils.EntityUtils;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class SilkCounterPayloadHandler {
    public static final IPayloadHandler<SilkCounterPayload> CLIENT_HANDLER = SilkCounterPayloadHandler::handleClientSide;
    public static final IPayloadHandler<SilkCounterPayload> SERVER_HANDLER = SilkCounterPayloadHandler::handleServerSide;

    public static void handleClientSide(SilkCounterPayload payload, IPayloadContext context) {
        EntityUtils.findEquippedCurios(context.player(), MoreRelics.WEAVERS_SPOOL.get()).forEach(stack -> {
            // The whole component is set again rather than edited in place, so the stack records
            // the change.
            stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(payload.silkCounter()));
        });
    }

    /**
     * Payloads handled on the server side are accepted and ignored.
     */
    public static void handleServerSide(SilkCounterPayload payload, IPayloadContext context) {}
}

/*
 * Carries an entity id and a flag to the client, where they set or clear that entity's entry in
 * Nullification's client-side status map. encode and decode move the two fields through a byte
 * buffer. handle then queues the map update to run later.
 */
package com.renvitia.morerelics.network;

import com.renvitia.morerelics.effects.Nullification;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class NullTagPayload {
    public static final ResourceLocation TYPE = ResourceLocation.fromNamespaceAndPath("morerelics", "null_tag");
    private final int entityId;
    private final boolean hasTag;

    public NullTagPayload(int entityId, boolean hasTag) {
        this.entityId = entityId;
        this.hasTag = hasTag;
    }

    /**
     * Writes the int before the boolean; decode must read them in this same order.
     */
    public static void encode(NullTagPayload msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeBoolean(msg.hasTag);
    }

    public static NullTagPayload decode(FriendlyByteBuf buf) {
        return new NullTagPayload(buf.readInt(), buf.readBoolean());
    }

    public static void handle(NullTagPayload payload, IPayloadContext context) {
        // Acts only when the receiving player's level is client-side; otherwise the payload is
        // ignored.
        if (context.player().level().isClientSide()) {
            // enqueueWork defers the map change instead of touching it immediately in the handler.
            context.enqueueWork(() -> addTag(payload));
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void addTag(NullTagPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded the update is dropped.
        if (level != null) {
            if (payload.hasTag) {
                Nullification.ClientEvent.ENTITY_EFFECT_STATUS.put(payload.entityId, true);
            } else {
                // A false flag removes the entry rather than storing false.
                Nullification.ClientEvent.ENTITY_EFFECT_STATUS.remove(payload.entityId);
            }
        }
    }
}

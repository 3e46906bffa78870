/*
 * Network message that tells the client to add, update or remove a HUD icon identified by a string
 * key. The codec always writes the key and the remove flag. Texture, stack count and priority
 * follow only when the icon is not being removed, and the decoder reads fields in the same order.
 * On receipt, handle hands the work to the main thread, which forwards it to the client side of
 * MoreRelicsHudIconManager.
 */
package com.renvitia.morerelics.network;

import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncEffectIconPayload(
        String key,
        ResourceLocation texture,
        int stacks,
        int priority,
        boolean remove
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncEffectIconPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("morerelics", "sync_effect_icon"));

    public static final StreamCodec<FriendlyByteBuf, SyncEffectIconPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // Writes and reads must stay in the same order; a removal message carries only the
                // key and a true boolean.
                buf.writeUtf(packet.key);
                buf.writeBoolean(packet.remove);
                if (!packet.remove) {
                    buf.writeResourceLocation(packet.texture);
                    buf.writeInt(packet.stacks);
                    buf.writeInt(packet.priority);
                }
            },
            buf -> {
                String key = buf.readUtf();
                boolean remove = buf.readBoolean();
                if (remove) {
                    // A removal payload decodes with a null texture and zero stacks and priority,
                    // since none of them were sent.
                    return new SyncEffectIconPayload(key, null, 0, 0, true);
                }
                ResourceLocation texture = buf.readResourceLocation();
                int stacks = buf.readInt();
                int priority = buf.readInt();
                return new SyncEffectIconPayload(key, texture, stacks, priority, false);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncEffectIconPayload packet, IPayloadContext context) {
        // enqueueWork runs the icon change on the main game thread instead of the network thread
        // that received the packet.
        context.enqueueWork(() -> {
            if (packet.remove) {
                MoreRelicsHudIconManager.ClientOnlyHandler.removeIconClient(packet.key);
            } else {
                MoreRelicsHudIconManager.ClientOnlyHandler.setIconClient(packet.key, packet.texture, packet.stacks, packet.priority);
            }
        });
    }
}

// Stand-in for NeoForge's NetworkRegistry: registered payload types, and delivery (encode, decode, hand to the receiver's handler).
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    // onlyFlow null: both directions.
    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow onlyFlow) {
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, PacketFlow onlyFlow) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(type, codec, handler, onlyFlow)) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return PAYLOADS.containsKey(type.id());
    }

    // Checks the payload may travel this way; throws like NeoForge when it is unknown or one-way the other way.
    public static void checkSendable(CustomPacketPayload payload, PacketFlow flow) {
        Registration<?> reg = PAYLOADS.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Attempted to send payload of unregistered type " + payload.type().id());
        if (reg.onlyFlow != null && reg.onlyFlow != flow)
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + flow);
    }

    // Encodes the payload with its stream codec, decodes a fresh copy and hands it to the handler on the receiving side.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, PacketFlow flow, Player receiver) {
        checkSendable(payload, flow);
        Registration<T> reg = (Registration<T>) PAYLOADS.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.HOST);
        T copy;
        try {
            reg.codec.encode(buf, payload);
            copy = reg.codec.decode(buf);
            if (buf.readableBytes() > 0)
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        } finally {
            buf.release();
        }
        reg.handler.handle(copy, new Context(flow, receiver));
    }

    private record Context(PacketFlow flow, Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            return CompletableFuture.completedFuture(task.get());
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (flow.isClientbound()) PacketDistributor.sendToServer(payload);
            else PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
        }
    }
}

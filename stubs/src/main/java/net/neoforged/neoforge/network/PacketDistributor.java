// Stand-in for NeoForge's PacketDistributor: sends payloads between the host's server and its one connected client.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    // Every payload sent (player: the target for clientbound, the sender for serverbound; null when nobody was there).
    public record Sent(PacketFlow flow, ServerPlayer player, CustomPacketPayload payload) {
    }

    public static final List<Sent> SENT = new CopyOnWriteArrayList<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = clientPlayer() != null ? Minecraft.getInstance().getConnectedPlayer() : null;
        for (CustomPacketPayload p : all(payload, payloads)) {
            NetworkRegistry.checkSendable(p, PacketFlow.SERVERBOUND);
            SENT.add(new Sent(PacketFlow.SERVERBOUND, sender, p));
            if (sender != null) NetworkRegistry.deliver(p, PacketFlow.SERVERBOUND, sender);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            NetworkRegistry.checkSendable(p, PacketFlow.CLIENTBOUND);
            SENT.add(new Sent(PacketFlow.CLIENTBOUND, player, p));
            LocalPlayer client = clientPlayer();
            if (client != null && client.getUUID().equals(player.getUUID())) NetworkRegistry.deliver(p, PacketFlow.CLIENTBOUND, client);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players())) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players()))
            if (player != excluded && player.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(player, payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.getInstance();
        if (server != null) for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) sendToPlayer(player, payload, payloads);
    }

    // Every player in the entity's level tracks it (the host has no view distance).
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level)
            for (ServerPlayer player : List.copyOf(level.players())) if (player != entity) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) sendToPlayer(self, payload, payloads);
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }

    private static LocalPlayer clientPlayer() {
        return FMLEnvironment.dist == Dist.CLIENT ? Minecraft.getInstance().player : null;
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>();
        list.add(payload);
        list.addAll(List.of(payloads));
        return list;
    }
}

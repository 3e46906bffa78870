// Stand-in for NeoForge's PacketDistributor: sends payloads between the host's server and its one connected client.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    // Every payload sent (all clientbound here; player: the target).
    public record Sent(PacketFlow flow, ServerPlayer player, CustomPacketPayload payload) {
    }

    public static final List<Sent> SENT = new CopyOnWriteArrayList<>();

    /**
     * Nothing goes over a connection: each payload is recorded in SENT, then handed straight to
     * the local client only when its player shares the target's UUID.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            NetworkRegistry.checkSendable(p);
            SENT.add(new Sent(PacketFlow.CLIENTBOUND, player, p));
            LocalPlayer client = clientPlayer();
            if (client != null && client.getUUID().equals(player.getUUID())) NetworkRegistry.deliver(p, client);
        }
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

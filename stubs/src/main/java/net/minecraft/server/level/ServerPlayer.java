// Stand-in for Minecraft's ServerPlayer: a player on the host server with its connection and received messages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    // Every system/overlay message sent to this player, in order (host record for tests).
    public final List<ReceivedMessage> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.connection = new ServerGamePacketListenerImpl();
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * Records the message in receivedMessages instead of sending it to the client over the
     * connection, as the game does.
     */
    public void sendSystemMessage(Component message, boolean overlay) { receivedMessages.add(new ReceivedMessage(message, overlay)); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    // Moved by its client, not by the server.
    @Override
    protected boolean isEffectiveAi() { return false; }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.<RelativeMovement>of(), yRot, xRot);
    }

    public record ReceivedMessage(Component message, boolean overlay) {}
}

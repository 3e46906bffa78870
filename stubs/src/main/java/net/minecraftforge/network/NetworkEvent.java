// Stand-in for old Forge's NetworkEvent (compile-only: an old payload class uses its Context).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public interface Context {
        NetworkDirection getDirection();

        CompletableFuture<Void> enqueueWork(Runnable runnable);

        void setPacketHandled(boolean packetHandled);
    }
}

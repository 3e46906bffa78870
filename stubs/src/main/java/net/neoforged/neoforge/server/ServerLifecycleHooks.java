// Stand-in for NeoForge's ServerLifecycleHooks: access to the current host server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return MinecraftServer.getInstance(); }
}

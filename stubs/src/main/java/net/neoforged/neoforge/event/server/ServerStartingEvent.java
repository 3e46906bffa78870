// Stand-in for NeoForge's ServerStartingEvent: posted when MinecraftServer starts.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
}

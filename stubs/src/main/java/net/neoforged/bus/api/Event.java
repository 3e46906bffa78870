// Stand-in for NeoForge's Event: base of everything posted on an IEventBus.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;

    protected Event() {}
}

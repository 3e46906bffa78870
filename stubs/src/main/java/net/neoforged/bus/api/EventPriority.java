// Stand-in for NeoForge's EventPriority: listener order, HIGHEST first.
package net.neoforged.bus.api;

public enum EventPriority {
    /**
     * No LOW constant, unlike NeoForge, which has LOW between NORMAL and LOWEST.
     */
    HIGHEST, HIGH, NORMAL, LOWEST
}

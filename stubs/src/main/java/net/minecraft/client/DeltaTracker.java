// Stand-in for Minecraft's DeltaTracker: the frame timing handed to GUI layers (nothing here reads it).
package net.minecraft.client;

/**
 * Empty here; Minecraft's supplies partial-tick timing.
 */
public interface DeltaTracker {
}

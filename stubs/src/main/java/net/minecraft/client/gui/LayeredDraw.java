// Stand-in for Minecraft's LayeredDraw: the GUI layer type that mods register.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/**
 * Holds only the Layer type. Minecraft's LayeredDraw also stacks and renders layers.
 */
public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}

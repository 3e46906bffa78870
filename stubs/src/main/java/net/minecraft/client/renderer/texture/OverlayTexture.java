// Stand-in for Minecraft's OverlayTexture: the hurt/white overlay; nothing here draws it.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0xA0000;
}

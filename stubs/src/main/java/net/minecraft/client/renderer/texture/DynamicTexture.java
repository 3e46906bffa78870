// Stand-in for Minecraft's DynamicTexture: a texture backed by a NativeImage held in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    /**
     * Uploads nothing here; only Minecraft's disposed-texture check remains.
     */
    public void upload() {
        if (pixels == null) throw new IllegalStateException("Trying to upload disposed texture");
    }

    public NativeImage getPixels() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}

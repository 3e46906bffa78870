// Stand-in for Blaze3D's RenderSystem: holds the render state (shader color, blend, depth mask, textures) that draws read.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static boolean blend;
    private static boolean depthMask = true;
    private static GlStateManager.SourceFactor srcColor = GlStateManager.SourceFactor.ONE, srcAlpha = GlStateManager.SourceFactor.ONE;
    private static GlStateManager.DestFactor dstColor = GlStateManager.DestFactor.ZERO, dstAlpha = GlStateManager.DestFactor.ZERO;
    private static final Map<Integer, ResourceLocation> shaderTextures = new HashMap<>();

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor.clone(); }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static boolean isBlendEnabled() { return blend; }

    public static void depthMask(boolean mask) { depthMask = mask; }

    public static boolean isDepthMaskEnabled() { return depthMask; }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor, GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        RenderSystem.srcColor = srcColor; RenderSystem.dstColor = dstColor;
        RenderSystem.srcAlpha = srcAlpha; RenderSystem.dstAlpha = dstAlpha;
    }

    public static GlStateManager.SourceFactor blendSourceColor() { return srcColor; }

    public static GlStateManager.DestFactor blendDestColor() { return dstColor; }

    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures.put(unit, texture); }

    public static ResourceLocation getShaderTexture(int unit) { return shaderTextures.get(unit); }
}

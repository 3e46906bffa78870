// Stand-in for Minecraft's RenderType: how a draw is made; here only the texture it draws with.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(ResourceLocation texture) {
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType(texture); }
}

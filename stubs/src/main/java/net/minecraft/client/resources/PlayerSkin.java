// Stand-in for Minecraft's PlayerSkin: a player's skin texture and where it was fetched from.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl) {
    // the arm model (nothing here draws arms)
    public enum Model { WIDE }
}

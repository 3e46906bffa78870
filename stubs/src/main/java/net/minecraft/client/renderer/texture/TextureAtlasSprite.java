// Stand-in for Minecraft's TextureAtlasSprite: a named sprite in an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    public record SpriteContents(ResourceLocation name) {}

    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation name) { this.contents = new SpriteContents(name); }

    @Override
    public String toString() { return "TextureAtlasSprite{" + contents.name() + "}"; }
}

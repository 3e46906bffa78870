// Stand-in for Minecraft's TextureManager: registered textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixCounts = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    public ResourceLocation register(String name, DynamicTexture texture) {
        int id = prefixCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format(Locale.ROOT, "dynamic/%s_%d", name, id));
        register(location, texture);
        return location;
    }

    /**
     * An unregistered location gives null in this stub, unlike Minecraft, which registers a new
     * SimpleTexture for it and returns that.
     */
    public AbstractTexture getTexture(ResourceLocation location) { return byPath.get(location); }

    public Map<ResourceLocation, AbstractTexture> textures() { return byPath; }

    // nothing here draws with a bound texture
    public void bindForSetup(ResourceLocation location) {}
}

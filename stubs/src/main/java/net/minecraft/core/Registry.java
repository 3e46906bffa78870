// Stand-in for Minecraft's Registry: name <-> value lookups; registration is open at any time.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();

    // Host: adds or replaces an entry and returns its (stable) reference holder.
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    ResourceLocation getKey(T value);

    T get(ResourceLocation location);

    Set<ResourceLocation> keySet();

    Stream<T> stream();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation location);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    // Tags: membership is kept per registry.
    void addToTag(TagKey<T> tag, ResourceKey<T> key);

    boolean isInTag(TagKey<T> tag, ResourceKey<T> key);

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation name, T value) {
        registry.register(ResourceKey.create((ResourceKey<Registry<V>>) registry.key(), name), value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation name, T value) {
        return registry.register(ResourceKey.create((ResourceKey<Registry<T>>) registry.key(), name), value);
    }
}

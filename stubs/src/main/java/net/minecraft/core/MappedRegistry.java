// Stand-in for Minecraft's MappedRegistry: the one plain map-backed Registry implementation.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, Set<ResourceKey<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // A key that is already present is rebound to the new value here, unlike Minecraft's
        // MappedRegistry, which throws on a duplicate key or value and once the registry is
        // frozen.
        Holder.Reference<T> ref = byKey.get(entryKey);
        if (ref == null) {
            ref = new Holder.Reference<>(this, entryKey);
            byKey.put(entryKey, ref);
            byLocation.put(entryKey.location(), ref);
            byId.add(ref);
        } else if (ref.isBound()) {
            byValue.remove(ref.value());
        }
        ref.bindValue(value);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public T get(ResourceLocation location) {
        Holder.Reference<T> ref = byLocation.get(location);
        return ref == null ? null : ref.value();
    }

    @Override public Set<ResourceLocation> keySet() { return Set.copyOf(byLocation.keySet()); }

    @Override public Stream<T> stream() { return List.copyOf(byId).stream().map(Holder.Reference::value); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) { return Optional.ofNullable(byLocation.get(location)); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return Optional.ofNullable(byKey.get(entryKey)); }

    @Override
    public synchronized void addToTag(TagKey<T> tag, ResourceKey<T> entryKey) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(entryKey);
    }

    @Override
    public boolean isInTag(TagKey<T> tag, ResourceKey<T> entryKey) {
        Set<ResourceKey<T>> members = tags.get(tag);
        return members != null && members.contains(entryKey);
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}

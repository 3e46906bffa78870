// Stand-in for NeoForge's DeferredHolder: a holder by key that finds its value in the registry once registered.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation name) {
        return create(ResourceKey.create(registryKey, name));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> reference() {
        if (holder == null) {
            Registry<R> registry = BuiltInRegistries.getOrCreate(ResourceKey.createRegistryKey(key.registry()));
            holder = registry.getHolder(key).orElse(null);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T value() {
        Holder.Reference<R> ref = reference();
        if (ref == null || !ref.isBound()) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) ref.value();
    }

    @Override
    public T get() { return value(); }

    @Override
    public ResourceKey<R> getKey() { return key; }

    @Override
    public boolean isBound() { return reference() != null && reference().isBound(); }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean is(TagKey<R> tag) { return isBound() && reference().is(tag); }

    @Override
    public Holder<R> getDelegate() { return isBound() ? reference() : this; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Holder<?> h && Objects.equals(h.getKey(), key);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}

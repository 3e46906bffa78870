// Stand-in for Minecraft's RegistryAccess: every registry of the host by key; unknown (data) registries are made on demand.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    // The host's single set of registries (built-in plus data-driven ones such as damage types).
    RegistryAccess HOST = new RegistryAccess() {};

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        // Never empty here, unlike Minecraft's for unknown keys.
        return Optional.of((Registry<E>) BuiltInRegistries.getOrCreate((ResourceKey) key));
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow();
    }
}

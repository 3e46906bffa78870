// Stand-in for NeoForge's RegisterEvent: fired once per registry on the mod bus so DeferredRegisters fill it.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    public Registry<?> getRegistry() { return registry; }

    // Host: the event for a registry (made if needed).
    public static RegisterEvent of(ResourceKey<? extends Registry<?>> key) {
        return new RegisterEvent(key, BuiltInRegistries.getOrCreate((ResourceKey) key));
    }
}

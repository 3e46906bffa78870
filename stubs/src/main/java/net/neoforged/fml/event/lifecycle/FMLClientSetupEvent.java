// Stand-in for FML's FMLClientSetupEvent: mod-bus setup event on the client.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ModLifecycleEvent {
}

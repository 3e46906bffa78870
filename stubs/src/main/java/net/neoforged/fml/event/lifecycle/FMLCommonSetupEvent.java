// Stand-in for FML's FMLCommonSetupEvent: mod-bus setup event on both sides.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ModLifecycleEvent {
}

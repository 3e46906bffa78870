// Stand-in for FML's FMLClientSetupEvent: mod-bus setup event on the client.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ModLifecycleEvent {
    public FMLClientSetupEvent(ModContainer container) { super(container); }
}

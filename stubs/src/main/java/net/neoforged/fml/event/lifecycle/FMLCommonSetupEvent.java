// Stand-in for FML's FMLCommonSetupEvent: mod-bus setup event on both sides.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ModLifecycleEvent {
    public FMLCommonSetupEvent(ModContainer container) { super(container); }
}

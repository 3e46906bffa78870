// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (minimal): the creative-tab fill event; the host has no creative tabs, so it is never fired.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Empty here, unlike NeoForge's event, which exposes the tab and adds entries.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
}

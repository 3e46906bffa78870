// Stand-in for NeoForge's RegisterGuiLayersEvent: inserts mod GUI layers around the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Only registerAbove is offered; NeoForge's event also registers below, at either end, and can
 * replace or wrap a layer.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Gui.NamedLayer> layers;

    public RegisterGuiLayersEvent() {
        this(Minecraft.getInstance().gui.layers);
    }

    public RegisterGuiLayersEvent(List<Gui.NamedLayer> layers) {
        this.layers = layers;
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) return i;
        }
        throw new IllegalArgumentException("Unknown GUI layer " + id);
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Gui.NamedLayer existing : layers) {
            if (existing.id().equals(id)) throw new IllegalStateException("GUI layer " + id + " is already registered");
        }
        layers.add(index, new Gui.NamedLayer(id, layer));
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { insert(indexOf(other) + 1, id, layer); }
}

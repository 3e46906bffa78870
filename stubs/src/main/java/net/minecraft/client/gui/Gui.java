// Stand-in for Minecraft's in-game Gui: runs RenderGuiEvent.Pre, then the registered layers in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    public record NamedLayer(ResourceLocation id, LayeredDraw.Layer layer) {}

    public int rightHeight = 39;
    private final Minecraft minecraft;
    // Ordered layer list; starts with the vanilla layers and is extended by RegisterGuiLayersEvent.
    public final List<NamedLayer> layers = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        for (ResourceLocation id : VanillaGuiLayers.ORDER) {
            layers.add(new NamedLayer(id, vanillaLayer(id)));
        }
    }

    // The vanilla food bar only reserves its rows, the way NeoForge's Gui moves rightHeight.
    private LayeredDraw.Layer vanillaLayer(ResourceLocation id) {
        if (id.equals(VanillaGuiLayers.FOOD_LEVEL)) return (g, d) -> { if (!minecraft.options.hideGui) rightHeight += 10; };
        return (g, d) -> {};
    }

    public List<ResourceLocation> layerIds() {
        return layers.stream().map(NamedLayer::id).toList();
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        rightHeight = 39;
        // No RenderGuiEvent.Post follows the layers here, unlike NeoForge, which posts it after
        // them.
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics)).isCanceled()) return;
        for (NamedLayer layer : List.copyOf(layers)) {
            guiGraphics.pose().pushPose();
            layer.layer().render(guiGraphics, deltaTracker);
            guiGraphics.pose().popPose();
        }
    }
}

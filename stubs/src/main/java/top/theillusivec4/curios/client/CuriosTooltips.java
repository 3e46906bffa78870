// Replacement for Curios' client tooltip handler: a curio's slots line (through getSlotsTooltip) after the name, its attributes lines (getAttributesTooltip) last.
package top.theillusivec4.curios.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class CuriosTooltips {
    public static void onTooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().getItem() instanceof ICurioItem curio)) return;
        List<Component> tooltip = event.getToolTip();
        List<Component> slots = new ArrayList<>();
        slots.add(Component.translatable("curios.tooltip.slot").withStyle(ChatFormatting.GOLD));
        tooltip.addAll(Math.min(1, tooltip.size()), curio.getSlotsTooltip(slots, event.getContext(), event.getItemStack()));
        tooltip.addAll(curio.getAttributesTooltip(new ArrayList<>(), event.getContext(), event.getItemStack()));
    }
}

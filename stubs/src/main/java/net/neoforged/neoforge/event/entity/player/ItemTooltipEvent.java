// Stand-in for NeoForge's ItemTooltipEvent: fired at the end of ItemStack.getTooltipLines with the mutable line list (minimal).
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack stack;
    private final List<Component> toolTip;
    private final Item.TooltipContext context;

    /**
     * The flags argument is dropped in this stub; NeoForge's event keeps it and returns it from
     * getFlags.
     */
    public ItemTooltipEvent(ItemStack stack, Player player, List<Component> list, TooltipFlag flags, Item.TooltipContext context) {
        super(player);
        this.stack = stack;
        this.toolTip = list;
        this.context = context;
    }

    public ItemStack getItemStack() { return stack; }

    public List<Component> getToolTip() { return toolTip; }

    public Item.TooltipContext getContext() { return context; }
}

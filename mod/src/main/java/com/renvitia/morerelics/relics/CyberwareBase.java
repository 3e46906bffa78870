/*
 * Abstract base for cyberware relics that adds one aqua cyberware tooltip line.
 */
package com.renvitia.morerelics.relics;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public abstract class CyberwareBase extends MoreRelicBase {

    public CyberwareBase(Properties properties){
        super(properties);
    }

    /**
     * Subclasses that override this lose the line unless they call super.
     */
    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltip, TooltipContext ctx, ItemStack stack){
        tooltip.add(Component.translatable("tooltip.morerelics.cyberware").withStyle(ChatFormatting.AQUA));

        return tooltip;
    }
}

/*
 * Abstract base for cyberware relics that replaces the attribute tooltip with a single aqua
 * "Cyberware" line.
 */
package com.renvitia.morerelics.relics;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public abstract class CyberwareBase extends MoreRelicBase {
    public CyberwareBase(Properties properties) {
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // Supplies no relic data; BionicEye overrides this with its own.
        return null;
    }


    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltip, TooltipContext context, ItemStack stack) {
        // The incoming tooltip list is ignored and a fresh one-line list is returned.
        List<Component> list = new ArrayList<>();
        list.add(Component.translatable("Cyberware").withStyle(ChatFormatting.AQUA));

        return list;
    }
}

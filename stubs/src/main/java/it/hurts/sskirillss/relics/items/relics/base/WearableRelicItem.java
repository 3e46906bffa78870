// Replacement for Relics' WearableRelicItem: a relic item worn in a curio slot.
package it.hurts.sskirillss.relics.items.relics.base;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public abstract class WearableRelicItem extends Item implements ICurioItem, IRelicItem {
    public WearableRelicItem(Item.Properties properties) {
        super(properties);
    }

    // Relics can be put on by using them.
    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return true;
    }
}

// Stand-in for NeoForge's IItemHandlerModifiable: an IItemHandler whose slots can be set (minimal).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}

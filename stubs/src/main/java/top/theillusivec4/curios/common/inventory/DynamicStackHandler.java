// Replacement for Curios' DynamicStackHandler: a fixed list of stacks plus last tick's copies.
package top.theillusivec4.curios.common.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class DynamicStackHandler implements IDynamicStackHandler {
    private ItemStack[] stacks;
    private ItemStack[] previous;

    public DynamicStackHandler(int size) {
        stacks = new ItemStack[size];
        previous = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        Arrays.fill(previous, ItemStack.EMPTY);
    }

    @Override public int getSlots() { return stacks.length; }

    @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    /**
     * Stores the stack with no change notification, unlike the Curios class, which calls
     * onContentsChanged.
     */
    @Override public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack == null ? ItemStack.EMPTY : stack; }

    @Override public ItemStack getPreviousStackInSlot(int slot) { return previous[slot]; }

    @Override public void setPreviousStackInSlot(int slot, ItemStack stack) { previous[slot] = stack == null ? ItemStack.EMPTY : stack; }
}

// Replacement for Curios' CurioStacksHandler: the worn stacks of one slot type.
package top.theillusivec4.curios.common.inventory;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioStacksHandler implements ICurioStacksHandler {
    /**
     * This stub keeps only worn stacks, with no cosmetic stacks or slot-count modifiers as Curios
     * has.
     */
    private final DynamicStackHandler stacks;

    public CurioStacksHandler(int size) {
        this.stacks = new DynamicStackHandler(size);
    }

    @Override public IDynamicStackHandler getStacks() { return stacks; }

    @Override public int getSlots() { return stacks.getSlots(); }
}

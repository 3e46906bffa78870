// Replacement for Curios' CurioStacksHandler: the worn and cosmetic stacks of one slot type.
package top.theillusivec4.curios.common.inventory;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioStacksHandler implements ICurioStacksHandler {
    private final String identifier;
    private final DynamicStackHandler stacks;
    private final DynamicStackHandler cosmeticStacks;

    public CurioStacksHandler(String identifier, int size) {
        this.identifier = identifier;
        this.stacks = new DynamicStackHandler(size);
        this.cosmeticStacks = new DynamicStackHandler(size);
    }

    @Override public IDynamicStackHandler getStacks() { return stacks; }

    @Override public IDynamicStackHandler getCosmeticStacks() { return cosmeticStacks; }

    @Override public int getSlots() { return stacks.getSlots(); }

    @Override public String getIdentifier() { return identifier; }

    @Override public boolean isVisible() { return true; }
}

// Replacement for Curios' ICurioStacksHandler: the stacks (and cosmetic stacks) of one slot type.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();

    int getSlots();

    String getIdentifier();

    boolean isVisible();
}

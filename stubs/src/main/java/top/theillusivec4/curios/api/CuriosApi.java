// Replacement for Curios' CuriosApi: the entry to an entity's curios inventory (made on first access).
package top.theillusivec4.curios.api;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.inventory.CuriosInventory;

public final class CuriosApi {
    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity == null ? Optional.empty() : Optional.of(CuriosInventory.of(entity));
    }

    public static Optional<ICurioItem> getCurio(ItemStack stack) {
        return stack.getItem() instanceof ICurioItem curio ? Optional.of(curio) : Optional.empty();
    }

    // Whether the stack may go into the slot: a curio item whose canEquip agrees.
    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) {
        return stack.getItem() instanceof ICurioItem curio && curio.canEquip(slotContext, stack);
    }
}

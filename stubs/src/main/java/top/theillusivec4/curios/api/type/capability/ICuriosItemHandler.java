// Replacement for Curios' ICuriosItemHandler: an entity's curio slots by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    // All non-cosmetic slots of all types as one flat handler.
    IItemHandlerModifiable getEquippedCurios();

    void setEquippedCurio(String identifier, int index, ItemStack stack);

    Optional<SlotResult> findCurio(String identifier, int index);

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    default List<SlotResult> findCurios(Item item) {
        return findCurios(stack -> stack.is(item));
    }

    default Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        return findCurios(filter).stream().findFirst();
    }

    default Optional<SlotResult> findFirstCurio(Item item) {
        return findFirstCurio(stack -> stack.is(item));
    }

    // Host: the player placing a stack into a slot: the old stack must allow canUnequip, the new one canEquip.
    boolean tryEquip(String identifier, int index, ItemStack stack);

    // Host: right-click equip of a held stack into the first empty slot that accepts it (canEquipFromUse + canEquip).
    // On success the slot gets a copy of one item, onEquipFromUse runs and the held stack shrinks by one.
    boolean tryEquipFromUse(ItemStack held);

    // Host: curioTick for every equipped stack, then onUnequip/onEquip for slots whose stack changed (server only).
    void tick();
}

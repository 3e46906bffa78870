// Replacement for Curios' inventory: per-entity curio slots, ticked after each entity tick (curioTick, onEquip/onUnequip).
package top.theillusivec4.curios.common.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosInventory implements ICuriosItemHandler {
    // Slot types and how many slots of each every entity gets.
    public static final Map<String, Integer> SLOTS = slots();

    /**
     * Inventories exist only in this weak map keyed by entity. Curios stores them on the entity
     * and saves them with it, but this stub does not save them.
     */
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) {
                CuriosInventory inventory;
                synchronized (INVENTORIES) {
                    inventory = INVENTORIES.get(living);
                }
                if (inventory != null) inventory.tick();
            }
        });
        NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent.class, top.theillusivec4.curios.client.CuriosTooltips::onTooltip);
    }

    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    private CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        SLOTS.forEach((id, size) -> curios.put(id, new CurioStacksHandler(size)));
    }

    /**
     * Every living entity gets these same eleven slot types with fixed counts. In Curios, slot
     * types and their counts come from data, and an entity only gets the types assigned to it.
     */
    private static Map<String, Integer> slots() {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (String id : List.of("head", "necklace", "back", "body", "belt", "bracelet", "hands", "ring", "charm", "feet")) {
            map.put(id, 2);
        }
        map.put("curio", 4);
        return Collections.unmodifiableMap(map);
    }

    // The entity's inventory, made on first access.
    public static CuriosInventory of(LivingEntity entity) {
        synchronized (INVENTORIES) {
            return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
        }
    }

    @Override public Map<String, ICurioStacksHandler> getCurios() { return Collections.unmodifiableMap(curios); }

    @Override
    public IItemHandlerModifiable getEquippedCurios() {
        // This stub has no cosmetic stacks, so the flat view joins only the worn stacks of each
        // type, in SLOTS order.
        List<IDynamicStackHandler> handlers = curios.values().stream().map(ICurioStacksHandler::getStacks).toList();
        return new IItemHandlerModifiable() {
            @Override
            public int getSlots() {
                return handlers.stream().mapToInt(IDynamicStackHandler::getSlots).sum();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                for (IDynamicStackHandler h : handlers) {
                    if (slot < h.getSlots()) return h.getStackInSlot(slot);
                    slot -= h.getSlots();
                }
                throw new IndexOutOfBoundsException("slot " + slot);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                for (IDynamicStackHandler h : handlers) {
                    if (slot < h.getSlots()) {
                        h.setStackInSlot(slot, stack);
                        return;
                    }
                    slot -= h.getSlots();
                }
                throw new IndexOutOfBoundsException("slot " + slot);
            }
        };
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null) throw new IllegalArgumentException("No curio slot type " + identifier);
        handler.getStacks().setStackInSlot(index, stack);
    }

    @Override
    public Optional<SlotResult> findCurio(String identifier, int index) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getSlots()) return Optional.empty();
        ItemStack stack = handler.getStacks().getStackInSlot(index);
        // The result holds only the stack, while Curios' SlotResult also carries the slot context.
        return stack.isEmpty() ? Optional.empty() : Optional.of(new SlotResult(stack));
    }

    @Override
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> results = new ArrayList<>();
        curios.forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!stack.isEmpty() && filter.test(stack)) results.add(new SlotResult(stack));
            }
        });
        return results;
    }

    @Override
    public boolean tryEquip(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getSlots()) return false;
        SlotContext context = context(identifier, index);
        ItemStack old = handler.getStacks().getStackInSlot(index);
        if (!old.isEmpty() && old.getItem() instanceof ICurioItem curio && !curio.canUnequip(context, old)) return false;
        if (!stack.isEmpty() && !(stack.getItem() instanceof ICurioItem curio && curio.canEquip(context, stack))) return false;
        handler.getStacks().setStackInSlot(index, stack);
        return true;
    }

    @Override
    public boolean tryEquipFromUse(ItemStack held) {
        if (!(held.getItem() instanceof ICurioItem curio)) return false;
        for (Map.Entry<String, ICurioStacksHandler> e : curios.entrySet()) {
            IDynamicStackHandler stacks = e.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                SlotContext context = context(e.getKey(), i);
                if (stacks.getStackInSlot(i).isEmpty() && curio.canEquipFromUse(context, held) && curio.canEquip(context, held)) {
                    ItemStack worn = held.copyWithCount(1);
                    stacks.setStackInSlot(i, worn);
                    curio.onEquipFromUse(context, worn);
                    held.shrink(1);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void tick() {
        boolean server = !wearer.level().isClientSide();
        curios.forEach((id, handler) -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                SlotContext context = context(id, i);
                ItemStack stack = stacks.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    stack.inventoryTick(wearer.level(), wearer, -1, false);
                    if (stack.getItem() instanceof ICurioItem curio) curio.curioTick(context, stack);
                }
                if (server) {
                    stack = stacks.getStackInSlot(i);
                    ItemStack prev = stacks.getPreviousStackInSlot(i);
                    if (!ItemStack.matches(stack, prev)) {
                        if (!prev.isEmpty() && prev.getItem() instanceof ICurioItem old) old.onUnequip(context, stack, prev);
                        if (!stack.isEmpty() && stack.getItem() instanceof ICurioItem now) now.onEquip(context, prev, stack);
                        stacks.setPreviousStackInSlot(i, stack.copy());
                    }
                }
            }
        });
    }

    private SlotContext context(String identifier, int index) {
        return new SlotContext(identifier, wearer, index);
    }
}

/*
 * Collects the relic items a player is wearing in Curios slots. The first method reads the
 * flattened equipped-curios handler and returns only the stacks. The second walks each named slot
 * type, so it can also record which slot type and index held each relic. Both return an empty list
 * for non-player entities or when the player has no Curios inventory.
 */
package com.renvitia.morerelics;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class MoreRelicsUtil {
    /**
     * Returns relic stacks in the order of the flattened equipped handler. Slots holding a
     * non-relic item, or nothing, are skipped by the instanceof test.
     */
    public static List<ItemStack> actuallyGetEquippedRelics(LivingEntity entity) {
        List<ItemStack> items = new ArrayList<>();
        // Only players are searched, so any other living entity always yields an empty list.
        if (entity instanceof Player player) {
            CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                for (int i = 0; i < handler.getEquippedCurios().getSlots(); i++) {
                    final ItemStack stack = handler.getEquippedCurios().getStackInSlot(i);
                    if (stack.getItem() instanceof IRelicItem) {
                        items.add(stack);
                    }
                }
            });
        }

        return items;
    }

    public static List<EquippedRelic> actuallyGetEquippedRelicsWithSlots(LivingEntity entity) {
        List<EquippedRelic> relics = new ArrayList<>();
        if (entity instanceof Player player) {
            CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                // Iterates every registered slot type. The key is the slot identifier that is
                // stored with each match.
                handler.getCurios().forEach((slotId, curioStacksHandler) -> {
                    IDynamicStackHandler stacks = curioStacksHandler.getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        ItemStack stack = stacks.getStackInSlot(i);
                        // Skips empty slots explicitly before the relic test, so each entry always
                        // carries a real stack.
                        if (!stack.isEmpty() && stack.getItem() instanceof IRelicItem) {
                            // The index counts within that slot type's own handler, not across the
                            // whole inventory, so two entries may share an index under different
                            // slot ids.
                            relics.add(new EquippedRelic(slotId, i, stack));
                        }
                    }
                });
            });
        }
        return relics;
    }

    /**
     * Pairs a relic stack with the slot type and per-type index it was found in.
     */
    public record EquippedRelic(String slotId, int slotIndex, ItemStack stack) {}
}

// Replacement for Curios' SlotResult: a found curio stack.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

/**
 * Holds no SlotContext, unlike Curios' SlotResult.
 */
public record SlotResult(ItemStack stack) {
}

// Replacement for Curios' SlotContext: which slot (type, index) of which entity a curio sits in.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/**
 * Lacks the cosmetic and visible components of Curios' SlotContext.
 */
public record SlotContext(String identifier, LivingEntity entity, int index) {
}

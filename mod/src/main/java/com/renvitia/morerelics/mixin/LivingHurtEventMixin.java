/*
 * Mixin class targeting Forge's LivingHurtEvent; its body declares nothing.
 */
package com.renvitia.morerelics.mixin;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LivingHurtEvent.class)
public class LivingHurtEventMixin {
}

/*
 * Mixin class targeting NeoForge's LivingDamageEvent; its body declares nothing.
 */
package com.renvitia.morerelics.mixin;

import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LivingDamageEvent.class)
public class LivingDamageEventMixin {
}

package com.renvitia.morerelics.mixin;

import net.minecraftforge.event.entity.living.LivingDamageEvent;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LivingDamageEvent.class)
public class LivingDamageEventMixin {
}

/*
 * Registers a mixin on NeoForge's DamageContainer that adds no fields, methods or injections.
 */
package com.renvitia.morerelics.mixin;

import net.neoforged.neoforge.common.damagesource.DamageContainer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(DamageContainer.class)
public class DamageContainerMixin {
}

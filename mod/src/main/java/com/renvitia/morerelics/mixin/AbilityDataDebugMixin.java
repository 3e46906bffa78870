/*
 * Declares an empty mixin on the relics library's AbilityData, which adds no members to it.
 */
package com.renvitia.morerelics.mixin;

import it.hurts.sskirillss.relics.api.relics.data.AbilityData;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbilityData.class)
public class AbilityDataDebugMixin {
}

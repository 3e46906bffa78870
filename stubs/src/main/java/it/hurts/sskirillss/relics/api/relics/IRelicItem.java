// Replacement for Relics' IRelicItem: a relic's template, its per-stack data and its ability activation hook.
package it.hurts.sskirillss.relics.api.relics;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IRelicItem {
    RelicTemplate constructDefaultRelicTemplate();

    default RelicTemplate getRelicTemplate() {
        return RelicTemplate.of(this);
    }

    default RelicData getRelicData(LivingEntity entity, ItemStack stack) {
        return RelicData.of(this, entity, stack);
    }

    // Called once an active ability passed its checks (see AbilityActivationHandler).
    default void activateAbility(AbilityActivationContext context) {
    }
}

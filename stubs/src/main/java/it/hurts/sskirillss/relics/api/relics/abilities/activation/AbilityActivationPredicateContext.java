// Replacement for Relics' AbilityActivationPredicateContext: what an activation predicate sees.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record AbilityActivationPredicateContext(Player player, ItemStack stack) {
}

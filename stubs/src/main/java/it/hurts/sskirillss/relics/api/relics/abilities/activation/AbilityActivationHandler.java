// Replacement for Relics' ability cast path (what the ability key reaches on the server): checks, then the relic's activateAbility.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AbilityActivationHandler {
    // Casts the ability of this stack: it must be an active ability, unlocked, not on cooldown, and pass every CAST predicate.
    public static boolean activate(Player player, ItemStack stack, String ability) {
        if (!(stack.getItem() instanceof IRelicItem relic)) return false;
        AbilityData data = relic.getRelicData(player, stack).getAbilitiesData().getAbilityData(ability);
        if (data == null) return false;
        AbilityTemplate template = data.getTemplate();
        if (!template.isActive() || !data.isUnlocked() || data.isActivationOnCooldown()) return false;
        AbilityActivationPredicateContext predicateContext = new AbilityActivationPredicateContext(player, stack);
        for (AbilityActivationTemplate.ActivationPredicate p : template.getActivation().getPredicates()) {
            if (p.type() == AbilityActivationPredicateType.CAST && !p.predicate().test(predicateContext)) return false;
        }
        relic.activateAbility(new AbilityActivationContext(player, stack, data));
        return true;
    }
}

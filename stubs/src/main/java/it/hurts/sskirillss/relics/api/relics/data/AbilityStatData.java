// Replacement for Relics' AbilityStatData: a stat's rolled initial value and its value at the ability's level.
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;

public class AbilityStatData {
    private final AbilityData ability;
    private final AbilityStatTemplate template;

    AbilityStatData(AbilityData ability, AbilityStatTemplate template) {
        this.ability = ability;
        this.template = template;
    }

    // The value rolled in the initial range when the stack got its data.
    public double getInitialValue() { return ability.state().stats().get(template.getId()); }

    // Test/host: pins the rolled initial value.
    public void setInitialValue(double value) { ability.update(ability.state().withStat(template.getId(), value)); }

    // The value at the ability's current level (scaling model from initial to target at max level).
    public double getValue() { return template.getValue(getInitialValue(), ability.getLevel(), ability.getMaxLevel()); }
}

// Replacement for Relics' AbilitiesData: the abilities of one relic stack.
package it.hurts.sskirillss.relics.api.relics.data;

import java.util.LinkedHashMap;
import java.util.Map;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;

public class AbilitiesData {
    private final RelicData relic;

    AbilitiesData(RelicData relic) {
        this.relic = relic;
    }

    // Null if the relic has no such ability.
    public AbilityData getAbilityData(String id) {
        AbilityTemplate template = relic.getTemplate().getAbilities().getAbility(id);
        return template == null ? null : new AbilityData(relic, template);
    }

    // All abilities in the relic's order.
    public Map<String, AbilityData> getAbilities() {
        Map<String, AbilityData> map = new LinkedHashMap<>();
        for (AbilityTemplate template : relic.getTemplate().getAbilities().getAbilities().values()) {
            map.put(template.getId(), new AbilityData(relic, template));
        }
        return map;
    }
}

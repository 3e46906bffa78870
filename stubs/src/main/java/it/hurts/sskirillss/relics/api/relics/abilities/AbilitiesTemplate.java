// Replacement for Relics' AbilitiesTemplate: a relic's abilities in declaration order.
package it.hurts.sskirillss.relics.api.relics.abilities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbilitiesTemplate {
    private final Map<String, AbilityTemplate> abilities;

    private AbilitiesTemplate(Map<String, AbilityTemplate> abilities) {
        this.abilities = Collections.unmodifiableMap(new LinkedHashMap<>(abilities));
    }

    public static Builder builder() { return new Builder(); }

    public Map<String, AbilityTemplate> getAbilities() { return abilities; }

    public AbilityTemplate getAbility(String id) { return abilities.get(id); }

    public static class Builder {
        private final Map<String, AbilityTemplate> abilities = new LinkedHashMap<>();

        public Builder ability(AbilityTemplate ability) {
            abilities.put(ability.getId(), ability);
            return this;
        }

        public AbilitiesTemplate build() { return new AbilitiesTemplate(abilities); }
    }
}

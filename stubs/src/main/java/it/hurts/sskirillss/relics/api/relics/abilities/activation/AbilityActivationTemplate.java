// Replacement for Relics' AbilityActivationTemplate: an active ability's activation type and its named predicates.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class AbilityActivationTemplate {
    public record ActivationPredicate(AbilityActivationPredicateType type, Predicate<AbilityActivationPredicateContext> predicate) {
    }

    private final AbilityActivationType type;
    private final List<ActivationPredicate> predicates;

    public AbilityActivationTemplate(AbilityActivationType type, List<ActivationPredicate> predicates) {
        this.type = type;
        this.predicates = List.copyOf(predicates);
    }

    public static Builder builder(AbilityActivationType type) { return new Builder(type); }

    public AbilityActivationType getType() { return type; }

    public List<ActivationPredicate> getPredicates() { return predicates; }

    public static class Builder {
        private final AbilityActivationType type;
        private final List<ActivationPredicate> predicates = new ArrayList<>();

        private Builder(AbilityActivationType type) { this.type = type; }

        public Builder predicate(String name, AbilityActivationPredicateType type, Predicate<AbilityActivationPredicateContext> predicate) {
            predicates.add(new ActivationPredicate(type, predicate));
            return this;
        }

        public AbilityActivationTemplate build() { return new AbilityActivationTemplate(type, predicates); }
    }
}

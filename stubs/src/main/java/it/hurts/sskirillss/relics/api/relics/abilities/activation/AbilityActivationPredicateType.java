// Replacement for Relics' AbilityActivationPredicateType: when an activation predicate is checked.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

public enum AbilityActivationPredicateType {
    CAST
}

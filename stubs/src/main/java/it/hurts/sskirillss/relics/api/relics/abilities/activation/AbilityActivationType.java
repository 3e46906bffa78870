// Replacement for Relics' AbilityActivationType: how an active ability is cast.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

public enum AbilityActivationType {
    INSTANTANEOUS, INTERRUPTIBLE
}

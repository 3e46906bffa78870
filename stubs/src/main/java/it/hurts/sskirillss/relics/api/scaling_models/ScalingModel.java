// Replacement for Relics' ScalingModel: how a stat goes from its rolled initial value to its target value as the ability levels up.
package it.hurts.sskirillss.relics.api.scaling_models;

@FunctionalInterface
public interface ScalingModel {
    double apply(double initialValue, double targetValue, int level, int maxLevel);
}

// Replacement for Relics' AbilityStatTemplate: a stat's initial roll range and scaling model with target value.
package it.hurts.sskirillss.relics.api.relics.abilities.stats;

import java.util.function.Function;

import it.hurts.sskirillss.relics.api.scaling_models.ScalingModel;

public class AbilityStatTemplate {
    private final String id;
    private final double initialMin;
    private final double initialMax;
    private final ScalingModel scalingModel;
    private final double targetValue;

    private AbilityStatTemplate(Builder b) {
        this.id = b.id;
        this.initialMin = b.initialMin;
        this.initialMax = b.initialMax;
        this.scalingModel = b.scalingModel;
        this.targetValue = b.targetValue;
    }

    public static Builder builder(String id) { return new Builder(id); }

    public String getId() { return id; }

    // The two bounds as the relic gives them (the first may be the larger one, e.g. cooldowns).
    public double getInitialMin() { return initialMin; }

    public double getInitialMax() { return initialMax; }

    // The value at this ability level: the scaling model from initial to target, or the initial value without one.
    public double getValue(double initialValue, int level, int maxLevel) {
        return scalingModel == null ? initialValue : scalingModel.apply(initialValue, targetValue, level, maxLevel);
    }

    public static class Builder {
        private final String id;
        private double initialMin;
        private double initialMax;
        private ScalingModel scalingModel;
        private double targetValue;

        private Builder(String id) { this.id = id; }

        public Builder initialValue(double min, double max) {
            this.initialMin = min;
            this.initialMax = max;
            return this;
        }

        public Builder targetValue(ScalingModel model, double target) {
            this.scalingModel = model;
            this.targetValue = target;
            return this;
        }

        // nothing here displays stats: the format is not kept
        public Builder formatValue(Function<Double, ? extends Number> format) {
            return this;
        }

        public AbilityStatTemplate build() { return new AbilityStatTemplate(this); }
    }
}

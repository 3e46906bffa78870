// Replacement for Relics' RelicsScalingModels: the scaling models relics refer to.
package it.hurts.sskirillss.relics.init;

import java.util.function.Supplier;

import it.hurts.sskirillss.relics.api.scaling_models.ScalingModel;

public final class RelicsScalingModels {
    // Linear: the initial value at ability level 0, the target value at the ability's max level.
    public static final Supplier<ScalingModel> ADDITIVE = () -> RelicsScalingModels::additive;

    private static double additive(double initial, double target, int level, int maxLevel) {
        return maxLevel <= 0 ? initial : initial + (target - initial) * level / maxLevel;
    }
}
